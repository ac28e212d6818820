/*
 * Shows a preview of a VirtualImage. The constructor wraps the inherited playback view in an
 * ImageSceneBridge. The image must be bound with setBuildVirtualVideo before build(), which starts
 * a playback build and lets the image fill it. prepareView then flushes the models queued on the
 * bridge and finishes the build, after which the playback listener sets the preview aspect ratio
 * and reports prepared. Seeks, completion and errors from the playback view go back to the image
 * and to the client listener.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.bridge.ImageBridge;
import com.alvaza.utils.internal.bridge.ImageSceneBridge;

import java.util.Locale;

public final class VirtualImageView extends BaseVirtualView<ImageSceneBridge> {

    private VirtualImage virtualImage;
    private VirtualViewListener viewListener;

    public VirtualImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created after super(...) because it wraps the inherited playbackView.
        extVirtualView = new ImageSceneBridge(this, playbackView);

    }


    /**
     * 设置是否在不充满的情况下填充背景。
     */
    public void enableViewBGHolder(boolean enable) {
        enableViewBGHolder = enable;
    }


    /**
     * The same image is given to the bridge so that the scene models it produces are bound to it.
     */
    void setBuildVirtualVideo(VirtualImage virtualImage) {
        this.virtualImage = virtualImage;
        extVirtualView.setVirtualImage(virtualImage);
    }

    /**
     * Hands the models that the build queued on the bridge to the playback view, which then
     * reports prepared.
     */
    void prepareView() {
        extVirtualView.flushPending();
        playbackView.finishBuild();
    }

    /**
     * The shown time (s) has moved: caption views out of range leave edit mode.
     */
    void updatePosition(float time) {
        removeOutOfRangeViews(time);
    }

    /**
     * Build the image view from the bound virtual image.
     */
    public void build() {
        playbackView.beginBuild();

        try {
            // With no bound image, the playback build is begun but nothing fills it. A state error
            // from the image's build is logged and not rethrown.
            if (null != virtualImage) {
                virtualImage.build(this);
            }
        } catch (InvalidStateException e) {
            Log.e("AlvaZa(BaseVirtualView)", "build: " + e.getMessage());
        }
    }

    /**
     * 将桥接对象绑定到此视图及其播放视图
     */
    void bindBridge(ImageBridge imageBridge) {
        imageBridge.bind(this, playbackView);
    }

    boolean onPlayerErrorInternal(int what, int extra, String msg) {
        if (viewListener != null) {
            // Known codes pass through. Any other code becomes -101, with the original code as
            // extra. Without a listener, the error counts as unhandled.
            if (MediaUtils.isKnownResult(what)) {
                return viewListener.onError(what, extra, msg);
            } else {
                return viewListener.onError(-101, what, msg);
            }
        } else
            return false;
    }

    public void setOnPlaybackListener(VirtualViewListener listener) {
        // A null listener detaches the playback listener, but viewListener keeps its earlier
        // value.
        if (listener == null) {
            playbackView.setOnPlaybackListener(null);
        } else {
            viewListener = listener;
            playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
                @Override
                public void onPrepared(EnhancePlaybackView view) {

                    // In expanding mode, the ratio comes from the view's own size; otherwise it
                    // comes from the media size. For example, 1080x1920 gives 0.5625, and the +
                    // 0.0f forces float division.
                    if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                        if (previewLayout != null) {
                            previewLayout.setAspectRatio((playbackView.getWidth()) / (playbackView.getHeight() + 0.0f));
                        }
                    } else {
                        if (previewLayout != null) {
                            previewLayout.setAspectRatio((playbackView.getVideoWidth()) / (playbackView.getVideoHeight() + 0.0f));
                        }
                    }

                    if (viewListener != null) {
                        viewListener.onPrepared();
                    }
                }

                @Override
                public boolean onError(EnhancePlaybackView view, int what, int extra) {
                    return onPlayerErrorInternal(what, extra, null);
                }

                @Override
                public void onCompletion(EnhancePlaybackView view) {
                    
                    // At the end of playback, the image is refreshed instead of stopped.
                    if (virtualImage != null)
                        virtualImage.refresh();
                }

                @Override
                public void onSeekComplete(EnhancePlaybackView view, int msec) {
                    // The seek position arrives in ms, so 2500 becomes 2.5 s.
                    VirtualImageView.this.updatePosition(msec / 1000f);
                }
            });
        }
    }


    private void stopPlayback() {
        Log.i("AlvaZa(BaseVirtualView)", "stop");
        playbackView.stop();
        if (virtualImage != null)
            virtualImage.stop();
    }

    /**
     * @param miniTime 跳转时间
     */
    void seekTo(float miniTime) {
        // The flag value is passed to seekInternal, which ORs in 2 before the playback view
        // receives it.
        seekInternal(miniTime, 5);

    }

    private void seekInternal(float miniTime, int flags) {
        Log.d("AlvaZa(BaseVirtualView)", String.format(Locale.getDefault(), "seekTo:%.4f", miniTime));
        updatePosition(miniTime);
        // A negative time only updates the caption views and seeks nothing. Otherwise the time is
        // truncated to ms, so 1.2345 s becomes 1234.
        if (miniTime >= 0) {
            int miniMsec = (int) (miniTime * 1000);
            playbackView.seekTo(miniMsec, flags | 2);
            if (virtualImage != null) {
                virtualImage.refresh();
            }
        }
    }

    /**
     * 清理内部内容的
     */
    @Override
    public void cleanUp() {
        // Playback and the image are stopped before the base class cleans up. After that, both
        // references are dropped.
        stopPlayback();
        super.cleanUp();
        viewListener = null;
        virtualImage = null;
    }

    @Override
    public void reset() {
        super.reset();
        // With the image unbound, a later build() only begins an empty build until an image is
        // bound again.
        virtualImage = null;
    }

    /**
     * Only onPrepared must be implemented. By default, errors are reported as unhandled (false).
     */
    public static abstract class VirtualViewListener {
        public abstract void onPrepared();

        public boolean onError(int what, int extra, String msg) {
            return false;
        }
    }
}
