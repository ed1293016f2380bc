// Stand-in for OpenCV's org.opencv.android.Utils: copies pixels between an ARGB_8888 Bitmap and an
// 8-bit Mat (RGBA out; gray, RGB or RGBA in).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {
    /** Fills mat with the bitmap's pixels as a CV_8UC4 RGBA Mat of the bitmap's size. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            bytes[4 * i] = (byte) (c >> 16);
            bytes[4 * i + 1] = (byte) (c >> 8);
            bytes[4 * i + 2] = (byte) c;
            bytes[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    /** Writes a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into a bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = mat.cols(), h = mat.rows(), cn = mat.channels();
        if (mat.depth() != CvType.CV_8U || (cn != 1 && cn != 3 && cn != 4)
                || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            throw new IllegalArgumentException("matToBitmap: " + mat + " into " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        byte[] bytes = new byte[w * h * cn];
        mat.get(0, 0, bytes);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * cn;
            int r = bytes[p] & 0xff;
            int g = cn == 1 ? r : bytes[p + 1] & 0xff;
            int b = cn == 1 ? r : bytes[p + 2] & 0xff;
            int a = cn == 4 ? bytes[p + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
