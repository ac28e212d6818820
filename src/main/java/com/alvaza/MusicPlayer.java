/*
 * Single-clip audio player built on VirtualAudio. It keeps one Music clip, applies filter, speed,
 * volume and trim settings to that clip, and forwards transport calls such as start, pause, seekTo
 * and stop to VirtualAudio. Callers load a clip with setDataSource, adjust it, then drive
 * playback. Playback events from VirtualAudio pass through one adapter created in the constructor,
 * which reads the listener fields each time an event arrives. release() nulls the VirtualAudio
 * reference, so it must be the last call.
 */
package com.alvaza;

import android.content.Context;
import android.util.Log;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;
import com.alvaza.utils.internal.ConfigStore;

/**
 * 音频剪辑。使用VirtualAudio 实现。
 *
 * @see VirtualAudio
 */
public class MusicPlayer {

    /**
     * Created once in the constructor and set to null only by release(). Most methods use it
     * without a null check.
     */
    private VirtualAudio virtualAudio;
    /**
     * The clip currently loaded. It is replaced on each setDataSource() and cleared by reset() and
     * release(). Setters that touch it do nothing while it is null.
     */
    private Music music;

    /**
     * Read by the constructor's adapter on every callback, so a listener set at any time applies
     * to later events. A null field drops the event; for errors it falls back to the default
     * handling.
     */
    private OnProgressListener progressListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;

