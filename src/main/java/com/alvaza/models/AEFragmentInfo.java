/*
 * Declares what is exposed about an animation template fragment: its frame size, rate, duration
 * and trim, its layers that can hold media, and copies of it. FlexibleTimeParam is the only
 * concrete type here, a value set once in its constructor.
 */
package com.alvaza.models;

import java.util.List;

/** An animation (AE) template fragment: its size, rate, duration, trim and editable layers. */
public interface AEFragmentInfo {
    enum LayerType {
        EDIT, NONE_EDIT, UNKNOWN
    }

    interface TimeLine {
        float getStartTime();

        float getEndTime();
    }

    /**
     * An empty marker with no methods, so any object of an implementing class can be passed to
     * setCallBack.
     */
    interface LayerCallBack {
    }

    /** Which ends of a fragment keep their time when the fragment is stretched. */
    class FlexibleTimeParam {
        /**
         * Final fields, so a FlexibleTimeParam never changes after construction.
         */
        private final float fixedStart, fixedEnd;
        private final boolean fixedStartVisibility;

        public FlexibleTimeParam(float fixedStart, float fixedEnd, boolean fixedStartVisibility) {
            this.fixedStart = fixedStart;
            this.fixedEnd = fixedEnd;
            this.fixedStartVisibility = fixedStartVisibility;
        }

        public float getFixedStart() {
            return fixedStart;
        }

        public float getFixedEnd() {
            return fixedEnd;
        }

        public boolean isFixedStartVisibility() {
            return fixedStartVisibility;
        }
    }

    interface LayerInfo {
        LayerInfo copy();

        LayerInfo setLayerType(LayerType layerType);

        LayerType getLayerType();

        List<TimeLine> getTimeLine();

        MediaObject getMediaObject();

        void setMediaObject(MediaObject mediaObject);

        String getName();

        String getPath();

        void setPath(String path);

        String getRefId();

        float getAspectRatio();

        float getStartTime();

        float getEndTime();

        void setCallBack(LayerCallBack callBack);
    }

    AEFragmentInfo copy();

    AEFragmentInfo setUseAllScene(boolean useAllScene);

    boolean isUseAllScene();

    List<LayerInfo> getLayers();

    String getVersion();

    float getDuration();

    float getFPS();

    float getTrimStart();

    void setTrimStart(float trimStart);

    float getTrimEnd();

    void setTrimEnd(float trimEnd);

    int getWidth();

    int getHeight();

    void setImagesFolder(String imagesFolder);

    void setRenderType(int renderType);
}
