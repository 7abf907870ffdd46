// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the plugins the page calls. The bridge creates each plugin, sets its bridge and id, then
 * calls load().
 */
public class Plugin {
    private Bridge bridge;
    private String pluginId;

    void attach(Bridge bridge, String pluginId) {
        this.bridge = bridge;
        this.pluginId = pluginId;
    }

    public void load() {
    }

    // Called by Bridge.onDestroy; a plugin lets go of what it holds here.
    protected void handleOnDestroy() {
    }

    public Bridge getBridge() {
        return bridge;
    }

    public AppCompatActivity getActivity() {
        return bridge.getActivity();
    }

    public Context getContext() {
        return bridge.getActivity();
    }

    // Calls the page's listeners of this plugin's eventName with data.
    public void notifyListeners(String eventName, JSObject data) {
        bridge.triggerEvent(pluginId, eventName, data);
    }
}
