/*
 * A plain holder filled by deserialization, where each field name is the JSON key it is read from,
 * so renaming one, such as text_need, stops it being filled. Keys missing from a reply leave
 * strings null and numbers 0.
 */
package com.lannovo.bean;

/**
 * One template of the template server's list (Gson names as the server sends them).
 */
public class DataBean {
    private String id;
    private String name;
    private String desc;
    private String cover;
    private String file;
    private String video;
    private long updatetime;
    /**
     * Width and height are floats, so fractional sizes from the server are kept.
     */
    private float width;
    private float height;
    private int text_need;
    private int picture_need;
    private int video_need;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getCover() {
        return cover;
    }

    public String getFile() {
        return file;
    }

    public String getVideo() {
        return video;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getText_need() {
        return text_need;
    }

    public int getPicture_need() {
        return picture_need;
    }

    public int getVideo_need() {
        return video_need;
    }
}