    public MusicPlayer(Context context) {
        // If the SDK is not initialized yet, the constructor retries with saved settings. A
        // failure is only logged, and construction still goes on to create the VirtualAudio.
        if (!AlvaZa.isInitialized()) {
            try {
                ConfigStore.initializeFromSaved(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("MusicPlayer", "MusicPlayer : AlvaZa  not be initialized....");
            }
        }
        virtualAudio = new VirtualAudio(context);
        virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerPrepared() {
                if (preparedListener != null) {
                    preparedListener.onPrepared(MusicPlayer.this);
                }
            }

            @Override
            public void onPlayerCompletion() {
                if (completionListener != null) {
                    completionListener.onCompletion(MusicPlayer.this);
                }
            }

            @Override
            public void onGetCurrentPosition(float seconds) {
                if (progressListener != null) {
                    progressListener.onProgress(MusicPlayer.this, seconds);
                }
            }

            @Override
            public boolean onPlayerError(int error, int subError, String graphicsOpenGL) {
                if (errorListener != null) {
                    return errorListener.onError(MusicPlayer.this, error, subError, graphicsOpenGL);
                }
                return super.onPlayerError(error, subError, graphicsOpenGL);
            }
        });
    }

    /**
     * 设置播放文件
     *
     * @param path   文件路径
     * @param factor 传给 {@link Music} 的参数，不大于0时不使用
     */
    public void setDataSource(String path, float factor) {
        // A factor of 0 or below uses the Music constructor without a factor.
        // setDataSource(String) passes 0.0F, so it always takes this branch.
        if (factor <= 0) {
            music = new Music(path);
        } else {
            music = new Music(path, factor);
        }
        // Clears whatever VirtualAudio held before adding the new clip. This calls
        // VirtualAudio.reset directly rather than this.reset(), so the music field keeps the clip
        // assigned just above.
        virtualAudio.reset();
        try {
            virtualAudio.addMusic(music);
        } catch (InvalidArgumentException e) {
            // Argument errors reach the error listener as what=-9, extra=0 and the exception
            // message. With no listener the error is dropped, and music still refers to the new
            // clip.
            if (errorListener != null) {
                errorListener.onError(this, -9, 0, e.getMessage());
            }
        }
    }

    public void setDataSource(String path) {
        setDataSource(path, 0.0F);
    }

    /**
     * 设置变声属性
     *
     * @param speedTempo 指定音乐源类型和预设置的音乐特效方案 具体值请参照 {@link MusicFilterType}。
     */
    public void setMusicFilter(MusicFilterType speedTempo) {
        // Uses a ratio of 0.5 and no reverb options.
        setMusicFilter(speedTempo, 0.5F);
    }

    /**
     * 设置变声属性
     *
     * @param speedTempo    指定音乐源类型和预设置的音乐特效方案 具体值请参照 {@link MusicFilterType}。
     * @param filterPracent 变声效果的比例
     */
    public void setMusicFilter(MusicFilterType speedTempo, float filterPracent) {
        setMusicFilter(speedTempo, filterPracent, null, null);
    }

    /**
     * 设置变声属性
     *
     * @param speedTempo    指定音乐源类型和预设置的音乐特效方案 具体值请参照 {@link MusicFilterType}。
     * @param filterPracent 变声效果的比例
     * @param option        混合音效开始过渡效果.
     * @param option2       混合音效结束过渡效果 具体可参照{@link MusicFilterType.MusicReverbOption}.
     */
    public void setMusicFilter(MusicFilterType speedTempo, float filterPracent, MusicFilterType.MusicReverbOption[] option, MusicFilterType.MusicReverbOption[] option2) {
        // Ignored when no clip is loaded or speedTempo is null.
        if (null != music) {
            if (null != speedTempo) {
                music.setMusicFilter(speedTempo, filterPracent, option, option2);
            }
        }
    }

    /**
     * 设置混音比例大小
     *
     * @param value 混音比例大小
     */
    public void setFactor(int value) {
        // Writes the same mix factor that setVolume writes, so whichever of the two is called last
        // wins.
        if (null != music) {
            music.setMixFactor(value);
        }
    }

    /**
     * 设置音频播放速度。
     *
     * @param speed 设置音频播放速度。
     */
    public void setSpeed(float speed) {
        // Like the other setters, the call is ignored when no clip is loaded.
        if (null != music) {
            music.setSpeed(speed);
        }
    }

    /**
     * 设置音频裁剪
     *
     * @param startOffset startOffset部分。可见范围的起始位置,单位为秒
     * @param endOffset   endOffset部分。可见范围的结束位置,单位为秒
     * @return 是否成功
     */
    public boolean setTimeRange(float startOffset, float endOffset) {
        // Returns false without effect when no clip is loaded. The offsets are passed on as given,
        // with no check that start comes before end.
        if (music != null) {
            music.setTimeRange(startOffset, endOffset);
            return true;
        }
        return false;
    }

    /**
     * 跳转至指定时间点
     *
     * @param pos 时间点，单位为秒
     */
    public void seekTo(float pos) {
        // Unlike the other transport methods, this one does nothing after release() rather than
        // using a null VirtualAudio.
        if (virtualAudio != null) {
            virtualAudio.seekTo(pos);
        }
    }

    /**
     * 设置音频播放音量
     *
     * @param value 取值范围：[0.0f，1.0f]<br>
     *              1.0f表示按原音频播放<br>
     *              0.0f表示静音
     * @return 是否成功
     */
    public boolean setVolume(float value) {
        if (music != null) {
            // Clamps to the range 0 to 1, then scales to a 0–100 int by truncation. For example,
            // 0.333 becomes 33, 1.7 becomes 100 and -0.2 becomes 0.
            value = Math.max(0.0f, Math.min(1.00f, value));
            music.setMixFactor((int) (100 * value));
            return true;
        }
        return false;
    }

    /**
     * 设置是否循环播放
     *
     * @param isRepeat 设置为true，则循环播放，否则只播放一次
     */
    public void setAutoRepeat(boolean isRepeat) {
        virtualAudio.setAutoRepeat(isRepeat);
    }

    /**
     * 开始视频和音频剪辑
     */
    public void start() {
        virtualAudio.start();
    }

    /**
     * 暂停视频和音频剪辑
     */
    public void pause() {
        virtualAudio.pause();
    }

    /**
     * 停止视频和音频剪辑
     */
    public void stop() {
        virtualAudio.stop();
    }

    /**
     * @return 返回当前视频或者音频剪辑的执行状态
     */
    public boolean isPlaying() {
        return virtualAudio.isPlaying();
    }

    /**
     * 获取MusicPlayer当前播放进度，单位：秒。
     *
     * @return 返回MusicPlayer 正在执行位置
     */
    public float getCurrentPosition() {
        return virtualAudio.getCurrentPosition();
    }

    /**
     * 获取音频长度
     *
     * @return 如果音频存在返回长度
     */
    public float getDuration() {
        return virtualAudio.getDuration();
    }

    /**
     * 重置播放器并清除当前音乐
     */
    public void reset() {
        // VirtualAudio stays usable after reset, unlike after release(). The clip setters do
        // nothing until setDataSource loads a new clip.
        virtualAudio.reset();
        if (null != music) {
            music = null;
        }
    }

    /**
     * 构建音频播放
     */
    public void build() {
        virtualAudio.build();
    }

    /**
     * 释放视频和音频剪辑的占用资源
     */
    public void release() {
        // A second call does nothing, because both references are already null by then.
        if (null != virtualAudio) {
            virtualAudio.cleanUp();
            virtualAudio = null;
        }
        if (null != music) {
            music = null;
        }
    }


    public void setOnInfoListener(final OnInfoListener infoListener) {
        // Installs the wrapper in VirtualAudio at once. A null listener makes onInfo return false.
        // This must be called before release().
        virtualAudio.setOnInfoListener(new PlayerControl.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra, Object other) {
                if (null != infoListener) {
                    return infoListener.onInfo(MusicPlayer.this, what, extra, other);
                }
                return false;
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }


    public interface OnInfoListener {
        /**
         * 音频的通知事件
         *
         * @param player    音频剪辑对象
         * @param what      音频通知事件的类型
         * @param extra     音频通知事件中，对象属性事件类型
         * @param describe:设置描述信息，具体值和对象有关
         * @return 返回事件响应结果
         */
        boolean onInfo(MusicPlayer player, int what, int extra, Object describe);
    }


    /**
     * 当音频处理完成时，调用的回调方法。
     */
    public interface OnPreparedListener {
        /**
         * 当音频处理完成时，调用的回调方法。
         *
         * @param player 音频剪辑对象
         */
        void onPrepared(MusicPlayer player);
    }


    public interface OnCompletionListener {
        void onCompletion(MusicPlayer player);
    }


    public interface OnErrorListener {
        /**
         * When the error comes from setDataSource, the last argument carries the exception
         * message. From playback it is the string VirtualAudio reported.
         */
        boolean onError(MusicPlayer player, int what, int extra, Object graphicsOpenGL);
    }


    public interface OnProgressListener {
        /**
         * 当进度播放
         *
         * @param player 音频组合对象
         */
        void onProgress(MusicPlayer player, float seconds);
    }
}
