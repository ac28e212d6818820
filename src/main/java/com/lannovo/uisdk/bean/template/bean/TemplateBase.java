/*
 * Holds a template's header data (format version, name, description, creation time, cover and
 * video file names, needed picture and text counts, draft flag and pixel size) and maps it to and
 * from JSON. toJson fills an object the caller supplies and returns it, with width and height
 * placed in a nested size object, and toInfo reads the same layout back. File names are stored
 * bare and are joined to a template folder only when getVideoPath or getCoverPath is called.
 */
package com.lannovo.uisdk.bean.template.bean;

import com.lannovo.uisdk.util.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板基本信息
 */

public class TemplateBase {
    public static final int VERSION = 3;

    private static final String KEY_CREATION_TIME = "creationTime";//创建时间，时间戳（1970至今的毫秒数）
    private static final String KEY_VER = "ver"; //版本
    private static final String KEY_NAME = "name"; //模板名字
    private static final String KEY_DESCRIPTION = "description"; //模板描述
    private static final String KEY_COVER = "cover";//封面图片的文件名
    private static final String KEY_VIDEO = "video";//视频的文件名
    private static final String KEY_PICTURE_NEED = "picture_need";//需要图片个数
    private static final String KEY_TEXT_NEED = "text_need"; //需要的文字个数

    /**
     * 模板的版本
     */
    public int mVersion = 3;
    /**
     * 模板名字
     */
    public String mName;
    /**
     * 模板描述
     */
    public String mDescription;
    /**
     * 模板的创建时间
     */
    public long mCreateTime;
    /**
     * 模板封面图片的文件名
     */
    public String mCover = "cover.jpg";
    /**
     * 模板视频的文件名
     */
    public String mVideo = "video.mp4";
    /**
     * 模板需要图片的个数
     */
    public int mPictureNeed = 0;
    /**
     * 需要视频的个数
     */
    public int mVideoNeed = 0;
    /**
     * 模板需要的文字个数
     */
    public int mTextNeed = 0;

    public boolean mIsDraft = true;

    {
        // Stamps each new instance with the current time in milliseconds; toInfo overwrites it
        // with the stored value.
        mCreateTime = System.currentTimeMillis();
    }

    /**
     * 模板的源视频路径
     *
     * @param path 模板的文件夹路径
     */
    public String getVideoPath(final String path) {
        // Joins the folder and mVideo with PathUtils.getFilePath, so only the bare file name is
        // ever stored.
        return PathUtils.getFilePath(path, mVideo);
    }

    /**
     * 模板的封面路径
     *
     * @param path 模板的文件夹路径
     */
    public String getCoverPath(final String path) {
        return PathUtils.getFilePath(path, mCover);
    }

    /**
     * Writes into and returns the given object, so callers can chain the call or add their own
     * keys beside these.
     */
    public JSONObject toJson(final JSONObject jsonObject) {
        try {
            jsonObject.put(KEY_VER, mVersion);
            jsonObject.put(KEY_NAME, mName);
            jsonObject.put(KEY_DESCRIPTION, mDescription);
            jsonObject.put(KEY_CREATION_TIME, mCreateTime);
            jsonObject.put(KEY_COVER, mCover);
            jsonObject.put(KEY_VIDEO, mVideo);
            jsonObject.put(KEY_PICTURE_NEED, mPictureNeed);
            jsonObject.put(KEY_TEXT_NEED, mTextNeed);
            jsonObject.put(KEY_DRAFT, mIsDraft);

            final JSONObject size = new JSONObject();
            size.put(KEY_SIZE_WIDTH, mWidth);
            size.put(KEY_SIZE_HEIGHT, mHeight);
            jsonObject.put(KEY_SIZE, size);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public void toInfo(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // Missing keys read as 0 or as an empty string. An absent ver gives version 0, and an
        // absent cover or video key replaces the default file name with an empty one.
        mVersion = jsonObject.optInt(KEY_VER);
        mName = jsonObject.optString(KEY_NAME);
        mDescription = jsonObject.optString(KEY_DESCRIPTION);
        mCreateTime = jsonObject.optLong(KEY_CREATION_TIME);
        mCover = jsonObject.optString(KEY_COVER);
        mVideo = jsonObject.optString(KEY_VIDEO);
        final JSONObject size = jsonObject.optJSONObject(KEY_SIZE);
        // Without a size object, mWidth and mHeight keep their values; with one, a missing width
        // or height becomes 0.
        if (size != null) {
            mWidth = size.optInt(KEY_SIZE_WIDTH);
            mHeight = size.optInt(KEY_SIZE_HEIGHT);
        }

    }

    private static final String KEY_DRAFT = "draft";
    private static final String KEY_SIZE = "size";
    private static final String KEY_SIZE_WIDTH = "width";
    private static final String KEY_SIZE_HEIGHT = "height";


    public int mWidth;
    public int mHeight;

    @Override
    public String toString() {
        return "TemplateBase{" +
                "mVersion=" + mVersion +
                ", mName='" + mName + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mCreateTime=" + mCreateTime +
                ", mCover='" + mCover + '\'' +
                ", mVideo='" + mVideo + '\'' +
                ", mPictureNeed=" + mPictureNeed +
                ", mTextNeed=" + mTextNeed +
                ", mIsDraft=" + mIsDraft +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                '}';
    }
}
