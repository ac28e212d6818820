/*
 * Describes one animation fragment built from an AEComposition: its size, trim points, render
 * mode, image folder and layers. setLayers gives each layer of unknown type an editable or
 * non-editable type from its name and keeps the layers sorted. splitLayers must run afterwards to
 * fill the two lists that getEditableLayers, getNoneEditLayers and getLayerByRefId read. Frame
 * rate and duration are read live from the composition, while width and height are taken from its
 * bounds once, at construction; copy makes a new instance that shares the composition but holds
 * its own layer copies.
 */
package com.alvaza.models.internal;

import com.animation.core.AEComposition;
import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AEFragmentInfoImpl implements AEFragmentInfo {
    /**
     * Both keys are lowercased once so setLayers can match them against lowercased layer names
     * regardless of case.
     */
    private static final String replaceableKey = "Replaceable".toLowerCase();
    private static final String fromPicKey = "fromPic".toLowerCase();

    /**
     * Public and read or written directly by other code; copy() carries it over together with
     * imageSizeLimit.
     */
    public int index;
    /**
     * The longest side that the fragment's pictures are loaded at.
     */
    public int imageSizeLimit;
    private AEComposition composition;

    /**
     * The full, sorted layer list, holding the same layer objects as the list passed to setLayers
     * rather than copies.
     */
    private List<LayerInfo> layerInfos = new ArrayList<>();
    private int width, height;// 原始尺寸
    private float trimStart = 0f;
    private float trimEnd = 0f;
    private boolean useAllScene;
    private String imagesFolder;
    private int renderType = 0;// 0:means default, 1:means draw bitmap

    /**
     * Filled only by splitLayers from layerInfos, so it is empty until that runs and keeps its old
     * contents if setLayers runs again without another split.
     */
    private List<LayerInfoImpl> editableLayers = new ArrayList<>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<>();
    /**
     * Replaced wholesale by setAudioLayers, but handed out as the live list by getAudioLayerList,
     * so callers of that getter can change it.
     */
    private List<LayerInfoImpl> audioLayers = new ArrayList<>();

    /**
     * Used only by copy(), which fills in the other fields; it shares the source's composition and
     * rereads the size from its bounds.
     */
    private AEFragmentInfoImpl(AEFragmentInfoImpl cloneObject) {
        this.composition = cloneObject.composition;
        this.width = composition.getBounds().width();
        this.height = composition.getBounds().height();
    }

    public AEFragmentInfoImpl(AEComposition lottieComposition) {
        this.composition = lottieComposition;
        this.width = lottieComposition.getBounds().width();
        this.height = lottieComposition.getBounds().height();
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }

    public List<LayerInfoImpl> getEditableLayers() {
        // A new list, so callers can reorder or remove entries without touching the split, though
        // the layer objects themselves are shared.
        return new ArrayList<>(editableLayers);
    }

    public List<LayerInfoImpl> getNoneEditLayers() {
        return new ArrayList<>(noneEditLayers);
    }

    /**
     * The renderType argument only steers classification here and is not stored in the field; a
     * null or empty list leaves the fragment with no layers.
     */
    public void setLayers(List<LayerInfoImpl> layerInfos, int renderType) {
        this.layerInfos.clear();
        if (null != layerInfos && layerInfos.size() > 0) {
            for (LayerInfo layerInfo : layerInfos) {
                // Only layers of unknown type are classified; a type set earlier is kept as it is.
                if (layerInfo.getLayerType() == LayerType.UNKNOWN) {
                    String nameLower = layerInfo.getName().toLowerCase();
                    if (renderType >= 2) {
                        // Example with renderType 2: "Replaceable_01" lowercases to
                        // "replaceable_01", which starts with the key and becomes EDIT, as does
                        // any name containing "frompic"; every other name becomes NONE_EDIT.
                        if (nameLower.startsWith(replaceableKey) || nameLower.contains(fromPicKey)) {
                            layerInfo.setLayerType(LayerType.EDIT);
                        } else {
                            layerInfo.setLayerType(LayerType.NONE_EDIT);
                        }
                    } else {// 背景图类型的图层不可编辑
                        // For lower render types the rule is reversed: "Background_2" contains
                        // "background" and becomes NONE_EDIT, while every other name becomes EDIT.
                        if (nameLower.contains("background".toLowerCase()) || nameLower.contains("背景".toLowerCase())) {
                            layerInfo.setLayerType(LayerType.NONE_EDIT);
                        } else {
                            layerInfo.setLayerType(LayerType.EDIT);
                        }
                    }
                }
            }
            // Sorts the caller's own list in place by the layers' natural ordering before its
            // elements are taken over.
            Collections.sort(layerInfos);
            this.layerInfos.addAll(layerInfos);
        }
    }

    /**
     * Must follow setLayers; a layer whose type is neither EDIT nor NONE_EDIT ends up in neither
     * list.
     */
    public void splitLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        for (LayerInfo layerInfo : layerInfos) {
            if (layerInfo.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) layerInfo);
            } else if (layerInfo.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) layerInfo);
            }
        }
    }

    /**
     * The composition's sound layers.
     */
    public List<LayerInfoImpl> getAudioLayerList() {
        return audioLayers;
    }

    public void setAudioLayers(List<LayerInfoImpl> audioLayers) {
        this.audioLayers = new ArrayList<>(audioLayers);
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public void setRenderType(int renderType) {
        // Any value other than 0 or 1 is ignored and the previous mode stays.
        if (renderType == 0 || renderType == 1)
            this.renderType = renderType;
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    @Override
    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    @Override
    public float getFPS() {
        return composition.getFrameRate();
    }

    @Override
    public float getDuration() {
        // Divides the composition's duration by 1000 to give seconds, so 2500 becomes 2.5;
        // AEFragmentTimeLine computes its trim durations from this value.
        return composition.getDuration() / 1000f;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public AEFragmentInfo setUseAllScene(boolean useAllScene) {
        this.useAllScene = useAllScene;
        return this;
    }

    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> layers = new ArrayList<>();
        layers.addAll(layerInfos);
        return layers;
    }

    @Override
    public void setTrimStart(float trimStart) {
        this.trimStart = trimStart;
    }

    @Override
    public void setTrimEnd(float trimEnd) {
        this.trimEnd = trimEnd;
    }

    @Override
    public AEFragmentInfo copy() {
        // Layers are copied list by list, so an entry in the copy's editable or non-editable list
        // is a different object from the matching entry in its full layer list.
        AEFragmentInfoImpl info = new AEFragmentInfoImpl(this);
        info.trimStart = trimStart;
        info.trimEnd = trimEnd;
        info.useAllScene = useAllScene;
        info.imagesFolder = imagesFolder;
        info.renderType = renderType;
        info.index = index;
        info.imageSizeLimit = imageSizeLimit;
        for (LayerInfoImpl audioLayer : audioLayers) {
            info.audioLayers.add(audioLayer.duplicate());
        }

        if (null != layerInfos) {
            int size = layerInfos.size();
            if (size > 0)
                for (int i = 0; i < size; ++i) {
                    LayerInfo aeLayerInfo = layerInfos.get(i);
                    info.layerInfos.add(aeLayerInfo.copy());
                }
        }
        if (null != editableLayers) {
            int size = editableLayers.size();
            if (size > 0)
                for (int i = 0; i < size; ++i) {
                    LayerInfoImpl aeLayerInfo = editableLayers.get(i);
                    info.editableLayers.add(aeLayerInfo.duplicate());
                }
        }
        if (null != noneEditLayers) {
            int size = noneEditLayers.size();
            if (size > 0)
                for (int i = 0; i < size; ++i) {
                    LayerInfoImpl aeLayerInfo = noneEditLayers.get(i);
                    info.noneEditLayers.add(aeLayerInfo.duplicate());
                }
        }
        return info;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mLottieComposition=" + composition +
                ", mListLayerInfo=" + layerInfos +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + trimStart +
                ", nTrimEnd=" + trimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + useAllScene +
                '}';
    }

    public float getAspectRatio() {
        // The int sizes are cast to float before dividing, so 1080 by 1920 gives 0.5625 rather
        // than 0.
        return (float) width / height;
    }

    public AEComposition getComposition() {
        return composition;
    }

    // A match among the non-editable layers takes precedence over an editable one
    public LayerInfo getLayerByRefId(String refId) {
        // Returns null when neither split list has the id; both lists stay empty until splitLayers
        // runs.
        LayerInfo layerInfo = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo candidate = editableLayers.get(i);
            if (candidate.getRefId().equals(refId)) {
                layerInfo = candidate;
                break;
            }
        }

        size = noneEditLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo candidate = noneEditLayers.get(i);
            if (candidate.getRefId().equals(refId)) {
                layerInfo = candidate;
                break;
            }
        }
        return layerInfo;
    }
}
