/*
 * Two flags, set from different sides, gate startIfReady: start records the request and
 * surfaceCreated records the surface, and each of them then calls it. Clearing the request after a
 * successful start means a surface that is destroyed and recreated does not restart the camera
 * until start is called again. stop cancels a pending request and stops a running camera. Layout
 * forces the single SurfaceView child to this view's full bounds.
 */
package com.braratro.croqueta.CustomViews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.braratro.croqueta.Utils.AppLogger;

import java.io.IOException;

/**
 * Shows the camera of a CameraSource on a surface that fills this view. The camera starts once
 * both start() was called and the surface exists, whichever comes last, and tells the overlay the
 * picture size so its graphics line up with the preview.
 */
public class RecognitionCameraPreview extends ViewGroup implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;

    public RecognitionCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        startRequested = true;
        startIfReady();
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            // This is reached only after start returns. If cameraSource.start throws, the request
            // stays set, and the next surfaceCreated tries again.
            startRequested = false;
            Size size = cameraSource.getPreviewSize();
            if (overlay != null && size != null) {
                // The camera gives landscape pictures; in portrait they are shown turned.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the sides are swapped. For example, a 1280x720 preview gives the
                    // overlay 720 wide by 1280 high, matching the turned picture.
                    overlay.setPreviewSize(size.getHeight(), size.getWidth());
                } else {
                    overlay.setPreviewSize(size.getWidth(), size.getHeight());
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The surface is measured and placed at exactly this view's size, with no aspect-ratio
        // correction here.
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        surfaceView.layout(0, 0, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            startIfReady();
        } catch (IOException e) {
            // surfaceCreated cannot throw IOException, so a failed start is only logged, and the
            // request stays pending.
            AppLogger.error("Unable to start camera source: " + e.toString());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag changes here; stopping the camera is left to stop().
        surfaceAvailable = false;
    }
}
