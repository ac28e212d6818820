package com.animation.core;

import android.content.Context;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.ProgressPoint;
import com.do_.do_.byte_;
import com.do_.do_.if__2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the embedded animation player (a renderer, not served). It keeps the composition,
 * the fragment and the progress it is given; draw() asks the resource loader for the picture of
 * each image asset whose layer is on screen at that progress and draws it at the canvas origin.
 * It plays no layer animation (no transforms, masks or effects); groups of the editor's timeline
 * are drawn by the editor, not here.
 */
public class AEFragmentPlayer {
    private AEComposition composition;
    private AEFragmentInfoImpl info;
    private String imagesFolder;
    private boolean editMode;
    private boolean enabled = true;
    private boolean started;
    private float progress;
    private if__2 loader;
    private final List<ProgressPoint> progressPoints = new ArrayList<>();
    private final List<ProgressPoint> timePoints = new ArrayList<>();

    public AEFragmentPlayer(Context context) {
    }

    public void setComposition(AEComposition composition) {
        this.composition = composition;
    }

    public void setFragmentInfo(AEFragmentInfoImpl info) {
        this.info = info;
    }

    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setResourceLoader(if__2 loader) {
        this.loader = loader;
    }

    /**
     * @param progress 0..1 of the composition
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * @param time milliseconds
     */
    public void seekTo(float time) {
        if (composition != null && composition.getDuration() > 0) {
            progress = Math.max(0, Math.min(1, time / composition.getDuration()));
        }
    }

    public void start() {
        started = true;
    }

    /**
     * New points make cached resources stale.
     */
    public void updatePoints(List<ProgressPoint> progressPoints, List<ProgressPoint> timePoints, AEFragmentInfoImpl info) {
        this.progressPoints.clear();
        this.progressPoints.addAll(progressPoints);
        this.timePoints.clear();
        this.timePoints.addAll(timePoints);
        this.info = info;
        if (loader != null) {
            loader.This();
        }
    }

    public void draw(Canvas canvas) {
        if (!enabled || loader == null || composition == null || info == null) {
            return;
        }
        float time = progress * composition.getDuration() / 1000f;
        for (byte_ asset : composition.getAssets()) {
            AEFragmentInfo.LayerInfo layer = info.getLayerByRefId(asset.of());
            if (layer != null && (time < layer.getStartTime() || time > layer.getEndTime())) {
                continue;
            }
            if__2.do_<?> resource = loader.This(asset);
            Object content = resource == null ? null : resource.This();
            if (content instanceof BitmapEx) {
                canvas.drawBitmap((BitmapEx) content, 0, 0, null);
            }
        }
    }

    public void release() {
        if (loader != null) {
            loader.This();
        }
        loader = null;
        started = false;
    }
}
