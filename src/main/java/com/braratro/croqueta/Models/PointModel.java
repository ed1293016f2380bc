/*
 * An unchanging pair of doubles that crosses activities by Parcel. writeToParcel writes x and then
 * y, and CREATOR reads them back in that same order, so the two must stay in step.
 */
package com.braratro.croqueta.Models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A corner of a scanned sheet, in picture coordinates, handed from ScanActivity to
 * ImageEditorActivity in a parcelable list.
 */
public class PointModel implements Parcelable {

    private double x;
    private double y;

    public PointModel(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    //***************************** PARCELABLE *******************//
    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(x);
        out.writeDouble(y);
    }

    public static final Creator<PointModel> CREATOR = new Creator<PointModel>() {
        @Override
        public PointModel createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readDouble becomes x and the
            // second y, matching writeToParcel.
            return new PointModel(in.readDouble(), in.readDouble());
        }

        @Override
        public PointModel[] newArray(int size) {
            return new PointModel[size];
        }
    };
}
