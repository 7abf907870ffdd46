// Stand-in for the QR scanner library com.maning.mlkitscanner (not served by any registry here): only the members this app calls.
package com.maning.mlkitscanner.scan.camera;

import android.content.Context;

import androidx.camera.view.PreviewView;

import com.maning.mlkitscanner.scan.analyser.BarcodeAnalyser;
import com.maning.mlkitscanner.scan.callback.OnCameraAnalyserCallback;
import com.maning.mlkitscanner.scan.model.MNScanConfig;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The camera is a device: this manager only records that it was started and never produces a
 * frame, so nothing reaches the scan config or the callback and there is no analysis to pause.
 */
public class CameraManager {
    private static final Map<PreviewView, CameraManager> instances = new WeakHashMap<>();

    private final BarcodeAnalyser barcodeAnalyser = new BarcodeAnalyser();
    private boolean started;

    private CameraManager() {
    }

    /**
     * One manager per preview: asking again with the same preview returns the same manager.
     */
    public static synchronized CameraManager getInstance(Context context, PreviewView previewView) {
        CameraManager manager = instances.get(previewView);
        if (manager == null) {
            manager = new CameraManager();
            instances.put(previewView, manager);
        }
        return manager;
    }

    public void setScanConfig(MNScanConfig config) {
    }

    public void setOnCameraAnalyserCallback(OnCameraAnalyserCallback callback) {
    }

    public void startCamera() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAnalyze(boolean analyze) {
    }

    public BarcodeAnalyser getBarcodeAnalyser() {
        return barcodeAnalyser;
    }

    public void release() {
        started = false;
    }
}
