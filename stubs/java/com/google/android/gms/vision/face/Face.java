package com.google.android.gms.vision.face;

import android.graphics.PointF;

/** Stand-in for Google Play services' Face: one face in the picture; tests build them to feed a Tracker. */
public class Face {
    private final PointF position;
    private final float width, height, smiling;

    public Face(PointF position, float width, float height, float isSmilingProbability) {
        this.position = position; this.width = width; this.height = height; this.smiling = isSmilingProbability;
    }

    public PointF getPosition() { return position; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public float getIsSmilingProbability() { return smiling; }
}
