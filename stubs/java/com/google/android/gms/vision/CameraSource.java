package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for Google Play services' CameraSource. There is no camera here: the picture is the file
 * named by the system property "stubs.camera.picture"; with the property unset no picture comes.
 */
public class CameraSource {
    public static final int CAMERA_FACING_BACK = 0;
    private static final String PICTURE = "stubs.camera.picture";

    public CameraSource start(SurfaceHolder holder) throws IOException { return this; }

    public void stop() {}

    public void release() {}

    /** The picture's size, or null with no picture. */
    public Size getPreviewSize() {
        String path = System.getProperty(PICTURE);
        if (path == null) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        return new Size(bounds.outWidth, bounds.outHeight);
    }

    /** Hands the picture file's bytes to the callbacks on the main thread. */
    public void takePicture(ShutterCallback shutter, PictureCallback jpeg) {
        String path = System.getProperty(PICTURE);
        if (path == null) return;
        byte[] bytes;
        try { bytes = Files.readAllBytes(Paths.get(path)); } catch (IOException e) { throw new UncheckedIOException(e); }
        new Handler(Looper.getMainLooper()).post(() -> { shutter.onShutter(); jpeg.onPictureTaken(bytes); });
    }

    public interface ShutterCallback {
        void onShutter();
    }

    public interface PictureCallback {
        void onPictureTaken(byte[] data);
    }

    public static class Builder {
        public Builder(Context context, Detector<?> detector) {}
        public Builder setFacing(int facing) { return this; }
        public Builder setRequestedFps(float fps) { return this; }
        public CameraSource build() { return new CameraSource(); }
    }
}
