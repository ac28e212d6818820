/*
 * Read-only tab id and title, filled by Gson from the tagList replies parsed in HeadListActivity
 * and ChangeFaceNewActivity.
 */
package com.valvalin.kapic.face;

/**
 * One tab of the content server's tagList.
 */
public class TabTitle {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
