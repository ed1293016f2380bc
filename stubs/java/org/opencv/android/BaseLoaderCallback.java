// Stand-in for OpenCV's org.opencv.android.BaseLoaderCallback: the callback told that the library
// is ready.
package org.opencv.android;

import android.content.Context;

public abstract class BaseLoaderCallback {
    public static final int SUCCESS = 0;
    protected Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    /** The library is loaded in this process by OpenCVLoader, so there is nothing more to do here. */
    public void onManagerConnected(int status) {
    }
}
