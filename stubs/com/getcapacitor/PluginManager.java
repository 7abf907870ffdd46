// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.content.res.AssetManager;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the plugin classes listed in the app's assets/capacitor.plugins.json,
 * an array of {"pkg": ..., "classpath": ...}.
 */
public class PluginManager {
    private final AssetManager assets;

    public PluginManager(AssetManager assets) {
        this.assets = assets;
    }

    // Empty when the app has no list.
    public List<Class<? extends Plugin>> loadPluginClasses() throws PluginLoadException {
        List<Class<? extends Plugin>> classes = new ArrayList<>();
        String text;
        try (InputStream in = assets.open("capacitor.plugins.json");
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            text = s.hasNext() ? s.next() : "[]";
        } catch (IOException e) {
            return classes;
        }
        try {
            JSONArray list = new JSONArray(text);
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                classes.add(Class.forName(entry.getString("classpath")).asSubclass(Plugin.class));
            }
        } catch (Exception e) {
            throw new PluginLoadException("Could not load the plugins listed in capacitor.plugins.json", e);
        }
        return classes;
    }
}
