/*
 * Keeps the age screen's whole flow and changes only the title, the labels and the action types,
 * in matching order: option 0 sends TO_FEMALE and option 1 sends TO_MALE.
 */
package com.valvalin.kapic.face;

/**
 * Turns the face in a picked photo into a woman's or a man's through the image service.
 */
public class FaceChangeSexActivity extends FaceChangeAgeActivity {

    @Override
    protected String getTitleText() {
        return "性别转换";
    }

    @Override
    protected String[] getOptions() {
        return new String[]{"变女生", "变男生"};
    }

    @Override
    FaceType[] actionTypes() {
        return new FaceType[]{FaceType.TO_FEMALE, FaceType.TO_MALE};
    }
}
