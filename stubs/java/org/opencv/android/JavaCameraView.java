// Stand-in for OpenCV's org.opencv.android.JavaCameraView. The camera is a device, so this camera
// films the picture file named by the system property stubs.camera.picture: once started it
// hands the listener that picture as a frame every 100 ms on the main looper. With no property
// (or no readable picture) there is no camera and no frame.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase {
    private static final long FRAME_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Made when the camera starts: a Mat needs the native library, loaded after the layout.
    private Mat picture;
    private Mat rgba;
    private Mat gray;

    private final CvCameraViewFrame frame = new CvCameraViewFrame() {
        @Override
        public Mat rgba() {
            return rgba;
        }

        @Override
        public Mat gray() {
            Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
            return gray;
        }
    };

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            picture.copyTo(rgba);
            deliverFrame(frame);
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public JavaCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera() {
        String path = System.getProperty("stubs.camera.picture");
        if (path == null) return false;
        Mat bgr = Imgcodecs.imread(path);
        if (bgr.empty()) return false;
        picture = new Mat();
        rgba = new Mat();
        gray = new Mat();
        Imgproc.cvtColor(bgr, picture, Imgproc.COLOR_BGR2RGBA);
        mFrameWidth = picture.cols();
        mFrameHeight = picture.rows();
        handler.postDelayed(nextFrame, FRAME_MS);
        return true;
    }

    @Override
    protected void disconnectCamera() {
        handler.removeCallbacks(nextFrame);
    }
}
