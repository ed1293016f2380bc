// Stand-in for PhotoView (com.github.chrisbanes.photoview): an ImageView that zooms with a pinch.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 3f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ScaleType baseScaleType;
    private float scale = 1f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                if (next == 1f) {
                    // Back to the unzoomed picture as the layout placed it.
                    if (baseScaleType != null) setScaleType(baseScaleType);
                    baseScaleType = null;
                } else {
                    if (baseScaleType == null) {
                        // Starts from the matrix the layout's scale type drew with.
                        matrix.set(getImageMatrix());
                        baseScaleType = getScaleType();
                        setScaleType(ScaleType.MATRIX);
                    }
                    matrix.postScale(next / scale, next / scale, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                scale = next;
                return true;
            }
        });
    }

    /**
     * Only pinch gestures act here, though every touch is consumed; dragging to pan and double-tap
     * zoom, which PhotoView offers, do nothing in this stub.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
