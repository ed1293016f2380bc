package com.google.android.gms.vision.face;

import android.content.Context;

import com.google.android.gms.vision.Detector;

/** Stand-in for Google Play services' FaceDetector: there is no face model here, so it never reports a face. */
public class FaceDetector extends Detector<Face> {
    public static final int ALL_CLASSIFICATIONS = 1;

    public static class Builder {
        public Builder(Context context) {}
        public Builder setClassificationType(int type) { return this; }
        public FaceDetector build() { return new FaceDetector(); }
    }
}
