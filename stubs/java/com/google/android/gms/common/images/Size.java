package com.google.android.gms.common.images;

/** Stand-in for Google Play services' Size: a width and a height in pixels. */
public class Size {
    private final int width, height;

    public Size(int width, int height) { this.width = width; this.height = height; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
