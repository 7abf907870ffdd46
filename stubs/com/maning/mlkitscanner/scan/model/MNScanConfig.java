// Stand-in for the QR scanner library com.maning.mlkitscanner (not served by any registry here): only the members this app calls.
package com.maning.mlkitscanner.scan.model;

public class MNScanConfig {
    private String scanHintText = "";
    private boolean fullScreenScan;
    private String scanColor = "#FFFFFF";

    private MNScanConfig() {
    }

    public String getScanHintText() {
        return scanHintText;
    }

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public String getScanColor() {
        return scanColor;
    }

    public static class Builder {
        private final MNScanConfig config = new MNScanConfig();

        public Builder setScanHintText(String text) {
            config.scanHintText = text == null ? "" : text;
            return this;
        }

        public Builder setFullScreenScan(boolean fullScreen) {
            config.fullScreenScan = fullScreen;
            return this;
        }

        public Builder setScanColor(String color) {
            config.scanColor = color;
            return this;
        }

        // No frame is ever scanned here, so there is no scan success to beep or vibrate on.
        public Builder isShowBeep(boolean beep) {
            return this;
        }

        public Builder isShowVibrate(boolean vibrate) {
            return this;
        }

        public MNScanConfig builder() {
            return config;
        }
    }
}
