/*
 * Describes one template for display and reports whether its files are on the device, with fields
 * filled from a network DataBean, from a locally parsed TemplateBase, or through setters. isExists
 * fills localPath when it is empty and may move it one folder down, and getCover and getVideo
 * resolve relative names against localPath. So isExists or setBaseInfo should run before those
 * getters when a local path is wanted. Instances travel between Android components as a
 * Parcelable, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.lannovo.uisdk.bean.template;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lannovo.bean.DataBean;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class TemplateShowInfo implements Parcelable {
    private long createTime;
    private String id;
    private String name;
    private String description;
    private String file;
    private String cover;
    private String video;
    /**
     * Folder that relative cover and video names are joined to; null until setLocalPath,
     * setBaseInfo or isExists fills it.
     */
    private String localPath;
    /**
     * Width and height are only read as a ratio by getAsp, so any unit works as long as both use
     * the same one.
     */
    private float width;
    private float height;
    /**
     * Counts of text, picture and video slots the template needs; getInfo and the upload form read
     * them.
     */
    private int textNeed;
    private int pictureNeed;
    private int videoNeed;
    private boolean isLocal;
    private float duration;

    /**
     * Copies the server fields only; localPath, isLocal and duration keep their defaults of null,
     * false and 0, and createTime takes the bean's update time.
     */
    public TemplateShowInfo(DataBean info) {
        this.id = info.getId();
        this.name = info.getName();
        this.description = info.getDesc();
        this.cover = info.getCover();
        this.file = info.getFile();
        this.video = info.getVideo();
        this.createTime = info.getUpdatetime();
        this.width = info.getWidth();
        this.height = info.getHeight();
        this.textNeed = info.getText_need();
        this.pictureNeed = info.getPicture_need();
        this.videoNeed = info.getVideo_need();
    }

    /**
     * A missing or non-positive size gives 1.0 instead of dividing by zero; 1080 by 1920 gives
     * 0.5625.
     */
    public float getAsp() {
        if (width <= 0 || height <= 0) return 1.0f;
        return width / height;
    }

    /**
     * With duration 0 the text starts with a space, so pictureNeed 2 alone gives " Picture:2".
     * Locale.CHINA keeps a dot as the decimal mark.
     */
    public String getInfo() {
        StringBuilder builder = new StringBuilder();
        if (duration > 0) {
            builder.append("Duration:");
            builder.append(String.format(Locale.CHINA, "%.1f", duration));
            builder.append("s");
        }
        // Only when all three counts are positive are pictures and videos merged: duration 12.34,
        // text 2, picture 3, video 1 gives "Duration:12.3s Media:4 Text:2".
        if (textNeed > 0 && pictureNeed > 0 && videoNeed > 0) {
            builder.append(" Media:");
            builder.append(pictureNeed + videoNeed);
        } else {
            if (pictureNeed > 0) {
                builder.append(" Picture:");
                builder.append(pictureNeed);
            }
            if (videoNeed > 0) {
                builder.append(" Video:");
                builder.append(videoNeed);
            }
        }
        if (textNeed > 0) {
            builder.append(" Text:");
            builder.append(textNeed);
        }
        return builder.toString();
    }

    /**
     * True when config.json sits directly in localPath, or in the first subfolder listed, whose
     * path then replaces localPath.
     */
    public boolean isExists() {
        if (TextUtils.isEmpty(localPath)) {
            // An empty localPath is built from the file field, so the download folder for this
            // template is checked.
            localPath = PathUtils.getDownTemplate(file);
        }

        File src = new File(localPath);
        File cfg = new File(src, "config.json");
        if (FileUtils.isExist(cfg)) {
            return true;
        }
        // listFiles gives null when the folder is missing or unreadable, and that case falls
        // through to false.
        File[] files = src.listFiles();
        if (files != null && files.length > 0) {
            // The loop ends at the first subfolder it meets, whether or not that subfolder holds
            // config.json; plain files are skipped.
            for (File f : files) {
                if (f.isDirectory()) {
                    cfg = new File(f, "config.json");
                    if (FileUtils.isExist(cfg)) {
                        // Moving localPath here makes getCover and getVideo resolve names inside
                        // the subfolder that holds the config.
                        localPath = PathUtils.getFilePath(f);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * A null base leaves every field as it was, localPath included. id, file, width and height are
     * never taken from the base.
     */
    public void setBaseInfo(String src, TemplateBase base) {
        if (base != null) {
            localPath = src;
            name = base.mName;
            description = base.mDescription;
            cover = base.mCover;
            video = base.mVideo;
            pictureNeed = base.mPictureNeed;
            videoNeed = base.mVideoNeed;
            textNeed = base.mTextNeed;
            createTime = base.mCreateTime;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    /**
     * Empty names and names containing "http" in any case are returned as they are; any other name
     * is joined to localPath.
     */
    public String getCover() {
        if (TextUtils.isEmpty(cover)) return cover;
        if (cover.toLowerCase().contains("http")) return cover;
        return PathUtils.getFilePath(localPath, cover);
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Same rule as getCover: remote or empty names unchanged, others joined to localPath.
     */
    public String getVideo() {
        if (TextUtils.isEmpty(video)) return video;
        if (video.toLowerCase().contains("http")) return video;
        return PathUtils.getFilePath(localPath, video);
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setTextNeed(int textNeed) {
        this.textNeed = textNeed;
    }

    public int getTextNeed() {
        return textNeed;
    }

    public void setPictureNeed(int pictureNeed) {
        this.pictureNeed = pictureNeed;
    }

    public int getPictureNeed() {
        return pictureNeed;
    }

    public void setVideoNeed(int videoNeed) {
        this.videoNeed = videoNeed;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fifteen values in a fixed order; the Parcel constructor reads them back in exactly this
     * order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.createTime);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.file);
        dest.writeString(this.cover);
        dest.writeString(this.video);
        dest.writeString(this.localPath);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeInt(this.textNeed);
        dest.writeInt(this.pictureNeed);
        dest.writeInt(this.videoNeed);
        // Written as one byte, 1 for true, because it is read back with readByte, where any
        // nonzero value means true.
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.duration);
    }

    public TemplateShowInfo() {
    }

    protected TemplateShowInfo(Parcel in) {
        this.createTime = in.readLong();
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.file = in.readString();
        this.cover = in.readString();
        this.video = in.readString();
        this.localPath = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.textNeed = in.readInt();
        this.pictureNeed = in.readInt();
        this.videoNeed = in.readInt();
        this.isLocal = in.readByte() != 0;
        this.duration = in.readFloat();
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel source) {
            return new TemplateShowInfo(source);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };
}
