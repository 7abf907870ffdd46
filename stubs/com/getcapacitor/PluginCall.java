// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import androidx.annotation.Nullable;

// One call from the page: its options, answered once with resolve or reject.
public class PluginCall {
    private final Bridge bridge;
    private final String callbackId;
    private final JSObject data;

    PluginCall(Bridge bridge, String callbackId, JSObject data) {
        this.bridge = bridge;
        this.callbackId = callbackId;
        this.data = data;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    // defaultValue when the option is missing or null.
    public String getString(String key, String defaultValue) {
        return data.isNull(key) ? defaultValue : data.optString(key);
    }

    // null when the option is missing: callers read optional objects through it.
    @Nullable
    public JSObject getObject(String key) {
        org.json.JSONObject obj = data.optJSONObject(key);
        return obj == null ? null : JSObject.fromJSONObject(obj);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject result) {
        bridge.sendResponse(callbackId, true, result);
    }

    public void reject(String message, String code) {
        bridge.sendResponse(callbackId, false, new JSObject().put("message", message).put("code", code));
    }
}
