/*
 * Holds one image work: the whole-picture settings in ExtImageInfo, the layer lists, and a
 * proportion. Every list setter replaces null with an empty list, so the getters never give null.
 * The getters return the live lists, and edits through them change the work itself. mNeedRebuild
 * starts true and restoreData clears it after the captions are measured again.
 */
package com.lannovo.uisdk.bean.image;

import android.content.Context;

import com.lannovo.api.IVirtualImageInfo;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture work of the image editor: its background, filter and adjustments (ExtImageInfo), its
 * layers (pictures-in-picture, overlays, captions, stickers, doodles, borders) and its proportion.
 * A work restored from a template is built by the player once its preview has a size
 * (needRebuild).
 */
public class VirtualIImageInfo implements IVirtualImageInfo {
    /**
     * A process-wide counter: the first work gets id 1, the next 2, and so on; ids are not saved
     * with the work.
     */
    private static int sId;
    private final int mId = ++sId;
    private final ExtImageInfo mExtImageInfo = new ExtImageInfo();
    private List<CollageInfo> mCollageInfos = new ArrayList<>();
    private List<CollageInfo> mOverlayList = new ArrayList<>();
    private List<WordInfoExt> mWordInfoList = new ArrayList<>();
    private List<StickerInfo> mStickerList = new ArrayList<>();
    private List<GraffitiInfo> mGraffitiList = new ArrayList<>();
    private List<FrameInfo> mBorderList = new ArrayList<>();
    /** 0 keeps the original proportion, 1 a set value. */
    private int mProportionMode;
    private float mProportionValue;
    private float mOriginalProportion;
    /**
     * Starts true for every new work and is turned false only by restoreData.
     */
    private boolean mNeedRebuild = true;

    @Override
    public int getId() {
        return mId;
    }

    public ExtImageInfo getExtImageInfo() {
        return mExtImageInfo;
    }

    public List<CollageInfo> getCollageInfos() {
        return mCollageInfos;
    }

    public void setCollageInfos(List<CollageInfo> list) {
        mCollageInfos = list != null ? list : new ArrayList<>();
    }

    public List<CollageInfo> getOverlayList() {
        return mOverlayList;
    }

    public void setOverlayList(List<CollageInfo> list) {
        mOverlayList = list != null ? list : new ArrayList<>();
    }

    public List<WordInfoExt> getWordInfoList() {
        return mWordInfoList;
    }

    public void setWordInfoList(List<WordInfoExt> list) {
        mWordInfoList = list != null ? list : new ArrayList<>();
    }

    public List<StickerInfo> getStickerList() {
        return mStickerList;
    }

    public void setStickerInfos(List<StickerInfo> list) {
        mStickerList = list != null ? list : new ArrayList<>();
    }

    public List<GraffitiInfo> getGraffitiList() {
        return mGraffitiList;
    }

    public void setGraffitiList(List<GraffitiInfo> list) {
        mGraffitiList = list != null ? list : new ArrayList<>();
    }

    public List<FrameInfo> getBorderList() {
        return mBorderList;
    }

    public void setFrameInfoList(List<FrameInfo> list) {
        mBorderList = list != null ? list : new ArrayList<>();
    }

    /**
     * The value counts only in a mode other than 0; in mode 0 getProportionValue ignores it.
     */
    public void setProportionMode(int mode, float value) {
        mProportionMode = mode;
        mProportionValue = value;
    }

    /**
     * The width-to-height ratio asked for; the original one in mode 0.
     */
    public float getProportionValue() {
        // For example, with an original of 0.75 and a set value of 1, mode 0 gives 0.75 and mode 1
        // gives 1. The original is 0 until setOriginalProportion is called.
        return mProportionMode == 0 ? mOriginalProportion : mProportionValue;
    }

    public void setOriginalProportion(float proportion) {
        mOriginalProportion = proportion;
    }

    /**
     * Whether the player still has to build the work's layers in its preview size; true until
     * restoreData has run.
     */
    public boolean needRebuild() {
        return mNeedRebuild;
    }

    /**
     * Readies a saved work for the player: its captions are measured again, and it needs no
     * further rebuild.
     */
    public void restoreData(Context context) {
        // Each caption is measured again before the work is used.
        for (WordInfoExt word : mWordInfoList) {
            word.refreshMeasuring();
        }
        mNeedRebuild = false;
    }
}
