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
 * The camera is a device: this manager keeps the state its callers set (started, analysing,
 * config, callback) and never produces a frame.
 */
public class CameraManager {
    private static final Map<PreviewView, CameraManager> instances = new WeakHashMap<>();

    private final BarcodeAnalyser barcodeAnalyser = new BarcodeAnalyser();
    private MNScanConfig scanConfig;
    private OnCameraAnalyserCallback analyserCallback;
    private boolean started;
    private boolean analyze = true;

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
        scanConfig = config;
    }

    public void setOnCameraAnalyserCallback(OnCameraAnalyserCallback callback) {
        analyserCallback = callback;
    }

    public void startCamera() {
        started = true;
        analyze = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void setAnalyze(boolean analyze) {
        this.analyze = analyze;
    }

    public boolean isAnalyze() {
        return analyze;
    }

    public BarcodeAnalyser getBarcodeAnalyser() {
        return barcodeAnalyser;
    }

    public void release() {
        started = false;
        analyze = false;
        analyserCallback = null;
    }
}
