// Stand-in for CameraX's PreviewView (androidx.camera is not served by any registry here): only the members this app calls.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The surface a camera preview would be shown in; no camera feeds it here.
 */
public class PreviewView extends FrameLayout {
    /**
     * This stub has only FILL_CENTER; CameraX's ScaleType also has FILL_START, FILL_END and the
     * FIT_ values.
     */
    public enum ScaleType {
        FILL_CENTER
    }

    private ScaleType scaleType = ScaleType.FILL_CENTER;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        requestLayout();
    }
}
