// Stand-in for the QR scanner library com.maning.mlkitscanner (not served by any registry here): only the members this app calls.
package com.maning.mlkitscanner.scan.analyser;

import com.google.mlkit.vision.barcode.BarcodeScanner;

/**
 * Holds the scanner that camera frames (none here) and picked photos are handed to.
 */
public class BarcodeAnalyser {
    private final BarcodeScanner barcodeScanner = new BarcodeScanner();

    public BarcodeScanner getBarcodeScanner() {
        return barcodeScanner;
    }
}
