/*
 * Read-only picture entry, a name and a path, filled reflectively since it has no setters.
 */
package com.valvalin.kapic.face;

/**
 * One picture of the content server's queryList.
 */
public class AEImageBean {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
