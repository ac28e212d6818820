/*
 * Holds one template's in-memory model (base info, background scenes, picture-in-picture media,
 * stickers, subtitles, doodles, overlays, frames, filter, adjustment and solid background color)
 * and converts it between a config.json in a template folder and the editor's runtime objects.
 * setShortImage and setReplaceList fill the model from an edited image and its replaceable media.
 * writeInfo then copies each element's files into the folder from getPath and writes the JSON
 * built by toJson. readInfo goes the other way through toInfo, which rebuilds every list from the
 * JSON and sends older layouts through fixOldPEScene. getShortInfoImp and getReplace turn the
 * lists into runtime objects and cache the result in fields, so later list changes are not seen
 * while those fields stay filled.
 */
package com.lannovo.uisdk.bean.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.bean.template.LockingType;
import com.lannovo.bean.template.ReplaceType;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.FilterInfo;
import com.lannovo.uisdk.bean.FrameInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.GraffitiInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.bean.template.bean.TemplateColor;
import com.lannovo.uisdk.bean.template.bean.TemplateDoodle;
import com.lannovo.uisdk.bean.template.bean.TemplateFilter;
import com.lannovo.uisdk.bean.template.bean.TemplateFrame;
import com.lannovo.uisdk.bean.template.bean.TemplateMedia;
import com.lannovo.uisdk.bean.template.bean.TemplateMediaInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateOverlay;
import com.lannovo.uisdk.bean.template.bean.TemplatePip;
import com.lannovo.uisdk.bean.template.bean.TemplateScenes;
import com.lannovo.uisdk.bean.template.bean.TemplateSticker;
import com.lannovo.uisdk.bean.template.bean.TemplateToning;
import com.lannovo.uisdk.bean.template.bean.TemplateWordExt;
import com.lannovo.uisdk.bean.template.group.GroupInfo;
import com.lannovo.uisdk.ui.template.helper.IVirtualmp;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaType;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.PEScene;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateInfo {
    private static final String TAG = "TemplateInfo";

    /**
     * Top-level keys of config.json; toJson writes and toInfo reads under these exact names, so
     * renaming one makes existing template folders unreadable for that element.
     */
    private static final String KEY_MEDIA_INFO = "mediaInfo";
    private static final String KEY_WORD_EXT = "subtitleExs";
    private static final String KEY_STICKER = "stickers";
    private static final String KEY_DOODLE = "doodles";
    private static final String KEY_TONING = "adjust";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_PIP = "pips";
    private static final String KEY_OVERLAY = "overlays";
    private static final String KEY_FRAME = "frames";
    private static final String KEY_EFFECT = "specialEffects";
    private static final String KEY_WATERMARKS = "logoOverlay";
    private static final String KEY_MOSAICS = "mosaics";
    /**
     * Read only by toInfo, and only when the template's version is below 3; newer templates keep
     * the background under KEY_BG instead.
     */
    @Deprecated
    private static final String KEY_SCENES = "scenes";
    private static final String KEY_BG = "bg";
    /**
     * File names inside the template folder: writeInfo and readInfo use CONFIG, and moveFile
     * copies the cover under COVER and records that name in the base info.
     */
    public static final String CONFIG = "config.json";
    public static final String COVER = "cover.jpg";
    public static final String VIDEO = "video.mp4";

    /**
     * 可替换媒体
     */
    private final ArrayList<ReplaceMedia> mReplaceList = new ArrayList<>();
    /**
     * 未锁定的可替换媒体列表
     */
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();
    /**
     * Handed to every doodle, pip and scene just before its files are copied in moveFile, so it
     * must be set through setContext before writeInfo.
     */
    private Context mContext;
    /**
     * 写入模板时，是否写入分组信息
     */
    private boolean mWriteGroup = false;
    /**
     * 本地存储路径
     */
    private String mLocalPath;
    /**
     * 主封面地址
     */
    private String mShowCoverPath;

    /**
     * 基础信息
     */
    private final TemplateBase mTemplateBase = new TemplateBase();
    /**
     * Rebuilt by writeInfo from the unlocked scenes and pips right before serialising, and filled
     * by toInfo when reading; readInfo counts the pictures and videos a user must supply from it.
     */
    private final ArrayList<TemplateMediaInfo> mMediaInfoList = new ArrayList<>();

    private final ArrayList<TemplateWordExt> mWordExtList = new ArrayList<>();
    private final ArrayList<TemplateSticker> mStickerList = new ArrayList<>();
    private final ArrayList<TemplateDoodle> mDoodleList = new ArrayList<>();
    /**
     * A null toning or filter means none; toJson then omits its key and toExtInfo resets it to
     * null when the key is missing.
     */
    private TemplateToning mToning = null;
    private TemplateFilter mFilter = null;
    private final ArrayList<TemplatePip> mPipList = new ArrayList<>();
    private final ArrayList<TemplateOverlay> mOverLayList = new ArrayList<>();
    private final ArrayList<TemplateFrame> mFrameList = new ArrayList<>();
    /**
     * use for write template
     */
    private final ArrayList<TemplateScenes> mScenesList = new ArrayList<>();

    /**
     * 组信息列表
     */
    private final ArrayList<GroupInfo> mGroupInfoList = new ArrayList<>();
    /**
     * 缩略信息
     */
    private IVirtualmp mVirtualmp;

    /**
     * 背景色（非图片）
     */
    private TemplateColor mTemplateColor;

    /**
     * Integer.MIN_VALUE means no solid background color; it is the same value setShortImage checks
     * when it decides whether to create mTemplateColor.
     */
    public int getBGColor() {
        return mTemplateColor != null ? mTemplateColor.getData(null) : Integer.MIN_VALUE;
    }

    /**
     * Derived lazily from the template name and then cached, so the name must be set before the
     * first call; readInfo overwrites it with the folder it read from, so a later writeInfo writes
     * back into that folder.
     */
    public String getPath() {
        if (mLocalPath == null) {
            mLocalPath = PathUtils.getSaveTemplate(mTemplateBase.mName);
        }
        return mLocalPath;
    }

    public TemplateBase getBase() {
        return mTemplateBase;
    }

    public int getWidth() {
        return mTemplateBase.mWidth;
    }

    public int getHeight() {
        return mTemplateBase.mHeight;
    }

    /**
     * 缩略信息
     */
    public IVirtualmp getShortInfoImp() {
        // Built only on the first call and reused afterwards. Each element converts itself against
        // mLocalPath, which is still null if neither getPath nor readInfo has run; elements whose
        // conversion returns null are dropped from their list.
        if (mVirtualmp == null) {
            mVirtualmp = new IVirtualmp();
            if (mFilter != null) {
                FilterInfo filterInfo = mFilter.getData(mLocalPath);
                if (filterInfo != null) {
                    mVirtualmp.setFilter(filterInfo);
                }
            }

            if (mToning != null) {
                FilterInfo adjust = mToning.getData(mLocalPath);
                if (adjust != null) {
                    mVirtualmp.setAdjust(adjust);
                }
            }

            ArrayList<GraffitiInfo> graffitiInfos = new ArrayList<>();
            GraffitiInfo graffiti;
            for (TemplateDoodle templateDoodle : mDoodleList) {
                graffiti = templateDoodle.getData(mLocalPath);
                if (graffiti != null) {
                    graffitiInfos.add(graffiti);
                }
            }
            mVirtualmp.setGraffitiList(graffitiInfos);

            ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
            StickerInfo stickerInfo;
            for (TemplateSticker sticker : mStickerList) {
                stickerInfo = sticker.getData(mLocalPath);
                if (stickerInfo != null) {
                    stickerInfos.add(stickerInfo);
                }
            }
            mVirtualmp.setStickerList(stickerInfos);

            ArrayList<WordInfoExt> wordInfoExts = new ArrayList<>();
            WordInfoExt wordInfoExt;
            for (TemplateWordExt templateWordExt : mWordExtList) {
                wordInfoExt = templateWordExt.getData(mLocalPath);
                if (wordInfoExt != null) {
                    wordInfoExts.add(wordInfoExt);
                }
            }
            mVirtualmp.setWordNewList(wordInfoExts);

            ArrayList<CollageInfo> pipList = new ArrayList<>();
            CollageInfo collageInfo;
            for (TemplatePip templatePip : mPipList) {
                collageInfo = templatePip.getCollage(mLocalPath);
                if (collageInfo != null) {
                    pipList.add(collageInfo);
                }
            }
            mVirtualmp.setCollageInfos(pipList);

            ArrayList<CollageInfo> collageInfos = new ArrayList<>();
            CollageInfo info;
            for (TemplateOverlay templateOverlay : mOverLayList) {
                info = templateOverlay.getData(mLocalPath);
                if (info != null) {
                    collageInfos.add(info);
                }
            }
            mVirtualmp.setOverlayList(collageInfos);

            ArrayList<FrameInfo> frameInfos = new ArrayList<>();
            FrameInfo frameInfo;
            for (TemplateFrame templateFrame : mFrameList) {
                frameInfo = templateFrame.getData(mLocalPath);
                if (frameInfo != null) {
                    frameInfos.add(frameInfo);
                }
            }
            mVirtualmp.setFrameList(frameInfos);
            ArrayList<PEScene> peList = new ArrayList<>();
            for (TemplateScenes scenes : mScenesList) {
                PEScene peScene = scenes.getScene(mLocalPath);
                if (peScene != null) {
                    peList.add(peScene);
                }
            }
            Log.e(TAG, "getShortInfoImp: " + peList);
            // Only the first convertible scene becomes the runtime background; toExtInfo reads at
            // most one, but fixOldPEScene can add several.
            if (peList.size() > 0) {
                mVirtualmp.setScene(peList.get(0));
            }
        }
        return mVirtualmp;
    }

    /**
     * 获取可替换媒体
     *
     * @param isNeed true:全部媒体（含锁定）;false:仅未锁定的可替换媒体
     */
    public ArrayList<ReplaceMedia> getReplace(boolean isNeed) {
        // The lists are rebuilt only while the unlocked list is empty, so a template whose
        // replaceable media are all locked recomputes them on every call.
        if (mReplaceMediaList.size() <= 0) {
            int start;
            // Scenes are laid end to end, locked ones included: with durations 3000 and 2000 the
            // first starts at 0 and the second at 3000.
            int timeStart = 0;
            mReplaceList.clear();
            mReplaceMediaList.clear();
            ReplaceMedia replace;
            for (start = 0; start < mScenesList.size(); start++) {
                replace = mScenesList.get(start).getReplace(start, mLocalPath);
                if (replace != null) {
                    replace.setTimeLineStart(timeStart);
                    timeStart += replace.getDuration();
                    if (!replace.isLocking()) {
                        mReplaceMediaList.add(replace);
                    }
                    mReplaceList.add(replace);
                }
            }
            /**
             * 画中画以及画中画中视频
             */
            TemplatePip pip;
            // Pips do not follow the scene sequence; each keeps its own start, taken from
            // timelineFrom through Utils.s2ms, and its index restarts at 0 as its position within
            // the pip list.
            for (start = 0; start < mPipList.size(); start++) {
                pip = mPipList.get(start);
                replace = pip.getReplace(start, mLocalPath);
                if (replace != null) {
                    replace.setTimeLineStart(Utils.s2ms(pip.timelineFrom));
                    if (!replace.isLocking()) {
                        mReplaceMediaList.add(replace);
                    }
                    mReplaceList.add(replace);
                }
            }
        }

        // Returns the cached lists themselves, so a caller that edits them changes what later
        // calls return.
        return isNeed ? mReplaceList : mReplaceMediaList;
    }

    /**
     * 获取画中画列表
     */
    public ArrayList<TemplatePip> getPipList() {
        return mPipList;
    }

    /**
     * 获取场景列表
     */
    public ArrayList<TemplateScenes> getScenesList() {
        return mScenesList;
    }

    public ArrayList<TemplateWordExt> getWordExtList() {
        return mWordExtList;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * 设置可替换素材
     */
    public void setReplaceList(List<ReplaceMedia> list) {
        // A null list leaves the model untouched. Otherwise scenes and pips are rebuilt from the
        // background and pip entries, watermark entries are counted but stored nowhere, and every
        // other type and any entry without a media object is skipped.
        if (list == null) {
            return;
        }
        mScenesList.clear();
        mPipList.clear();
        int picNumber = 0, videoNumber = 0;
        for (ReplaceMedia replaceMedia : list) {
            PEImageObject obj = replaceMedia.getMediaObject();
            ReplaceType replaceType = replaceMedia.getMediaType();
            if (obj == null) {
                continue;
            }
            if (replaceType == ReplaceType.TypeBG) {
                TemplateScenes scenes = new TemplateScenes();
                scenes.setMedia(replaceMedia);
                mScenesList.add(scenes);
            } else if (replaceType == ReplaceType.TypePip) {
                TemplatePip templatePip = new TemplatePip();
                templatePip.setMedia(replaceMedia);
                mPipList.add(templatePip);
            } else if (replaceType == ReplaceType.TypeWater) {
            } else {
                continue;
            }
            // Only unlocked entries count toward the required media. LockingImage counts as a
            // picture, LockingVideo as a video, LockingNone by the media object's own type, and
            // any other locking type is not counted.
            if (replaceMedia.isLocking()) {
                continue;
            }
            LockingType lockingType = replaceMedia.getLockingType();
            if (lockingType == LockingType.LockingImage) {
                picNumber++;
            } else if (lockingType == LockingType.LockingVideo) {
                videoNumber++;
            } else if (lockingType == LockingType.LockingNone) {
                if (obj.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    videoNumber++;
                } else {
                    picNumber++;
                }
            }

        }
        mTemplateBase.mPictureNeed = picNumber;
        mTemplateBase.mVideoNeed = videoNumber;
        // The text count is whatever subtitles are loaded at this moment, so it is only current if
        // they were filled before this call.
        mTemplateBase.mTextNeed = mWordExtList.size();
    }

    /**
     * A null argument changes nothing. Otherwise color, filter and adjustment are replaced or
     * reset to null, and each element list is cleared and refilled, so elements absent from the
     * image disappear from the template.
     */
    public void setShortImage(VirtualIImageInfo virtualIImageInfo) {
        if (virtualIImageInfo != null) {
            ExtImageInfo customImageInfo = virtualIImageInfo.getExtImageInfo();
            int bgColor = customImageInfo.getBackgroundColor();
            if (bgColor != Integer.MIN_VALUE) {
                mTemplateColor = new TemplateColor();
                mTemplateColor.setData(bgColor);
            } else {
                mTemplateColor = null;
            }

            if (customImageInfo.getFilter() != null) {
                TemplateFilter filter = new TemplateFilter();
                filter.setData(customImageInfo.getFilter());
                mFilter = filter;
            } else {
                mFilter = null;
            }
            if (customImageInfo.getAdjust() != null) {
                TemplateToning templateToning = new TemplateToning();
                templateToning.setData(customImageInfo.getAdjust());
                mToning = templateToning;
            } else {
                mToning = null;
            }

            mStickerList.clear();
            List<StickerInfo> stickerInfos = virtualIImageInfo.getStickerList();
            if (stickerInfos != null && stickerInfos.size() > 0) {
                for (StickerInfo stickerInfo : stickerInfos) {
                    if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0) {
                        stickerInfo.setParent(stickerInfo.getParentWidth(), stickerInfo.getParentHeight());
                    }
                    TemplateSticker info = new TemplateSticker();
                    // A sticker whose setData returns false is left out; the other element types
                    // are always added.
                    if (info.setData(stickerInfo)) {
                        mStickerList.add(info);
                    }
                }
            }

            mWordExtList.clear();
            List<WordInfoExt> newList = virtualIImageInfo.getWordInfoList();
            if (newList != null && newList.size() > 0) {
                for (WordInfoExt word : newList) {
                    TemplateWordExt templateWordExt = new TemplateWordExt();
                    templateWordExt.setData(word);
                    mWordExtList.add(templateWordExt);
                }
            }

            mDoodleList.clear();
            List<GraffitiInfo> graffitiInfoList = virtualIImageInfo.getGraffitiList();
            if (graffitiInfoList != null && graffitiInfoList.size() > 0) {
                for (GraffitiInfo graffiti : graffitiInfoList) {
                    TemplateDoodle doodle = new TemplateDoodle();
                    doodle.setData(graffiti);
                    mDoodleList.add(doodle);
                }
            }

            mOverLayList.clear();
            List<CollageInfo> overlayList = virtualIImageInfo.getOverlayList();
            if (overlayList != null && overlayList.size() > 0) {
                for (CollageInfo collageInfo : overlayList) {
                    TemplateOverlay templateOverlay = new TemplateOverlay();
                    templateOverlay.setData(collageInfo);
                    mOverLayList.add(templateOverlay);
                }
            }
            mFrameList.clear();
            List<FrameInfo> frameList = virtualIImageInfo.getBorderList();
            if (frameList != null && frameList.size() > 0) {
                for (FrameInfo frameInfo : frameList) {
                    TemplateFrame frame = new TemplateFrame();
                    frame.setData(frameInfo);
                    mFrameList.add(frame);
                }
            }
        }
    }

    /**
     * 设置 group
     */
    public void setGroupInfoList(ArrayList<GroupInfo> groupInfos) {
        // Replaces the contents rather than appending; null or an empty list just clears it.
        mGroupInfoList.clear();
        if (groupInfos != null && groupInfos.size() > 0) {
            mGroupInfoList.addAll(groupInfos);
        }
    }

    public void setDraft(boolean is) {
        mTemplateBase.mIsDraft = is;
    }

    public void setWriteGroup(boolean b) {
        this.mWriteGroup = b;
    }

    /**
     * 写到文件夹中
     */
    public synchronized String writeInfo() {

        // Returns null on success, or "Move <part> file" naming the first element whose files
        // could not be copied, in which case config.json is not written. Synchronized so two
        // writes on one instance cannot interleave the file copying and the rebuild of
        // mMediaInfoList.
        String path = getPath();
        Log.e(TAG, "writeInfo: " + path);
        // 复制或移动临时文件
        String s = moveFile(path);
        Log.e(TAG, "writeInfo: ---" + s);
        if (!TextUtils.isEmpty(s)) {
            return "Move " + s + " file";
        }

        // Only scenes whose first media is not Locking become media info; scenes with a null or
        // empty media list are skipped. needTime is threaded through, each scene receiving the
        // value returned by the previous one.
        mMediaInfoList.clear();
        float needTime = 0;
        for (TemplateScenes scenes : mScenesList) {
            ArrayList<TemplateMedia> mediaList = scenes.getMediaList();
            if (mediaList != null) {
                if (mediaList.size() > 0) {
                    if (mediaList.get(0).replaceType != LockingType.Locking) {
                        TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
                        needTime = mediaInfo.setTemplateScenes(scenes, needTime);
                        mMediaInfoList.add(mediaInfo);
                    }
                }
            }
        }

        // Pips are added after all scenes, so in the written mediaInfo array scene entries always
        // precede pip entries.
        for (TemplatePip pip : this.mPipList) {
            TemplateMedia media = pip.media;
            if (media != null) {
                if (media.replaceType != LockingType.Locking) {
                    TemplateMediaInfo mediaInfo = new TemplateMediaInfo();
                    mediaInfo.setTemplateOverlay(pip);
                    mMediaInfoList.add(mediaInfo);
                }
            }
        }

        // Reached only after every file copy succeeded, so a failed write leaves any existing
        // config.json untouched.
        File file = new File(path, CONFIG);
        String json = toJson();
        Log.e(TAG, "writeInfo: " + file.getAbsolutePath());
        FileUtils.writeText2File(json, file);
        return null;
    }

    /**
     * 读取assets/local模板信息
     *
     * @param path 模板目录
     */
    public boolean readInfo(String path) {
        // An empty path returns false without reading anything. mLocalPath is set only when
        // parsing succeeds.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        File file = new File(dir, CONFIG);
        String json = FileUtils.readTxtFile(file);
        if (toInfo(json)) {
            // LockingNone counts as a picture here, without looking at the media type as
            // setReplaceList does; for example media infos of LockingImage, LockingNone and
            // LockingVideo give 2 pictures and 1 video.
            int replacePic = 0, replaceVideo = 0;
            for (TemplateMediaInfo mediaInfo : mMediaInfoList) {
                if (mediaInfo.replaceType == LockingType.LockingImage) {
                    replacePic++;
                } else if (mediaInfo.replaceType == LockingType.LockingVideo) {
                    replaceVideo++;
                } else if (mediaInfo.replaceType == LockingType.LockingNone) {
                    replacePic++;
                }
            }
            mTemplateBase.mPictureNeed = replacePic;
            mTemplateBase.mVideoNeed = replaceVideo;
            mTemplateBase.mTextNeed = mWordExtList.size();
            mLocalPath = path;
            return true;
        }
        return false;
    }

    /**
     * Empty lists and null filter or toning are left out of the JSON. A JSONException stops adding
     * further keys, but the partly filled object is still returned and written.
     */
    private String toJson() {
        JSONObject object = new JSONObject();
        try {
            mTemplateBase.toJson(object);

            if (mMediaInfoList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateMediaInfo info : mMediaInfoList) {
                    jsonArray.put(info.toJson());
                }
                object.put(KEY_MEDIA_INFO, jsonArray);
            }

            if (mStickerList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateSticker sticker : mStickerList) {
                    jsonArray.put(sticker.toJson());
                }
                object.put(KEY_STICKER, jsonArray);
            }
            // Subtitles whose toJson returns null are dropped, yet the key is still written,
            // possibly with an empty array.
            if (mWordExtList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                for (TemplateWordExt wordExt : mWordExtList) {
                    jsonObject = wordExt.toJson();
                    if (jsonObject != null) {
                        jsonArray.put(jsonObject);
                    }
                }
                object.put(KEY_WORD_EXT, jsonArray);
            }

            if (mDoodleList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateDoodle doodle : mDoodleList) {
                    jsonArray.put(doodle.toJson());
                }
                object.put(KEY_DOODLE, jsonArray);
            }

            if (mToning != null) {
                object.put(KEY_TONING, mToning.toJson());
            }

            if (mFilter != null) {
                object.put(KEY_FILTER, mFilter.toJson());
            }

            if (mPipList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplatePip pip : mPipList) {
                    jsonArray.put(pip.toJson());
                }
                object.put(KEY_PIP, jsonArray);
            }

            if (mOverLayList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateOverlay overlay : mOverLayList) {
                    jsonArray.put(overlay.toJson());
                }
                object.put(KEY_OVERLAY, jsonArray);
            }

            if (mFrameList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (TemplateFrame frame : mFrameList) {
                    jsonArray.put(frame.toJson());
                }
                object.put(KEY_FRAME, jsonArray);
            }
            // A solid color takes precedence over scenes; when there is no color only the first
            // scene is written, through toJson2, the counterpart of readJson2 in toExtInfo.
            JSONObject bgJson = null;
            if (mTemplateColor != null) {
                bgJson = new JSONObject();
                bgJson.put("color", mTemplateColor.toJson());
            } else if (null != mScenesList && mScenesList.size() > 0) {
                bgJson = mScenesList.get(0).toJson2();
            }

            if (bgJson != null) {
                object.put(KEY_BG, bgJson);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * An empty string returns false. A malformed string fails in the JSONObject constructor before
     * any list is cleared, so false then leaves the previous model intact.
     */
    private boolean toInfo(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(json);
            mTemplateBase.toInfo(object);

            // Each list is cleared before it is refilled; a missing array leaves it empty and
            // entries whose readJson returns false are dropped.
            mMediaInfoList.clear();
            JSONArray jsonArray = object.optJSONArray(KEY_MEDIA_INFO);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateMediaInfo templateMediaInfo = new TemplateMediaInfo();
                    if (templateMediaInfo.readJson(jsonObject)) {
                        mMediaInfoList.add(templateMediaInfo);
                    }
                }
            }

            mStickerList.clear();
            jsonArray = object.optJSONArray(KEY_STICKER);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateSticker sticker = new TemplateSticker();
                    if (sticker.readJson(jsonObject)) {
                        mStickerList.add(sticker);
                    }
                }
            }
            mWordExtList.clear();
            jsonArray = object.optJSONArray(KEY_WORD_EXT);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateWordExt wordExt = new TemplateWordExt();
                    if (wordExt.readJson(jsonObject)) {
                        mWordExtList.add(wordExt);
                    }
                }
            }

            mDoodleList.clear();
            jsonArray = object.optJSONArray(KEY_DOODLE);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateDoodle doodle = new TemplateDoodle();
                    if (doodle.readJson(jsonObject)) {
                        mDoodleList.add(doodle);
                    }
                }
            }

            mPipList.clear();
            jsonArray = object.optJSONArray(KEY_PIP);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplatePip pip = new TemplatePip();
                    if (pip.readJson(jsonObject)) {
                        mPipList.add(pip);
                    }
                }
            }

            mOverLayList.clear();
            jsonArray = object.optJSONArray(KEY_OVERLAY);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateOverlay overlay = new TemplateOverlay();
                    if (overlay.readJson(jsonObject)) {
                        mOverLayList.add(overlay);
                    }
                }
            }

            mFrameList.clear();
            jsonArray = object.optJSONArray(KEY_FRAME);
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    TemplateFrame frame = new TemplateFrame();
                    if (frame.readJson(jsonObject)) {
                        mFrameList.add(frame);
                    }
                }
            }

            // Templates below version 3 that still have the scenes array go through the legacy
            // conversion; all others read background, filter and adjustment through toExtInfo.
            mScenesList.clear();
            mTemplateColor = null;
            if (mTemplateBase.mVersion < 3 && object.has(KEY_SCENES)) {
                fixOldPEScene(object);
            } else {
                toExtInfo(object);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A bg object holding a "color" object becomes the solid color; otherwise the bg object itself
     * is read as one background scene, kept only if readJson2 succeeds. A missing filter or
     * adjustment key resets that field to null.
     */
    private void toExtInfo(JSONObject object) {
        JSONObject bgJson = object.optJSONObject(KEY_BG);
        mScenesList.clear();
        mTemplateColor = null;
        if (bgJson != null) {
            JSONObject jsonObject = bgJson.optJSONObject("color");
            if (jsonObject != null) {
                mTemplateColor = new TemplateColor();
                mTemplateColor.readJson(jsonObject);
            } else {
                TemplateScenes scenes = new TemplateScenes();
                if (scenes.readJson2(bgJson)) {
                    mScenesList.add(scenes);
                }
            }
        }

        JSONObject jsonObject = object.optJSONObject(KEY_FILTER);
        if (jsonObject != null) {
            mFilter = new TemplateFilter();
            mFilter.readJson(jsonObject);
        } else {
            mFilter = null;
        }

        jsonObject = object.optJSONObject(KEY_TONING);
        if (jsonObject != null) {
            mToning = new TemplateToning();
            mToning.readJson(jsonObject);
        } else {
            mToning = null;
        }
    }

    /**
     * 该方法为了兼容旧版本模板
     */
    @Deprecated
    private void fixOldPEScene(JSONObject object) {
        // Runs after the pips from the pips array are loaded. Each legacy scene may yield a pip
        // inserted at the front, so scenes A then B give pips B, A, followed by the ones already
        // read.
        JSONArray jsonArray = object.optJSONArray(KEY_SCENES);
        if (jsonArray == null) {
            return;
        }
        int count = jsonArray.length();
        TemplateScenes scenes;
        for (int i = 0; i < count; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            scenes = new TemplateScenes();
            if (scenes.readJson(jsonObject)) {
                TemplatePip pip = scenes.toPip();
                if (pip != null) {
                    mPipList.add(0, pip);
                }
                // Type 0 supplies the solid color, the last such scene winning; type 1 with an
                // image path becomes a background scene; other types contribute only their pip.
                if (scenes.type == 0) {
                    mTemplateColor = scenes.color;
                } else if (scenes.type == 1) {
                    if (!TextUtils.isEmpty(scenes.imagePath)) {
                        TemplateScenes scenesBG = new TemplateScenes();
                        TemplateMedia media = new TemplateMedia();
                        media.blurIntensity = scenes.blurIntensity;
                        media.showRectF.setShowRectF(scenes.bgShowRectF.getShowRectF());
                        media.rotate = scenes.bgShowAngle;
                        media.path = scenes.imagePath;
                        // Marked Locking so writeInfo leaves this background out of the media
                        // info.
                        media.replaceType = LockingType.Locking;
                        scenesBG.getMediaList().add(media);
                        mScenesList.add(scenesBG);
                    }
                }
            }
        }
    }

    /**
     * Label of the part whose copy failed, set from the cover copy's error callback and returned
     * by moveFile.
     */
    private String mWriteStatue;

    /**
     * Copies cover, stickers, subtitles, filter, doodles, pips, overlays, frames and scenes in
     * that order under the folder old, stopping at the first failure and returning its label, such
     * as "Sticker", "SubtitleExt" or "PEScene"; later parts are then not copied.
     */
    private String moveFile(String old) {
        mWriteStatue = null;
        if (!TextUtils.isEmpty(mShowCoverPath)) {
            File file = new File(mShowCoverPath);
            File fileCopy = new File(old, COVER);
            // The cover name is recorded before copying, so it stays set even when the copy fails.
            mTemplateBase.mCover = COVER;
            FileUtils.syncCopyFile(file, fileCopy, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int index, int total) {
                    return false;
                }

                @Override
                public void onError() {
                    mWriteStatue = "cover";
                }
            });
            // This check relies on onError having run before syncCopyFile returns.
            if (!TextUtils.isEmpty(mWriteStatue)) {
                return mWriteStatue;
            }
        }

        if (mStickerList.size() > 0) {
            // Each element receives the template root, its own subfolder and the subfolder's name;
            // doodles, pips and scenes also receive the context first.
            String path = TemplateUtils.mkDir(old, "Sticker");
            for (int i = 0; i < mStickerList.size(); i++) {
                if (!mStickerList.get(i).moveFile(old, path, "Sticker")) {
                    return "Sticker";
                }
            }
        }
        if (mWordExtList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Subtitle");
            for (int i = 0; i < mWordExtList.size(); i++) {
                if (!mWordExtList.get(i).moveFile(old, path, "Subtitle")) {
                    return "SubtitleExt";
                }
            }
        }

        if (mFilter != null) {
            String path = TemplateUtils.mkDir(old, "Filter");
            if (!mFilter.moveFile(old, path, "Filter")) {
                return "Filter";
            }
        }

        if (mDoodleList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Doodle");

            TemplateDoodle doodle;
            for (int i = 0; i < mDoodleList.size(); i++) {
                doodle = mDoodleList.get(i);
                doodle.setContent(mContext);
                if (!doodle.moveFile(old, path, "Doodle")) {
                    return "Doodle";
                }
            }
        }

        if (mPipList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Media");
            TemplatePip pip;
            for (int i = 0; i < mPipList.size(); i++) {
                pip = mPipList.get(i);
                pip.setContent(mContext);
                if (!pip.moveFile(old, path, "Media")) {
                    return "pip";
                }
            }
        }
        if (mOverLayList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Overlay");

            for (TemplateOverlay overlay : mOverLayList) {
                if (!overlay.moveFile(old, path, "Overlay")) {
                    return "Overlay";
                }
            }
        }
        if (mFrameList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Frame");

            for (TemplateFrame frame : mFrameList) {
                if (!frame.moveFile(old, path, "Frame")) {
                    return "Frame";
                }
            }
        }
        if (mScenesList.size() > 0) {
            String path = TemplateUtils.mkDir(old, "Bg");
            TemplateScenes scenes;
            for (int i = 0; i < mScenesList.size(); i++) {
                scenes = mScenesList.get(i);
                scenes.setContent(mContext);
                if (!scenes.moveFile(old, path, "Bg")) {
                    return "PEScene";
                }
            }
        }
        // Always null at this point, since a cover failure has already returned and no later step
        // sets it.
        return mWriteStatue;
    }

    @Override
    public String toString() {
        // Includes the context and every list, so the text can be long for large templates.
        return "TemplateInfo{" +
                "mReplaceList=" + mReplaceList +
                ", mReplaceMediaList=" + mReplaceMediaList +
                ", mContext=" + mContext +
                ", mWriteGroup=" + mWriteGroup +
                ", mLocalPath='" + mLocalPath + '\'' +
                ", mShowCoverPath='" + mShowCoverPath + '\'' +
                ", mTemplateBase=" + mTemplateBase +
                ", mMediaInfoList=" + mMediaInfoList +
                ", mWordExtList=" + mWordExtList +
                ", mStickerList=" + mStickerList +
                ", mDoodleList=" + mDoodleList +
                ", mToning=" + mToning +
                ", mFilter=" + mFilter +
                ", mPipList=" + mPipList +
                ", mOverLayList=" + mOverLayList +
                ", mFrameList=" + mFrameList +
                ", mScenesList=" + mScenesList +
                ", mGroupInfoList=" + mGroupInfoList +
                ", mVirtualmp=" + mVirtualmp +
                ", mWriteStatue='" + mWriteStatue + '\'' +
                '}';
    }
}
