/*
 * Callback contract for intercepting WebView resource requests and for seeing updates to the
 * visited history.
 */
package com.getcapacitor;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebEvent {
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

}
