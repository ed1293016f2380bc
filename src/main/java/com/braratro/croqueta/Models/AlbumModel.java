/*
 * Holds an album's name, path and sheet count; the name is fixed at construction, while the path
 * and sheet count can be replaced through setters.
 */
package com.braratro.croqueta.Models;

public class AlbumModel {

    private String name;
    private String path;
    private int sheetsCount;

    public AlbumModel(String name, String path, int sheetsCount) {
        this.name = name;
        this.path = path;
        this.sheetsCount = sheetsCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getSheetsCount() {
        return sheetsCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSheetsCount(int sheetsCount) {
        this.sheetsCount = sheetsCount;
    }
}
