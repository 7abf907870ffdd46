// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;

/**
 * Joins the activity's WebView to the plugins and custom methods. The page posts
 * {pluginId, methodName, callbackId, options} (or {custom, callbackId, options}) to
 * window.androidBridge.postMessage and is answered through window.Capacitor.fromNative.
 */
public class Bridge {
    // The page-side runtime, injected at every page start and end (once per document); Plugins.X.m(o)
    // calls plugin X's method m.
    private static final String RUNTIME = "if(!window.Capacitor)(function(){var n=0,cb={},ls={};"
            + "function send(m,o){return new Promise(function(res,rej){var id=''+(++n);cb[id]=[res,rej];"
            + "m.callbackId=id;m.options=o||{};androidBridge.postMessage(JSON.stringify(m));});}"
            + "function get(f){return new Proxy({},{get:function(t,k){return f(k);}});}"
            + "var C=window.Capacitor={"
            + "Plugins:get(function(p){return get(function(m){return m==='then'?undefined:m==='addListener'?function(e,f){"
            + "C.addListener(p,e,f);}:function(o){return C.nativePromise(p,m,o);};});}),"
            + "nativePromise:function(p,m,o){return send({pluginId:p,methodName:m},o);},"
            + "callCustom:function(name,o){return send({custom:name},o);},"
            + "addListener:function(p,e,f){(ls[p+'.'+e]=ls[p+'.'+e]||[]).push(f);},"
            + "fromNative:function(r){var c=cb[r.callbackId];if(c){delete cb[r.callbackId];c[r.success?0:1](r.success?r.data:r.error);}},"
            + "triggerEvent:function(p,e,d){(ls[p+'.'+e]||[]).forEach(function(f){f(d);});}};})();";
    private static final List<String> PAGE_EXTENSIONS =
            Arrays.asList("html", "htm", "jsp", "php", "asp", "aspx", "do", "page");

