/*
 * Keeps one TemplateData in a public static field, read and set through static accessors.
 */
package com.lannovo.uisdk.ui.template.helper;

public class TemplateHelper {
    public static TemplateData mData;

    public static TemplateData getData() {
        return mData;
    }

    public static void setData(TemplateData mData) {
        TemplateHelper.mData = mData;
    }
}
