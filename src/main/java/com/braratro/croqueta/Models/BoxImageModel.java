package com.braratro.croqueta.Models;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * An image placed on a light box composition: its file name, its picture and the matrix that
 * moves, scales and turns it. Only the name and matrixArr (the matrix's nine values, filled by
 * PreferencesController.setComposition) go into the stored JSON: the bitmap and the matrix are
 * transient, so Gson skips them.
 */
public class BoxImageModel {

    private String name;
    private transient Bitmap bitmap;
    private transient Matrix matrix;
    private float[] matrixArr;

    public BoxImageModel(String name, Bitmap bitmap, Matrix matrix) {
        this.name = name;
        this.bitmap = bitmap;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public float[] getMatrixArr() {
        return matrixArr;
    }

    public void setMatrixArr(float[] matrixArr) {
        this.matrixArr = matrixArr;
    }
}
