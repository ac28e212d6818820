/*
 * Collects the editing layers of an image through setters and writes them onto a VirtualIImageInfo
 * in toInfo. The layers are the scene, graffiti, words, stickers, picture-in-picture and overlay
 * collages, frames, the filter and the adjustment. Setters keep the caller's list references and
 * toInfo passes those same references on, so later changes to a list show through both objects.
 * The scene is only held for getPEScene and is not written by toInfo.
 */
package com.lannovo.uisdk.ui.template.helper;

import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.util.ArrayList;
import java.util.List;

public class IVirtualmp {
    private PEScene mPEScene;

    private ArrayList<GraffitiInfo> graffitiList;

    private List<WordInfoExt> mWordInfoExts;

    private List<StickerInfo> mStickerInfos;

    private List<CollageInfo> mPipList;

    private List<CollageInfo> mOverlayList;

    private FilterInfo mFilter;

    private FilterInfo mAdjust;

    private List<FrameInfo> mFrameList;

    public void setScene(PEScene mPEScene) {
        this.mPEScene = mPEScene;
    }

    public PEScene getPEScene() {
        return mPEScene;
    }

    public void setGraffitiList(ArrayList<GraffitiInfo> graffitiList) {
        this.graffitiList = graffitiList;
    }


    public List<WordInfoExt> getWordInfoExts() {
        return mWordInfoExts;
    }

    public List<CollageInfo> getPipList() {
        return mPipList;
    }

    public void setStickerList(ArrayList<StickerInfo> list) {
        mStickerInfos = list;
    }


    public void setWordNewList(ArrayList<WordInfoExt> list) {
        mWordInfoExts = list;
    }

    /**
     * Passes null for any layer that was never set. The filter and adjustment go to the
     * ExtImageInfo obtained from the target, not to the target itself.
     */
    public void toInfo(VirtualIImageInfo virtualIImageInfo, PEImageObject mBackground, int color) {
        virtualIImageInfo.setWordInfoList(mWordInfoExts);
        virtualIImageInfo.setStickerInfos(mStickerInfos);
        virtualIImageInfo.setGraffitiList(graffitiList);
        virtualIImageInfo.setCollageInfos(mPipList);
        virtualIImageInfo.setOverlayList(mOverlayList);
        virtualIImageInfo.setFrameInfoList(mFrameList);
        ExtImageInfo extImageInfo = virtualIImageInfo.getExtImageInfo();
        extImageInfo.setFilter(mFilter);
        extImageInfo.setAdjust(mAdjust);
        // Integer.MIN_VALUE means no color. In that case the mBackground object is used if
        // present, and with neither the background is not set at all. A color of 0 is not
        // MIN_VALUE, so it is set and mBackground is ignored.
        if (Integer.MIN_VALUE != color) {
            extImageInfo.setBackground(color);
        } else {
            if (mBackground != null) {
                extImageInfo.setBackground(mBackground);
            }
        }
    }

    public void setCollageInfos(ArrayList<CollageInfo> list) {
        mPipList = list;
    }

    public void setOverlayList(List<CollageInfo> overlayInfos) {
        mOverlayList = overlayInfos;
    }

    public void setFrameList(List<FrameInfo> list) {
        mFrameList = list;
    }

    public List<FrameInfo> getFrameList() {
        return mFrameList;
    }

    public void setFilter(FilterInfo info) {
        mFilter = info;
    }

    public void setAdjust(FilterInfo info) {
        mAdjust = info;
    }
}
