// Stand-in for ML Kit's barcode API (the registry serves it, but its native decoder cannot load under Robolectric): only the members this app calls, decoding QR codes with ZXing.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** QR codes read at any rotation, so the rotation is not kept. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // ML Kit, unlike this stub, uses rotationDegrees during detection.
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
