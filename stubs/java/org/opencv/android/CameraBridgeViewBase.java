// Stand-in for OpenCV's org.opencv.android.CameraBridgeViewBase: a view that, while enabled and
// given a listener, starts its camera and hands each frame to the listener.
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends View {
    protected int mFrameWidth;
    protected int mFrameHeight;
    private CvCameraViewListener2 listener;
    private boolean enabled;
    private boolean started;

    public CameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }

    public interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        Mat onCameraFrame(CvCameraViewFrame inputFrame);
    }

    public void setCvCameraViewListener(CvCameraViewListener2 listener) {
        this.listener = listener;
    }

    public void enableView() {
        enabled = true;
        checkCurrentState();
    }

    public void disableView() {
        enabled = false;
        checkCurrentState();
    }

    private void checkCurrentState() {
        if (enabled && listener != null && !started) {
            started = connectCamera();
            if (started) listener.onCameraViewStarted(mFrameWidth, mFrameHeight);
        } else if (!enabled && started) {
            started = false;
            disconnectCamera();
            listener.onCameraViewStopped();
        }
    }

    protected void deliverFrame(CvCameraViewFrame frame) {
        listener.onCameraFrame(frame);
    }

    /** Starts the camera and sets mFrameWidth/mFrameHeight; false when there is no camera. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();
}
