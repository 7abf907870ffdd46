package com.selmelin.scancamera;

public final class R {
    private R() {
    }

    public static final class layout {
        public static int qrscan = 2131492976;

        private layout() {
        }
    }

    public static final class id {
        public static int previewBody = 2131296618;
        public static int previewView = 2131296619;
        public static int viewfinderView = 2131296758;

        private id() {
        }
    }
}
