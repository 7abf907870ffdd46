// Stand-in for ML Kit's barcode API (the registry serves it, but its native decoder cannot load under Robolectric): only the members this app calls, decoding QR codes with ZXing.
package com.google.mlkit.vision.barcode.common;

public class Barcode {
    private final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
