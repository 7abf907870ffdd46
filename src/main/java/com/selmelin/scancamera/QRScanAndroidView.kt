/*
 * Shows a camera preview under a viewfinder overlay and reports barcode results to one callback,
 * whether they come from the live camera or from a chosen photo. Construction inflates the layout,
 * then builds the scan config, then finds the views, then sets up the camera manager. The views
 * and the manager both receive that config, and the manager needs the preview view. The camera
 * starts only on startCamera, and parsePhoto pauses live analysis while it decodes a photo.
 */
package com.selmelin.scancamera

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.camera.view.PreviewView
import com.google.mlkit.vision.common.InputImage
import com.maning.mlkitscanner.scan.callback.OnCameraAnalyserCallback
import com.maning.mlkitscanner.scan.camera.CameraManager
import com.maning.mlkitscanner.scan.model.MNScanConfig
import com.maning.mlkitscanner.scan.utils.ImageUtils
import com.maning.mlkitscanner.scan.view.ViewfinderView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QRScanAndroidView(
    context: Context,
    analyserCallback: OnCameraAnalyserCallback
) : FrameLayout(context) {
    /**
     * Reassigning this changes where parsePhoto reports results, but the camera manager keeps the
     * callback it was given in initCamera.
     */
    internal var analyserCallback: OnCameraAnalyserCallback? = analyserCallback
    private var previewView: PreviewView? = null
    private var viewfinderView: ViewfinderView? = null
    private var cameraManager: CameraManager? = null
    private var config: MNScanConfig? = null
    /**
     * Set by startCamera and never cleared here, so repeat calls do nothing.
     */
    private var start: Boolean = false
    init {
        LayoutInflater.from(context).inflate(R.layout.qrscan, this)
        initConfig()
        initViews()
        initCamera()
    }

    fun startCamera() {
        if (!start) {
            cameraManager?.startCamera()
            start = true
        }
    }

    /**
     * 初始化相机
     */
    private fun initCamera() {
        cameraManager = CameraManager.getInstance(context, previewView)
        cameraManager?.setScanConfig(config)
        cameraManager?.setOnCameraAnalyserCallback(analyserCallback)
    }

    /**
     * Must run after initConfig, because the viewfinder reads the config as it is at that moment.
     */
    private fun initViews() {
        previewView = findViewById<PreviewView>(R.id.previewView)
        viewfinderView = findViewById<ViewfinderView>(R.id.viewfinderView)
        previewView?.scaleType = PreviewView.ScaleType.FILL_CENTER
        viewfinderView?.setScanConfig(config)
    }

    private fun initConfig() {
        val configBuilder = MNScanConfig.Builder()
        configBuilder.setScanHintText("")
        configBuilder.setFullScreenScan(true)
        configBuilder.setScanColor("#006ADB29")
        configBuilder.isShowBeep(false)
        configBuilder.isShowVibrate(true)
        config = configBuilder.builder()
    }

    fun release() {
        cameraManager?.release()
    }

    /**
     * 直接通过照片获取二维码/条形码
     * @param uri
     */
    suspend fun parsePhoto(uri: Uri)  = withContext(Dispatchers.IO){
        // This runs on the IO dispatcher. If no bitmap can be read from the URI, the callback gets
        // a null bitmap and no barcodes, and camera analysis is never paused.
        val srcBitmap = ImageUtils.getBitmap(context, uri)
        if (srcBitmap == null) {
            analyserCallback?.onSuccess(null, emptyList())
            return@withContext
        }
        //1.停止相机画面分析
        cameraManager!!.setAnalyze(false)
        //2.开始解析
        val image = InputImage.fromBitmap(srcBitmap, 0)
        // A failed decode answers as a photo without a code. Unless a code was found, camera
        // analysis resumes.
        cameraManager?.let { manager ->
            manager.barcodeAnalyser.barcodeScanner.process(image).addOnSuccessListener { barcodes ->
                if (barcodes.isEmpty()) manager.setAnalyze(true)
                // The listeners run when the task completes, which can be after parsePhoto has
                // already returned.
                analyserCallback?.onSuccess(srcBitmap, barcodes)
            }.addOnFailureListener {
                manager.setAnalyze(true)
                analyserCallback?.onSuccess(srcBitmap, emptyList())
            }
        }

    }
}
