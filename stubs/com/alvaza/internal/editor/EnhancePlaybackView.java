/*
 * Wraps an EnhanceVideoEditor that beginBuild replaces with a fresh one. wireEditor then copies
 * this view's listener fields and its auto-repeat and extra-draw settings onto the new editor, so
 * they carry over from one build to the next. finishBuild marks the view built and posts
 * onPrepared on the main looper. onDraw paints only the background until then; after that, every
 * draw composes a new full-size bitmap from the editor's snapshot at the current position. play
 * starts a 40 ms tick that reports progress and redraws while the editor is playing. The
 * audio-focus, decoder-size, calc-square and z-order setters have empty bodies, and overlays are
 * stored but not drawn.
 */
package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native media engine's playback surface (a renderer, not rebuilt; see README).
 * It keeps the models the SDK applies, plays them on the stand-in editor's clock, reports
 * prepared, progress, seek and completion, and draws the image visuals of the current time.
 */
public class EnhancePlaybackView extends View implements PreviewSurface {

    /** Playback events; each view overrides the ones it uses. */
    public abstract static class PlaybackListener {
        public void onPrepared(EnhancePlaybackView view) {
        }

        public boolean onError(EnhancePlaybackView view, int what, int extra) {
            return false;
        }

        public void onCompletion(EnhancePlaybackView view) {
        }

        public void onProgress(EnhancePlaybackView view, int progress) {
        }

        public void onSeekComplete(EnhancePlaybackView view, int msec) {
        }
    }

