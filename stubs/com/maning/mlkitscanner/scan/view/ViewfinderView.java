// Stand-in for the QR scanner library com.maning.mlkitscanner (not served by any registry here): only the members this app calls.
package com.maning.mlkitscanner.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.maning.mlkitscanner.scan.model.MNScanConfig;

/**
 * Draws the scan frame over the preview in the config's colour, with its hint text below.
 */
public class ViewfinderView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MNScanConfig config;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewfinderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setScanConfig(MNScanConfig config) {
        this.config = config;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        float left, top, right, bottom;
        if (config.isFullScreenScan()) {
            left = 0;
            top = 0;
            right = w;
            bottom = h;
        } else {
            float side = Math.min(w, h) * 0.7f;
            left = (w - side) / 2;
            top = (h - side) / 2;
            right = left + side;
            bottom = top + side;
        }
        framePaint.setColor(Color.parseColor(config.getScanColor()));
        canvas.drawRect(left, top, right, bottom, framePaint);
        String hint = config.getScanHintText();
        if (!hint.isEmpty()) {
            float y = config.isFullScreenScan() ? h * 0.8f : bottom + textPaint.getTextSize() * 2;
            canvas.drawText(hint, w / 2f, y, textPaint);
        }
    }
}
