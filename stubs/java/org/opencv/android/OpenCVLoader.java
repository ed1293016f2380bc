// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): loads the native
// library that openpnp's OpenCV jar carries for this machine.
package org.opencv.android;

import android.util.Log;

public class OpenCVLoader {
    private static boolean loaded;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable t) {
                Log.e("OpenCVLoader", "OpenCV native library not loaded", t);
            }
        }
        return loaded;
    }
}
