/*
 * Pairs a named bitmap with a category; all three values are fixed at construction and read back
 * through getters.
 */
package com.braratro.croqueta.Models;

import android.graphics.Bitmap;

import com.braratro.croqueta.Configuration;

public class ImageAssetsModel {
    private String name;

    /**
     * The category is a Configuration.FILTERS constant, the same type held in
     * Application.selectedFilters.
     */
    private Configuration.FILTERS category;
    private Bitmap image;

    public ImageAssetsModel(String name, Configuration.FILTERS category, Bitmap image) {
        this.name = name;
        this.category = category;
        this.image = image;
    }

    public Configuration.FILTERS getCategory() {
        return category;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
