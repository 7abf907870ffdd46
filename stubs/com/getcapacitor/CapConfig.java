// Stand-in for the Capacitor Android bridge (not served by any registry here): only the members this app calls.
package com.getcapacitor;

import android.content.Context;

public class CapConfig {
    private final String serverUrl;

    private CapConfig(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class Builder {
        private String serverUrl;

        // The app ships no config file, so the defaults hold no server url.
        public static Builder loadDefault(Context context) {
            // Context is ignored here; Capacitor reads capacitor.config.json from the app's
            // assets.
            return new Builder();
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public CapConfig create() {
            return new CapConfig(serverUrl);
        }
    }
}
