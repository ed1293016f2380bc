package com.braratro.croqueta.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A corner of a scanned sheet, in picture coordinates. ScanActivity puts its list with
 * putExtra(String, Serializable) and ImageEditorActivity reads it back with
 * getParcelableArrayListExtra, so the model is both Serializable and Parcelable.
 */
public class PointModel implements Parcelable, Serializable {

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
            return new PointModel(in.readDouble(), in.readDouble());
        }

        @Override
        public PointModel[] newArray(int size) {
            return new PointModel[size];
        }
    };
}
