package com.google.android.gms.vision;

/** Stand-in for Google Play services' vision Detector. No detector here finds anything, so its processor is never fed. */
public class Detector<T> {
    public void setProcessor(MultiProcessor<T> processor) {}

    public void release() {}

    /** The items of one frame, as passed to a Tracker. */
    public static class Detections<T> {}
}
