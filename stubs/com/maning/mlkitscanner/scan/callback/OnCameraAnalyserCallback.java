// Stand-in for the QR scanner library com.maning.mlkitscanner (not served by any registry here): only the members this app calls.
package com.maning.mlkitscanner.scan.callback;

import android.graphics.Bitmap;

import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

public interface OnCameraAnalyserCallback {
    void onSuccess(Bitmap bitmap, List<Barcode> barcodes);
}
