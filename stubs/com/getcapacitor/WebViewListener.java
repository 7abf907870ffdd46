// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

// Page-load callbacks the bridge forwards from its WebViewClient; override only what is needed.
public abstract class WebViewListener {
    public void onPageStarted(WebView webView) {
    }

    public void onPageLoaded(WebView webView) {
    }

    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
    }
}
