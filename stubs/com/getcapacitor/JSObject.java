// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

public class JSObject extends JSONObject {
    public JSObject() {
        super();
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    public static JSObject fromJSONObject(JSONObject obj) {
        JSObject copy = new JSObject();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String key = keys.next();
            copy.put(key, obj.opt(key));
        }
        return copy;
    }

    // JSONObject.put without the checked exception (thrown only for a null key or a non-finite number).
    @Override
    public JSObject put(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            // A failed put throws here; Capacitor's JSObject swallows the JSONException and
            // returns itself.
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
