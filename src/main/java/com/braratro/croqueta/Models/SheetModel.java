/*
 * Holds one sheet's guid, image, drawing and marker guids and date string, and implements
 * Parcelable so a sheet can be passed between Android components in a Bundle or Intent.
 * writeToParcel and the private Parcel constructor must handle the five strings in the same order,
 * and CREATOR is the entry point Android uses to rebuild instances. Only the drawing and marker
 * guids can be changed after construction.
 */
package com.braratro.croqueta.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class SheetModel implements Parcelable {

    private String guid;
    private String imageGuid;
    private String drawingGuid;
    private String markerGuid;
    private String date;

    public SheetModel(String guid, String imageGuid, String drawingGuid, String markerGuid, String date) {
        this.guid = guid;
        this.imageGuid = imageGuid;
        this.drawingGuid = drawingGuid;
        this.markerGuid = markerGuid;
        this.date = date;
    }

    public String getGuid() {
        return guid;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public String getDrawingGuid() {
        return drawingGuid;
    }

    public String getMarkerGuid() {
        return markerGuid;
    }

    public String getDate() {
        return date;
    }

    public void setDrawingGuid(String drawingGuid) {
        this.drawingGuid = drawingGuid;
    }

    public void setMarkerGuid(String markerGuid) {
        this.markerGuid = markerGuid;
    }

    //***************************** PARCELABLE *******************//
    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the parcel layout; reordering or adding a field requires the same change
        // in the Parcel constructor below.
        out.writeString(guid);
        out.writeString(imageGuid);
        out.writeString(drawingGuid);
        out.writeString(markerGuid);
        out.writeString(date);
    }

    public static final Creator<SheetModel> CREATOR = new Creator<SheetModel>() {
        @Override
        public SheetModel createFromParcel(Parcel in) {
            return new SheetModel(in);
        }

        @Override
        public SheetModel[] newArray(int size) {
            return new SheetModel[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote; any mismatch would silently swap values
     * between fields.
     */
    private SheetModel(Parcel in) {
        guid = in.readString();
        imageGuid = in.readString();
        drawingGuid = in.readString();
        markerGuid = in.readString();
        date = in.readString();
    }
}
