/*
 * Pairs a TemplateData with a list of PEImageObject media; both are set once in the constructor
 * and exposed only through getters.
 */
package com.lannovo.uisdk.ui.template.helper;

import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class TemplateImp {
    private TemplateData mData;
    private ArrayList<PEImageObject> mList;

    public TemplateImp(TemplateData data, ArrayList<PEImageObject> list) {
        mData = data;
        mList = list;
    }

    public TemplateData getData() {
        return mData;
    }

    public ArrayList<PEImageObject> getList() {
        return mList;
    }
}
