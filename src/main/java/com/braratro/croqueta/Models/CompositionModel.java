/*
 * Describes a saved composition by id, name, preview bitmap and date; only the name can change
 * after construction, and clone yields a second model over the same values.
 */
package com.braratro.croqueta.Models;

import android.graphics.Bitmap;

public class CompositionModel {

    private String id;
    private String name;
    private Bitmap preview;
    private long date;

    public CompositionModel(String id, String name, Bitmap preview, long date) {
        this.id = id;
        this.name = name;
        this.preview = preview;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public long getDate() {
        return date;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds a new model from the same fields; the Bitmap is shared rather than duplicated, so
     * renaming the copy leaves the original's name untouched but both point at one preview.
     */
    @Override
    public CompositionModel clone() {
        return new CompositionModel(
            id,
            name,
            preview,
            date
        );
    }

}
