/*
 * Plain holder for an MV's id, name and folder path, and the base that MVInfo and MVDescriptor
 * extend. Fields stay 0 or null until set.
 */
package com.alvaza.models.mv;

/** What the SDK hands out for a registered MV: its id, name and folder. */
public class MVModel {
    private int id;
    private String name;
    private String path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