    private static final int TICK_MS = 40;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EnhanceVideoEditor editor = new EnhanceVideoEditor();
    private final List<T> overlays = new ArrayList<>();
    private PlaybackListener playbackListener;
    private EnhanceVideoEditor.SeekCompleteListener seekCompleteListener;
    private EnhanceVideoEditor.OnEditorInfoListener infoListener;
    private EnhanceVideoEditor.OnStatusUpdatedListener statusListener;
    private EnhanceVideoEditor.OnExtraDrawListener extraDrawListener;
    private boolean extraDrawEnabled, built, autoRepeat;
    private int frameRate = 30, maximumWH = 640, layoutMode;
    private float aspectRatio = 16 / 9f;
    private int viewBackgroundColor = Color.BLACK;

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean transparent) {
        super(context, attrs);
        if (transparent) {
            viewBackgroundColor = Color.TRANSPARENT;
        }
        wireEditor();
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (editor.isPlaying()) {
                if (playbackListener != null) playbackListener.onProgress(EnhancePlaybackView.this, editor.getCurrentPosition());
                invalidate();
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** Starts a new model set; finishBuild ends it. */
    public void beginBuild() {
        editor.release();
        editor = new EnhanceVideoEditor();
        wireEditor();
    }

    /** Hands the editor's playback events to this view's listeners. */
    private void wireEditor() {
        editor.setAutoRepeat(autoRepeat);
        editor.setExtraDrawListener(extraDrawListener);
        editor.setExtraDrawEnabled(extraDrawEnabled);
        editor.setOnCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor e) {
                invalidate();
                if (playbackListener != null) playbackListener.onCompletion(EnhancePlaybackView.this);
            }
        });
        editor.setOnErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor e, int what, int extra) {
                return playbackListener != null && playbackListener.onError(EnhancePlaybackView.this, what, extra);
            }
        });
        editor.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
            @Override
            public boolean onInfo(EnhanceVideoEditor e, int what, int ext, Object extra) {
                return infoListener != null && infoListener.onInfo(e, what, ext, extra);
            }
        });
        editor.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor e, int msec) {
                invalidate();
                if (seekCompleteListener != null) seekCompleteListener.onSeekComplete(e, msec);
                if (playbackListener != null) playbackListener.onSeekComplete(EnhancePlaybackView.this, msec);
            }
        });
    }

    /** The models of this build are all applied: the surface is built and reports prepared. */
    public void finishBuild() {
        built = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playbackListener != null) playbackListener.onPrepared(EnhancePlaybackView.this);
            }
        });
    }

    public boolean isBuilt() {
        return built;
    }

    public void applyModel(M model) {
        if (model instanceof VisualM) {
            updateVisual((VisualM) model, false);
        } else if (model instanceof AudioObject) {
            editor.addAudioObject((AudioObject) model);
        }
        if (statusListener != null) statusListener.onStatusUpdated(model);
    }

    public void addAudio(AudioObject audio, boolean isMusic) {
        editor.addAudioObject(audio);
    }

    /** Shows the visual (added once; a visual already shown is redrawn). */
    public boolean updateVisual(VisualM visual, boolean noDarkness) {
        if (visual == null) {
            return false;
        }
        if (!editor.getVisuals().contains(visual)) {
            editor.addVisual(visual);
        }
        invalidate();
        return true;
    }

    /** Shows the visual in front of `before`, or on top when `before` is not shown. */
    public boolean insertVisual(VisualM visual, VisualM before, boolean noDarkness) {
        List<VisualM> visuals = editor.getVisuals();
        visuals.remove(visual);
        int at = before == null ? -1 : visuals.indexOf(before);
        visuals.add(at < 0 ? visuals.size() : at, visual);
        invalidate();
        return true;
    }

    /** Shows the visual under all others. */
    public void addBackgroundVisual(VisualM visual) {
        editor.getVisuals().remove(visual);
        editor.getVisuals().add(0, visual);
        invalidate();
    }

    public void removeVisual(VisualM visual) {
        editor.getVisuals().remove(visual);
        invalidate();
    }

    public boolean updateVisual(MGroup group, boolean noDarkness) {
        return updateVisual((VisualM) group, noDarkness);
    }

    public boolean updateVisuals(VisualM main, VisualM active, boolean withActive, boolean isDarkness) {
        boolean shown = updateVisual(main, isDarkness);
        return withActive ? updateVisual(active, isDarkness) && shown : shown;
    }

    public boolean addOverlayItem(T item, boolean isDarkness) {
        overlays.add(item);
        invalidate();
        return true;
    }

    /** Shows the item for the next frame only. */
    public boolean addOverlayItemOnce(T item, boolean isDarkness) {
        invalidate();
        return item != null;
    }

    public void applyCustomDraw(MGroup group, CustomDrawM draw, boolean a, boolean b) {
        updateVisual(group, false);
        updateVisual(draw, false);
    }

    public void play() {
        editor.start();
        handler.removeCallbacks(progress);
        handler.postDelayed(progress, TICK_MS);
    }

    public void pause() {
        editor.pause();
        handler.removeCallbacks(progress);
    }

    public void stop() {
        editor.stop();
        handler.removeCallbacks(progress);
        invalidate();
    }

    public void seekTo(int ms, int mode) {
        editor.seekTo(ms, mode);
    }

    public boolean isPlaying() {
        return editor.isPlaying();
    }

    public int getDuration() {
        return editor.getDuration();
    }

    public int getCurrentPosition() {
        return editor.getCurrentPosition();
    }

    public void setAutoRepeat(boolean autoRepeat) {
        this.autoRepeat = autoRepeat;
        editor.setAutoRepeat(autoRepeat);
    }

    public void setRequestAudioFocus(boolean request) {
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setPreviewFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getPreviewFrameRate() {
        return frameRate;
    }

    public void setSWDecoderSize(int area) {
    }

    public void setOnPlaybackListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    public void setOnSeekCompleteListener(EnhanceVideoEditor.SeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnEditorInfoListener listener) {
        infoListener = listener;
    }

    public void setMediaObjectStatusUpdatedListener(EnhanceVideoEditor.OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    public int registerCustomFilter(Object filter) {
        return EnhanceVideoEditor.registerCustomFilter(filter);
    }

    /** The picture size: the longer side is the maximum, the other follows the aspect ratio. */
    public int getVideoWidth() {
        return aspectRatio >= 1 ? maximumWH : Math.round(maximumWH * aspectRatio);
    }

    public int getVideoHeight() {
        return aspectRatio >= 1 ? Math.round(maximumWH / aspectRatio) : maximumWH;
    }

    public void setFixedAspectRatio(float aspectRatio) {
        if (aspectRatio > 0) {
            this.aspectRatio = aspectRatio;
        }
    }

    public void setMaximumWH(int maximumWH) {
        if (maximumWH > 0) {
            this.maximumWH = maximumWH;
        }
    }

    public void setCalcSquare(boolean calcSquare) {
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setViewBackgroundColor(int color) {
        viewBackgroundColor = color;
        invalidate();
    }

    public void setZOrderOnTop(boolean onTop) {
    }

    public void setZOrderMediaOverlay(boolean overlay) {
    }

    public void refresh() {
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    public void reset() {
        pause();
        editor.release();
        overlays.clear();
        built = false;
    }

    public void release() {
        reset();
    }

    @Override
    public void setExtraDrawListener(EnhanceVideoEditor.OnExtraDrawListener listener) {
        extraDrawListener = listener;
        editor.setExtraDrawListener(listener);
    }

    @Override
    public void setExtraDrawEnabled(boolean enabled) {
        extraDrawEnabled = enabled;
        editor.setExtraDrawEnabled(enabled);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(viewBackgroundColor);
        if (getWidth() > 0 && getHeight() > 0 && built) {
            Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            editor.snapshot(editor.getCurrentPosition(), frame, false);
            canvas.drawBitmap(frame, 0, 0, null);
            frame.recycle();
        }
    }
}
