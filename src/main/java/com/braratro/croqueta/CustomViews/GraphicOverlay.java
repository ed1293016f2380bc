package com.braratro.croqueta.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Transparent view laid over the camera preview that draws one graphic per tracked item (see
 * GraphicFaceTracker). Graphics are added and removed from the detector's thread, so the list is
 * guarded and the view redraws with postInvalidate.
 */
public class GraphicOverlay extends View {

    private final ArrayList<Graphic> graphics = new ArrayList<>();
    // Size of the camera pictures as shown on screen, set by RecognitionCameraPreview; 0 until the
    // camera starts.
    private int previewWidth;
    private int previewHeight;

    /**
     * Something drawn on the overlay, in camera picture coordinates: scaleX/scaleY turn them into
     * view coordinates.
     */
    public abstract static class Graphic {
        public abstract void draw(Canvas canvas, GraphicOverlay overlay);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        postInvalidate();
    }

    public float scaleX(float x) {
        return previewWidth > 0 ? x * getWidth() / previewWidth : x;
    }

    public float scaleY(float y) {
        return previewHeight > 0 ? y * getHeight() / previewHeight : y;
    }

    public void add(Graphic graphic) {
        synchronized (graphics) {
            if (!graphics.contains(graphic)) graphics.add(graphic);
        }
        postInvalidate();
    }

    public void remove(Graphic graphic) {
        synchronized (graphics) {
            graphics.remove(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (graphics) {
            for (Graphic graphic : graphics) {
                graphic.draw(canvas, this);
            }
        }
    }
}
