/*
 * Editing preview view that forwards playback commands to the inherited playbackView and turns its
 * callbacks into PlayerControl listener calls, converting milliseconds to seconds. build opens a
 * build on playbackView and lets the VirtualVideo fill this view. attachPlayback then flushes the
 * models queued on the VideoSceneBridge and finishes the build, after which the prepared callback
 * fires. Progress updates and seeks both go through setCurrentTime so that out-of-range caption
 * views leave edit mode. The VirtualVideo and the listeners are shared state that cleanUp and
 * reset clear.
 */
package com.alvaza;

import android.content.Context;
import android.util.AttributeSet;

import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.bridge.VideoBridge;
import com.alvaza.utils.internal.bridge.VideoSceneBridge;

import java.util.Locale;

/**
 * 用于视频编辑预览
 */
public final class VirtualVideoView extends BaseVirtualView<VideoSceneBridge> implements PlayerControl {
    /**
     * Set only by setOnPlaybackListener with a non-null listener and cleared by cleanUp; every
     * callback checks it for null.
     */
    private PlayerControl.PlayerListener playerListener;
    /**
     * Read by the callback that setupSeekListener installs; passing null to
     * setOnSeekCompleteListener detaches the callback but leaves this field as it was.
     */
    private OnSeekCompleteListener seekCompleteListener;
    /**
     * Null until setBuildVirtualVideo runs, and null again after cleanUp or reset; build, stop,
     * seeks and completion all skip it while it is null.
     */
    private VirtualVideo virtualVideo;

    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The editor-level seek callback is installed here. setOnSeekCompleteListener swaps the
        // field it forwards to and reinstalls this callback, while passing null detaches it.
        setupSeekListener();
        // Created after super returns, so the bridge receives the playbackView the base class set
        // up.
        extVirtualView = new VideoSceneBridge(this, playbackView);
        setRequestAudioFocus(true);
    }

    /**
     * 是否需要请求音频焦点。<br/>
     * 默认为true,申请.<br/>
     *
     * @param request true 申请，false不申请.
     */
    public void setRequestAudioFocus(boolean request) {
        playbackView.setRequestAudioFocus(request);
    }

    /**
     * 将传进来的时间(毫秒),按预览帧率重整为最接近的可显示的时间.<br />
     *
     * @param timestamp 输入的时间戳
     * @return 矫正后的时间戳
     */
    public int getCorrectTimeStamp(int timestamp) {
        // Rounds to the nearest frame and then converts back with integer division. Example at 30
        // fps: 1020 ms gives 30.6 + 0.5, truncated to frame 31, and 31000 / 30 gives 1033 ms.
        return (int) (timestamp * playbackView.getPreviewFrameRate() / 1000f + 0.5f) * 1000 / playbackView.getPreviewFrameRate();
    }

    public float getCorrectTimeStampS(float timestampS) {
        // Seconds are truncated to whole milliseconds first. Example: 1.0101 s becomes 1010 ms,
        // which rounds to 1000 ms at 30 fps, so the result is 1.0 s.
        int t = (int) (timestampS * 1000);
        return getCorrectTimeStamp(t) / 1000f;
    }

    /**
     * Set the VirtualVideo for build.
     *
     * @param virtualVideo VirtualVideo object.
     */
    void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
        // The bridge gets the same object so that models built through it belong to this video.
        extVirtualView.setVirtualVideo(this.virtualVideo);
    }

    /**
     * Hands the models that the build queued on the bridge to the playback view, which then
     * reports prepared.
     */
    void attachPlayback() {
        extVirtualView.flushPending();
        playbackView.finishBuild();
    }

    /**
     * The playback time (s) has moved: caption views out of range leave edit mode.
     */
    void setCurrentTime(float time) {
        removeOutOfRangeViews(time);
    }

    /**
     * 连接预览
     */
    @Override
    public void build() {
        // The build is opened before the VirtualVideo adds anything, so its content lands inside
        // this build. Without a VirtualVideo, the build is still opened with nothing added.
        playbackView.beginBuild();
        try {
            if (virtualVideo != null) {
                virtualVideo.build(this);
            }
        } catch (InvalidStateException e) {
            if (playerListener != null) {
                // An InvalidStateException is reported as error -11 with its message, but only
                // when a playback listener is set.
                playerListener.onPlayerError(-11, 0, e.getMessage());
            }
        }
    }

    void bindBridge(VideoBridge bridge) {
        bridge.bind(this, playbackView);
    }

    /**
     * 附加音频。
     */
    protected void attachAudio(AudioObject object, boolean isMusic) {
        playbackView.addAudio(object, isMusic);
    }

    /**
     * 设置预览帧率。
     * <p>获取当前帧率 使用{@link #getPreviewFrameRate()}
     *
     * @param fps Frames value.
     */
    @Override
    public void setPreviewFrameRate(int fps) {
        // Clamped to 0 through 30, so 60 becomes 30 and -5 becomes 0.
        playbackView.setFrameRate(Math.min(30, Math.max(0, fps)));
    }

    boolean onPlayerError(int what, int extra, String msg) {
        if (playerListener == null) {
            return false;
        }
        // Known codes pass through unchanged; unknown ones are reported as -101 with the original
        // code moved into extra. The method returns false when there is no listener.
        if (MediaUtils.isKnownResult(what)) {
            return playerListener.onPlayerError(what, extra, msg);
        } else {
            return playerListener.onPlayerError(-101, what, msg);
        }
    }

    @Override
    public void setOnPlaybackListener(PlayerListener l) {
        // Null only detaches the playback callback; the previous playerListener field is kept.
        if (l == null) {
            playbackView.setOnPlaybackListener(null);
        } else {
            playerListener = l;
            playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {

                @Override
                public void onPrepared(EnhancePlaybackView mp) {
                    // Expanding mode sizes the layout by the view's own width and height, and
                    // other modes use the video's size; for example, 1920x1080 gives 1.777.
                    if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                        if (null != previewLayout) {
                            previewLayout.setAspectRatio(playbackView.getWidth() / ((float) playbackView.getHeight()));
                        }
                    } else {
                        if (null != previewLayout) {
                            previewLayout.setAspectRatio(playbackView.getVideoWidth() / ((float) playbackView.getVideoHeight()));
                        }
                    }
                    if (playerListener != null) {
                        playerListener.onPlayerPrepared();
                    }
                }

                @Override
                public boolean onError(EnhancePlaybackView mp, int what, int extra) {
                    return onPlayerError(what, extra, null);
                }


                @Override
                public void onCompletion(EnhancePlaybackView mp) {
                    if (null != virtualVideo) {
                        // Playback is refreshed before the listener hears of the completion.
                        virtualVideo.refreshPlayback();
                    }
                    if (playerListener != null) {
                        playerListener.onPlayerCompletion();
                    }
                }

                @Override
                public void onProgress(EnhancePlaybackView mp, int progress) {
                    // Progress arrives in milliseconds and reaches the listener in seconds.
                    float position = progress / 1000F;
                    setCurrentTime(position);
                    if (playerListener != null) {
                        playerListener.onGetCurrentPosition(position);
                    }
                }
            });
        }
    }

    /**
     * Set the listener to be used when a seek operation completes.
     *
     * @param l listener we use to play.
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        if (l != null) {
            // A non-null listener reinstalls the editor callback, which reattaches it after an
            // earlier null call.
            seekCompleteListener = l;
            setupSeekListener();
        } else {
            playbackView.setOnSeekCompleteListener(null);
        }
    }

    /**
     * 自动循环播放
     *
     * @param autoRepeat true:循环播放,false:不循环
     * @see #setOnPlaybackListener(PlayerControl.PlayerListener)
     */
    public void setAutoRepeat(boolean autoRepeat) {
        Log.i("AlvaZa(VirtualVideoView)", "setAutoRepeat :" + autoRepeat);
        playbackView.setAutoRepeat(autoRepeat);
    }

    /**
     * Set the size of a software decoder.
     *
     * @param size Maximum values only for both the width and height of the software decoder.
     */
    @Deprecated
    public void setSWDecoderSize(int size) {
        playbackView.setSWDecoderSize(size);
    }

    @Override
    public void start() {
        Log.i("AlvaZa(VirtualVideoView)", "start ");
        playbackView.play();
    }

    @Override
    public void start(float fromTime) {
        // Starting from a given time seeks with flag 1, while the plain seekTo uses 5.
        seekTo(fromTime, 1);
        Log.i("AlvaZa(VirtualVideoView)", "start ");
        playbackView.play();
    }

    @Override
    public void pause() {
        Log.i("AlvaZa(VirtualVideoView)", "pause");
        playbackView.pause();
    }

    @Override
    public void stop() {
        Log.i("AlvaZa(VirtualVideoView)", "stop");
        playbackView.stop();
        if (virtualVideo != null) {
            // Stopping also releases the VirtualVideo's fragments.
            virtualVideo.releaseFragments();
        }
    }

    public int getVideoWidth() {
        // Returns the preview's width, not the source video's width.
        return getPreviewWidth();
    }

    public int getVideoHeight() {
        return getPreviewHeight();
    }

    @Override
    public float getDuration() {
        return playbackView.getDuration() / 1000F;
    }

    @Override
    public float getCurrentPosition() {
        return playbackView.getCurrentPosition() / 1000F;
    }

    @Override
    public void seekTo(float timeSecond) {
        seekTo(timeSecond, 5);
    }

    public void seekTo(float timeSecond, int seekFlag) {
        Log.d("AlvaZa(VirtualVideoView)", String.format(Locale.getDefault(), "seekTo:%.4f", timeSecond));
        // Caption views are updated even for a negative time, but the seek itself runs only for 0
        // or more; bit 2 is always added to the flag, and milliseconds are truncated.
        setCurrentTime(timeSecond);
        if (timeSecond >= 0) {
            playbackView.seekTo((int) (timeSecond * 1000), seekFlag | 2);
            if (virtualVideo != null) {
                virtualVideo.refreshPlayback();
            }
        }
    }

    @Override
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        // The base cleanup runs first, then the listener and the video are dropped;
        // seekCompleteListener stays set.
        playerListener = null;
        virtualVideo = null;
    }


    @Override
    public void reset() {
        super.reset();
        virtualVideo = null;
    }

    /**
     * 注册自定义filter
     *
     * @param cusFilter 自定义filter
     * @return 注册结果
     */
    @Override
    public int registerCustomFilter(VisualCustomFilter cusFilter) {
        // Registers the filter's internal form with this view's playback only, without the
        // CoreHelper registration and broadcast used by CustomFilterLoader.
        return playbackView.registerCustomFilter(cusFilter.getFilterInternl());
    }

    private void setupSeekListener() {
        playbackView.setOnSeekCompleteListener(new EnhanceVideoEditor.SeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor mp, int mSeekMSec) {
                if (seekCompleteListener != null) {
                    // The editor reports the seek position in milliseconds, and it is forwarded in
                    // seconds.
                    seekCompleteListener.onSeekComplete(mSeekMSec / 1000F);
                }
            }
        });
    }

    /**
     * @deprecated 不再生效
     */
    @Deprecated
    public boolean isReleasePlaybackOnPause() {
        // Always false, whatever the setter below was given.
        return false;
    }

    /**
     * @deprecated 不再生效
     */
    @Deprecated
    public void setReleasePlaybackOnPause(boolean releasePlaybackOnPause) {
    }
}