    private final AppCompatActivity activity;
    private final CapConfig config;
    private final WebView webView;
    private final boolean allowOutSideUrl;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, BridgeCustomMethod> customMethods = new HashMap<>();
    private final List<WebViewListener> listeners = new ArrayList<>();
    private String[] downloadUrls = new String[0];
    private Rect safeArea = new Rect();
    private WebEvent event;
    private IFileDownload fileDownload;
    private IFileDownload urlOverrideDownload;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private Bridge(AppCompatActivity activity, CapConfig config, List<Class<? extends Plugin>> pluginClasses,
                   boolean allowOutSideUrl) {
        this.activity = activity;
        this.config = config;
        this.allowOutSideUrl = allowOutSideUrl;
        // The WebView of bridge_layout_main (id "webview"), inflated by the app before create().
        View found = activity.findViewById(activity.getResources().getIdentifier("webview", "id", activity.getPackageName()));
        this.webView = found instanceof WebView ? (WebView) found : new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        webView.setWebViewClient(new Client());
        for (Class<? extends Plugin> cls : pluginClasses) {
            CapacitorPlugin named = cls.getAnnotation(CapacitorPlugin.class);
            String id = named == null || named.name().isEmpty() ? cls.getSimpleName() : named.name();
            try {
                Plugin plugin = cls.getDeclaredConstructor().newInstance();
                plugin.attach(this, id);
                plugins.put(id, plugin);
            } catch (ReflectiveOperationException e) {
                Logger.error("Could not create plugin " + id, e);
            }
        }
        for (Plugin plugin : plugins.values()) {
            plugin.load();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public boolean shouldKeepRunning() {
        return true;
    }

    public void loadWebView() {
        if (config != null && config.getServerUrl() != null) {
            webView.loadUrl(config.getServerUrl());
        }
    }

    public void registerCustomMethod(String name, BridgeCustomMethod method) {
        customMethods.put(name, method);
    }

    public BridgeCustomMethod getCustomMethod(String name) {
        return customMethods.get(name);
    }

    // Lowercase fragments: a link whose lowercased url holds one of them is downloaded, not opened.
    public void setDownloadUrl(String[] downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    // Insets in px, given to the page as the CSS variables --safe-area-inset-top/left/right/bottom.
    public void setSafeArea(Rect safeArea) {
        this.safeArea = safeArea;
    }

    public void setEvent(WebEvent event) {
        this.event = event;
    }

    // Gets download-fragment links with the file to save to: external files "downloadFile"/<url's last segment>.
    public void setFileDownload(IFileDownload fileDownload) {
        this.fileDownload = fileDownload;
    }

    public void setUrlOverrideDownload(IFileDownload urlOverrideDownload) {
        this.urlOverrideDownload = urlOverrideDownload;
    }

    public void addWebViewListener(WebViewListener listener) {
        listeners.add(listener);
    }

    /**
     * An empty body in this stub; Capacitor's Bridge.onStart calls handleOnStart on every plugin.
     */
    public void onStart() {
    }

    /**
     * Empty in this stub, whereas Capacitor's onStop calls each plugin's handleOnStop.
     */
    public void onStop() {
    }

    /**
     * Only the WebView pauses here; Capacitor's onPause also calls handleOnPause on every plugin.
     */
    public void onPause() {
        webView.onPause();
    }

    /**
     * Only the WebView resumes here; Capacitor's onResume also calls each plugin's handleOnResume.
     */
    public void onResume() {
        webView.onResume();
    }

    // Hands the intent to the page as the window event "appNewIntent" with {action, url}.
    public void onNewIntent(Intent intent) {
        // Plugins never see the intent in this stub, unlike Capacitor, whose onNewIntent passes it
        // to each plugin's handleOnNewIntent.
        JSObject detail = new JSObject().put("action", intent.getAction()).put("url", intent.getDataString());
        runJs("window.dispatchEvent(new CustomEvent('appNewIntent',{detail:" + detail + "}))");
    }

    // Tells each plugin that the bridge is destroyed.
    public void onDestroy() {
        for (Plugin plugin : plugins.values()) {
            plugin.handleOnDestroy();
        }
    }

    /**
     * Plugins get no call here, unlike Capacitor, which passes the new configuration to each
     * plugin's handleOnConfigurationChanged.
     */
    public void onConfigurationChanged(Configuration configuration) {
        // nothing to do: the WebView lays itself out again
    }

    // The page's entry point (window.androidBridge).
    @JavascriptInterface
    public void postMessage(String json) {
        activity.runOnUiThread(() -> handleMessage(json));
    }

    private void handleMessage(String json) {
        JSObject message;
        try {
            message = new JSObject(json);
        } catch (org.json.JSONException e) {
            Logger.error("Bad message from the page: " + json, e);
            return;
        }
        JSONObject options = message.optJSONObject("options");
        PluginCall call = new PluginCall(this, message.optString("callbackId"),
                options == null ? new JSObject() : JSObject.fromJSONObject(options));
        String custom = message.optString("custom", "");
        if (!custom.isEmpty()) {
            BridgeCustomMethod method = customMethods.get(custom);
            if (method == null) {
                call.reject("No custom method " + custom, "UNIMPLEMENTED");
                return;
            }
            // The argument is a map of the options' top-level values as strings.
            Map<String, String> arg = new HashMap<>();
            if (options != null) {
                for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    arg.put(key, options.optString(key));
                }
            }
            method.invoke(arg);
            call.resolve();
            return;
        }
        String pluginId = message.optString("pluginId");
        String methodName = message.optString("methodName");
        Plugin plugin = plugins.get(pluginId);
        if (plugin != null) {
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(methodName) && m.isAnnotationPresent(PluginMethod.class)) {
                    try {
                        m.invoke(plugin, call);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        Logger.error(pluginId + "." + methodName + " failed", cause);
                        call.reject(String.valueOf(cause), "EXCEPTION");
                    }
                    return;
                }
            }
        }
        call.reject(pluginId + "." + methodName + " is not implemented", "UNIMPLEMENTED");
    }

