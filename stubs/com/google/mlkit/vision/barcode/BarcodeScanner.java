// Stand-in for ML Kit's barcode API (the registry serves it, but its native decoder cannot load under Robolectric): only the members this app calls, decoding QR codes with ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {
    /**
     * Decodes the QR code in the image. No code answers an empty list; a code that is found but
     * can't be read fails the task. QR codes read at any rotation, so the image's rotation is not
     * applied.
     */
    public Task<List<Barcode>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are sought here, while ML Kit reads every format its scanner options
        // allow.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result;
            try {
                result = new MultiFormatReader().decode(binary, hints);
            } catch (NotFoundException e) {
                // ZXing's detector misses a few clean codes; a picture of the code alone is then read whole.
                hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                result = new MultiFormatReader().decode(binary, hints);
            }
            // At most one code is returned here; ML Kit returns every code it finds in the image.
            List<Barcode> barcodes = new ArrayList<>();
            barcodes.add(new Barcode(result.getText()));
            return Tasks.forResult(barcodes);
        } catch (NotFoundException e) {
            return Tasks.forResult(new ArrayList<>());
        } catch (ReaderException e) {
            return Tasks.forException(e);
        }
    }
}
