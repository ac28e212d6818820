/*
 * Contract for converting in both directions between one editor object T and its config.json form.
 * setData captures the editor object and readJson loads the stored JSON; toJson writes the JSON
 * and getData rebuilds the object. moveFile lets an implementation gather its files into the
 * template folder so that stored paths can be relative.
 */
package com.lannovo.uisdk.bean.template;

import org.json.JSONObject;

/**
 * One part of a template as config.json stores it: built from the editor's object T (setData),
 * turned back into one (getData, with the template folder its files are relative to), read from
 * and written to JSON, and its files copied into the template folder (moveFile).
 */
public interface BaseInfo<T> {

    T getData(String basePath);

    boolean setData(T data);

    boolean readJson(JSONObject object);

    JSONObject toJson();

    /**
     * Copies the part's files from rootPath into newPath (relPath: its folder under the
     * template folder); false when a copy fails.
     */
    boolean moveFile(String rootPath, String newPath, String relPath);
}