    void sendResponse(String callbackId, boolean success, JSObject payload) {
        JSObject response = new JSObject().put("callbackId", callbackId).put("success", Boolean.valueOf(success))
                .put(success ? "data" : "error", payload);
        runJs("window.Capacitor&&Capacitor.fromNative(" + response + ")");
    }

    void triggerEvent(String pluginId, String eventName, JSObject data) {
        runJs("window.Capacitor&&Capacitor.triggerEvent(" + JSONObject.quote(pluginId) + ","
                + JSONObject.quote(eventName) + "," + data + ")");
    }

    private void runJs(String js) {
        activity.runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    private void injectRuntime() {
        runJs(RUNTIME + "(function(a){['top','left','right','bottom'].forEach(function(k,i){"
                + "document.documentElement.style.setProperty('--safe-area-inset-'+k,a[i]+'px');});})(["
                + safeArea.top + "," + safeArea.left + "," + safeArea.right + "," + safeArea.bottom + "]);");
    }

    /**
     * True when the bridge took the navigation: a download-fragment link goes to the file-download
     * callback, a link to a file goes to IFileDownload, another host is refused unless allowed.
     */
    private boolean overrideUrl(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        name = name == null || name.isEmpty() ? "download" : name;
        for (String fragment : downloadUrls) {
            if (lower.contains(fragment)) {
                if (fileDownload != null) {
                    File dir = activity.getExternalFilesDir("downloadFile");
                    File file = new File(dir != null ? dir : activity.getFilesDir(), name);
                    fileDownload.doDownload(Uri.fromFile(file), new DownloadInfo(url, name));
                }
                return true;
            }
        }
        int dot = name.lastIndexOf('.');
        if (dot > 0 && !PAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
            if (urlOverrideDownload != null) {
                urlOverrideDownload.doDownload(uri, new DownloadInfo(url, name));
            }
            return true;
        }
        String server = config == null || config.getServerUrl() == null ? null : Uri.parse(config.getServerUrl()).getHost();
        return !allowOutSideUrl && server != null && !server.equalsIgnoreCase(uri.getHost());
    }

    private class Client extends WebViewClient {
        // WebViewClient's request form calls this one with the request's url.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return overrideUrl(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return event == null ? null : event.shouldInterceptRequest(view, request);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (event != null) {
                event.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            injectRuntime();
            for (WebViewListener listener : listeners) {
                listener.onPageStarted(view);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectRuntime();
            for (WebViewListener listener : listeners) {
                listener.onPageLoaded(view);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            for (WebViewListener listener : listeners) {
                listener.onReceivedError(view, request, error);
            }
        }
    }

    public static class Builder {
        private final AppCompatActivity activity;
        private final List<Class<? extends Plugin>> plugins = new ArrayList<>();
        private CapConfig config;
        private boolean allowOutSideUrl;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        // True lets page links to hosts other than the server's open in the WebView.
        public Builder setAllowOutSideUrl(boolean allowOutSideUrl) {
            this.allowOutSideUrl = allowOutSideUrl;
            return this;
        }

        public Builder addPlugin(Class<? extends Plugin> plugin) {
            if (!plugins.contains(plugin)) {
                plugins.add(plugin);
            }
            return this;
        }

        public Builder addPlugins(List<Class<? extends Plugin>> plugins) {
            for (Class<? extends Plugin> plugin : plugins) {
                addPlugin(plugin);
            }
            return this;
        }

        public Builder setConfig(CapConfig config) {
            this.config = config;
            return this;
        }

        /**
         * Sets up the WebView and the plugins (each plugin's load() runs here); the page is loaded by
         * loadWebView().
         */
        public Bridge create() {
            return new Bridge(activity, config, new ArrayList<>(plugins), allowOutSideUrl);
        }
    }
}
