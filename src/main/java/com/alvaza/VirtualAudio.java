/*
 * Mixes a set of audio tracks for preview playback and for export to a file, with per-track and
 * global filters and volume. Each added Music is converted once into an AudioObject, which goes
 * into the loop list when it is added as original material and into the music list otherwise,
 * while musicList keeps every Music in the order it was added. build() loads those AudioObject
 * instances into a player editor and forwards its events to the registered listeners. export()
 * copies the objects into a separate editor, and that editor also marks an export as running.
 * Setters update both the AudioObjects and their Music objects so the two views stay in step, and
 * reset() releases everything, including both editors.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.MusicFilterType.MusicReverbOption;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.internal.MusicReverbConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.internal.ConfigStore;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.ParamConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.alvaza.base.auth.AlvaZaAuth.exportEnable;
import static com.alvaza.base.auth.AlvaZaAuth.exportFailedMsg;
import static com.alvaza.models.MusicFilterType.MUSIC_FILTER_CUSTOM;
import static com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL;

public final class VirtualAudio implements PlayerControl {

    /**
     * AudioObjects of tracks added with originalLoop true. setOriginalMixFactor changes these and
     * nothing else.
     */
    private List<AudioObject> loopAudioObjects;

    /**
     * AudioObjects of all other tracks, which setMusicMixFactor and the path-based filter setter
     * change.
     */
    private List<AudioObject> musicAudioObjects;

    /**
     * Non-null only while an export is in flight, so export() uses it to reject a second export
     * with -2.
     */
    private EnhanceVideoEditor exportEditor;
    /**
     * Created by build(). Its absence is what makes the playback methods log "Please build
     * first.".
     */
    private EnhanceVideoEditor playerEditor;
    /**
     * Kept here so that each new player created by build() starts with the last value passed to
     * setAutoRepeat.
     */
    private boolean autoRepeat;

    private PlayerControl.PlayerListener playerListener;
    private PlayerControl.OnInfoListener infoListener;
    private PlayerControl.OnSeekCompleteListener seekListener;


    /**
     * Global filter state written by the all-tracks setMusicFilter and turned into filter params
     * for every track.
     */
    private MusicReverbConfig musicFilterState;
    /**
     * Every registered Music from both lists. Each entry holds its own AudioObject and original
     * flag.
     */
    private List<Music> musicList;
    /**
     * Main-looper handler that drives positionUpdater and has its callbacks removed on pause, stop
     * and reset.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * If initialization fails, the error is only logged and the object is still built; export()
     * later reports -10 while AlvaZa stays uninitialized.
     */
    public VirtualAudio(Context context) {
        if (!AlvaZa.isInitialized()) {
            try {
                ConfigStore.initializeFromSaved(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("VirtualAudio", "VirtualAudio : AlvaZa  not be initialized....");
            }
        }


        musicList = new ArrayList<>();
        loopAudioObjects = new ArrayList<>();
        musicAudioObjects = new ArrayList<>();
        this.musicFilterState = new MusicReverbConfig();
    }

    /**
     * Besides clearing all tracks and editors, drops the three listeners so no further callbacks
     * reach their former owner.
     */
    public void cleanUp() {
        reset();
        playerListener = null;
        infoListener = null;
        seekListener = null;
    }

    @Override
    public synchronized void reset() {
        // Synchronized so the lists and editors are not cleared while another synchronized reset
        // is in progress. Filter state goes back to its initial values as well.
        musicFilterState.reset();

        for (AudioObject audioObject : loopAudioObjects) {
            audioObject.release();
        }
        loopAudioObjects.clear();

        for (AudioObject audioObject : musicAudioObjects) {
            audioObject.release();
        }
        musicAudioObjects.clear();

        // Music objects stay usable after their AudioObject is released, but they are detached
        // from it and removed from this mixer.
        for (Music music : musicList) {
            music.setAudioObject(null);
        }
        musicList.clear();

        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (playerEditor != null) {
            // The updater is removed before the player is released, so a pending tick cannot query
            // a released editor. This only happens when a player exists.
            handler.removeCallbacks(positionUpdater);
            playerEditor.release();
            playerEditor = null;
        }
    }

    /**
     * 创建音乐
     */
    public Music createMusic(String musicPath) {
        return new Music(musicPath);
    }

    /**
     * 从music开始添加
     * 不裁剪
     *
     * @param musicPath
     */
    public Music addMusic(String musicPath) throws InvalidArgumentException {
        // Uses a 0..0 trim range, a mix factor of 100 and the normal filter.
        return addMusic(musicPath, 0, 0, 100);
    }

    /**
     * 从music开始添加
     * 不裁剪
     *
     * @param musicPath
     */
    public Music addMusic(String musicPath, boolean originalLoop) throws InvalidArgumentException {
        // Goes through the speed overload, so 0 and 0 become the timeline range, with speed 1 and
        // the normal filter.
        return addMusic(musicPath, 0, 0, 100, 1, MUSIC_FILTER_NORMAL, originalLoop);
    }

    /**
     * 从music开始添加
     * 裁剪music
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor) throws InvalidArgumentException {
        return addMusic(musicPath, startTime, endTime, mixFactor, MUSIC_FILTER_NORMAL);
    }

    /**
     * 从music开始添加
     * 裁剪music
     *
     * @param musicPath 音频路径
     * @param startTime 开始裁剪时间 ，单位：s
     * @param endTime   结束裁剪时间 ，单位：s
     * @param mixFactor 与原素材音频混音，[0-100]
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor, MusicFilterType filterType) throws InvalidArgumentException {
        // In this chain, startTime and endTime fill the source trim range (inTime/outTime), and
        // the timeline range is passed as 0..0 with speed 1.
        return addMusic(musicPath, startTime, endTime, 0, 0, mixFactor, 1f, filterType, 0f, false);
    }

    /**
     * 从music开始添加，并按照滤镜要求处理音频
     * 裁剪music
     *
     * @param musicPath 音频路径
     * @param startTime 开始裁剪时间 ，单位：s
     * @param endTime   结束裁剪时间 ，单位：s
     * @param mixFactor 与原素材音频混音，[0-100]
     * @param filterType 音乐滤镜类型 {@see MusicFilterType}
     * @param distance 音乐滤镜扭曲程度参数
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor,
                          MusicFilterType filterType, float distance) throws InvalidArgumentException {
        // Same mapping as the overload above, but the filter distance is passed through instead of
        // 0.
        return addMusic(musicPath, startTime, endTime, 0, 0, mixFactor, 1f, filterType, distance, false);
    }

    /**
     * 按时间线位置添加music
     *
     * @param startTime   音频开始时间
     * @param endTime     音频结束时间
     * @param mixFactor   与原素材音频混音，[0-100]
     * @param speed       音乐播放速率
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor, float speed,
                          boolean originalLoop) throws InvalidArgumentException {
        return addMusic(musicPath, startTime, endTime, mixFactor, speed, MUSIC_FILTER_NORMAL, originalLoop);
    }

    /**
     * 按时间线位置添加music
     *
     * @param startTime   音频开始时间
     * @param endTime     音频结束时间
     * @param mixFactor   与原素材音频混音，[0-100]
     * @param speed       音乐播放速率
     * @param filterType  音频滤镜类型
     */
    public Music addMusic(String musicPath, float startTime, float endTime, int mixFactor, float speed,
                          MusicFilterType filterType, boolean originalLoop) throws InvalidArgumentException {
        // Here, unlike the trimming overloads, startTime and endTime become the timeline range and
        // the source trim is 0..0.
        return addMusic(musicPath, 0, 0, startTime, endTime, mixFactor, speed, filterType, 0f, originalLoop);
    }


    /**
     * @param musicPath
     * @param inTime      素材开始时间
     * @param outTime     素材结束时间
     * @param startTime   音频开始时间
     * @param endTime     音频结束时间
     * @param mixFactor   与原素材音频混音，[0-100]
     * @param speed       音乐播放速率
     * @param originalLoop  是否作为原素材音频
     */
    public Music addMusic(String musicPath, float inTime, float outTime, float startTime, float endTime,
                          int mixFactor, float speed, boolean originalLoop) throws InvalidArgumentException {
        return addMusic(musicPath, inTime, outTime, startTime, endTime, mixFactor, speed, MUSIC_FILTER_NORMAL, 0f, originalLoop);
    }

    /**
     *
     * @param musicPath
     * @param inTime      素材开始时间
     * @param outTime     素材结束时间
     * @param startTime   音频开始时间
     * @param endTime     音频结束时间
     * @param mixFactor   与原素材音频混音，[0-100]
     * @param speed       音乐播放速率
     * @param filterType  音频滤镜类型
     * @param distance    音乐滤镜扭曲程度参数
     * @param originalLoop  是否作为原素材音频
     * @return Music实例对象
     */
    private Music addMusic(String musicPath, float inTime, float outTime,
                                 float startTime, float endTime, int mixFactor, float speed,
                                 MusicFilterType filterType, float distance, boolean originalLoop) throws InvalidArgumentException {
        // Every value is set on the Music before it is registered, because addMusicToLists builds
        // the AudioObject from the Music at that point.
        Music music = VirtualVideo.createMusic(musicPath);
        music.setTimeRange(inTime, outTime);
        music.setTimelineRange(startTime, endTime);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(filterType, distance);

        addMusic(music, originalLoop);
        return music;
    }

    /**
     * Adds the track as non-original music.
     */
    public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music, false);
    }

    /**
     * 返回添加粘贴音频的实例
     *
     * @param music        music
     * @param originalLoop originalLoop
     */
    public VirtualAudio addMusic(Music music, boolean originalLoop) throws InvalidArgumentException {

        // Shares the static helper with other callers, which pass their own lists and log tag.
        addMusicToLists(music, originalLoop, loopAudioObjects, musicAudioObjects, musicList, "VirtualAudio");

        return this;
    }

    /**
     * Registration rules: a null Music throws; a Music already in the list (by equals) is logged
     * and ignored without error; if the converter returns null for its timeline, nothing is added
     * and only an error is logged. On success, the AudioObject is stored on the Music, placed into
     * exactly one of the two object lists, and the Music records its original flag.
     */
    static void addMusicToLists(Music music, boolean originalLoop,
                                List<AudioObject> loopAudioObjs, List<AudioObject> musicAudioObjs,
                                List<Music> musicList1, String tag) throws InvalidArgumentException {
        if (null == music) {
            throw new InvalidArgumentException("Invalid Music object.");
        }
        if (musicList1.contains(music)) {
            Log.w(tag, "Duplicate add music,path:" + music.getMusicPath());
            return;
        }
        AudioObject audioObject = ParamConverter.toAudioObject(music);

        if (audioObject != null) {
            music.setAudioObject(audioObject);
            if (originalLoop) {
                loopAudioObjs.add(audioObject);
            } else {
                musicAudioObjs.add(audioObject);
            }
            music.original = originalLoop;
            musicList1.add(music);
        } else {
            Log.e(tag, "addMusic invalid timeline: " + music.getTimelineStart()
                    + "," + music.getTimelineEnd());
        }
    }

    /**
     * 设置音频滤镜{@see MusicFilterType}
     *
     * @param path
     * @param musicFilterType
     */
    public VirtualAudio setMusicFilter(String path, MusicFilterType musicFilterType) {
        // Passes distance 0 with no reverb options and no volume change.
        this.setMusicFilter(path, musicFilterType, 0f);
        return this;
    }

    public VirtualAudio setMusicFilter(String path, MusicFilterType musicFilterType, float distance) {
        return this.setMusicFilter(path, musicFilterType, distance, null, null);
    }


    public VirtualAudio setMusicFilter(String path, MusicFilterType musicFilterType, float distance,
                                       MusicReverbOption[] pulsatorOptions, MusicReverbOption[] roomOptions){
        return this.setMusicFilter(path, musicFilterType, distance, pulsatorOptions, roomOptions, 0f);
    }


    /**
     * 设置音频效果/滤镜
     *
     * @param path            默认所选路径
     * @param musicFilterType 特效类型，参考{@link MusicFilterType}
     * @param distance        特效扭曲距离
     * @param pulsatorOptions
     * @param roomOptions
     * @param  apulsatorDB 响度，即音量
     */
    public VirtualAudio setMusicFilter(String path, MusicFilterType musicFilterType, float distance,
                                       MusicReverbOption[] pulsatorOptions, MusicReverbOption[] roomOptions, float apulsatorDB) {
        // An empty or null path changes nothing. Matching is exact string equality against each
        // track's path, and every track with that path is updated.
        if (TextUtils.isEmpty(path)) {
            return this;
        }
        if (musicFilterType == null)
            musicFilterType = MUSIC_FILTER_NORMAL;

        // Custom params are built only for the custom type with a real distance. A NaN distance,
        // or any other type, sends only the apulsatorDB value to the converter.
        boolean customDistance = (musicFilterType == MUSIC_FILTER_CUSTOM && !Float.isNaN(distance));

        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject filterObj = musicAudioObjects.get(i);
            if (path.equals(filterObj.getPath())) {
                if (customDistance) {
                    filterObj.setFilter(musicFilterType.ordinal(),
                            ParamConverter.toFilterParams(distance, pulsatorOptions, roomOptions, apulsatorDB));
                } else {
                    filterObj.setFilter(musicFilterType.ordinal(), ParamConverter.toFilterParams(apulsatorDB));
                }
            }
        }
        // Original tracks with the same path get the same filter, so one source can be filtered
        // wherever it appears.
        for (int i = 0; i < loopAudioObjects.size(); i++) {
            AudioObject filterObj = loopAudioObjects.get(i);
            if (path.equals(filterObj.getPath())) {
                if (customDistance) {
                    filterObj.setFilter(musicFilterType.ordinal(),
                            ParamConverter.toFilterParams(distance, pulsatorOptions, roomOptions, apulsatorDB));
                } else {
                    filterObj.setFilter(musicFilterType.ordinal(), ParamConverter.toFilterParams(apulsatorDB));
                }
            }
        }

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (path.equals(music.getMusicPath())) {
                // The Music gets the type and distance but not the reverb options or apulsatorDB,
                // which only went to the AudioObjects.
                music.setMusicFilter(musicFilterType, distance);
            }
        }
        return this;
    }


    /**
     * 设置音乐滤镜,默认「无」滤镜
     * 调用时机：设置于{@link VirtualAudio#export(Context, String, AudioConfig, ExportListener)}之前及播放之前
     * 此方法会作用与所有的音轨。
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType) {
        this.setMusicFilter(musicFilterType, 0f);
        return this;
    }


    /**
     * 设置音乐滤镜
     * 调用时机：设置于{@link VirtualAudio#export(Context, String, AudioConfig, ExportListener)}之前及播放之前
     * 此方法会作用与所有的音轨。
     *
     * @param musicFilterType 特效类型，参考 ｛@see {@link MusicFilterType}
     * @param distance        distance,单位：距离量；范围[0f-1.0f]。 「音效」 此参数中值生效
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float distance) {

        // Passes no reverb options.
        return this.setMusicFilter(musicFilterType, distance, null, null);
    }

    /**
     *
     * 单独设置音乐滤镜，对音乐滤镜的单独设置，会覆盖之前整体设置的音乐效果。
     * 调用时机：设置于{@link VirtualAudio#export(Context, String, AudioConfig, ExportListener)}之前及播放之前
     * 此方法会作用与所有的音轨。
     *
     * @param musicFilterType 特效类型，参考 ｛@see {@link MusicFilterType}
     * @param distance        distance,单位：距离量；范围[0f-1.0f]。 「音效」 此参数中值生效
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float distance,
                                       MusicReverbOption[] pulsatorOptions, MusicReverbOption[] roomOptions) {

        // Passes no high-pass frequencies or attenuations.
        return this.setMusicFilter(musicFilterType,distance, pulsatorOptions, roomOptions, null, null);
    }

    /**
     *
     * 单独设置音乐滤镜，对音乐滤镜的单独设置，会覆盖之前整体设置的音乐效果。
     * 调用时机：设置于{@link VirtualAudio#export(Context, String, AudioConfig, ExportListener)}之前及播放之前
     * 此方法会作用与所有的音轨。
     *
     * @param musicFilterType 特效类型，参考 ｛@see {@link MusicFilterType}
     * @param distance        distance,单位：距离量；范围[0f-1.0f]。 「音效」 此参数中值生效
     */
    public VirtualAudio setMusicFilter(MusicFilterType musicFilterType, float distance,
                                       MusicReverbOption[] pulsatorOptions, MusicReverbOption[] roomOptions,
                                       int[] hpFrequencies, float[] hpAttenuations) {
        if (musicFilterType == null)
            musicFilterType = MUSIC_FILTER_NORMAL;

        // Only the type is always stored. For non-custom types, set() is skipped, so values from
        // an earlier custom call stay in the state and still go through toFilterParams.
        musicFilterState.setFilterType(musicFilterType);

        boolean customDistance = (musicFilterType == MUSIC_FILTER_CUSTOM);
        if (customDistance) {
            // Clamps to [0, 1]: for example, 1.5 becomes 1.0 and -0.2 becomes 0.0.
            distance = Math.min(1.0f, Math.max(0f, distance));
            musicFilterState.set(distance, pulsatorOptions, roomOptions, hpFrequencies, hpAttenuations);
        }

        // Unlike the path-based setter, this overwrites the filter on every track, including any
        // per-path filter set earlier.
        for (int i = 0; i < loopAudioObjects.size(); i++) {
            AudioObject filterObj = loopAudioObjects.get(i);
            filterObj.setFilter(musicFilterType.ordinal(), ParamConverter.toFilterParams(musicFilterState));
        }
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject filterObj = musicAudioObjects.get(i);
            filterObj.setFilter(musicFilterType.ordinal(), ParamConverter.toFilterParams(musicFilterState));
        }

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            // Keeps each Music in step with the state, using its mix, options, secondary options
            // and delay values.
            music.setMusicFilter(musicFilterType, musicFilterState.getMix(),
                    musicFilterState.getOptions(), musicFilterState.getSecondaryOptions());
            music.setApulsatorDB(musicFilterState.getDelay());
        }

        return this;
    }

    /**
     * 设置工程中，所有原素材音轨的音量
     *
     * @param percent
     */
    public void setOriginalMixFactor(int percent) {
        // Changes only tracks registered as original. The matching Music objects are updated too,
        // so their values match the AudioObjects.
        for (int i = 0; i < loopAudioObjects.size(); i++) {
            AudioObject filterObj = loopAudioObjects.get(i);
            filterObj.setMixFactor(percent);
        }

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music.original) {
                music.setMixFactor(percent);
            }
        }
    }


    /**
     * 设置工程中，指定原素材的音量，对音乐部分无效
     *
     * @param path
     * @param mixFactor
     */
    public void setOriginalMixFactor(String path, int mixFactor) {
        // An empty path changes nothing. Only original tracks with an exactly equal path are
        // touched, and music tracks with the same path keep their volume.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        for (int i = 0; i < loopAudioObjects.size(); i++) {
            AudioObject filterObj = loopAudioObjects.get(i);
            if (path.equals(filterObj.getPath())) {
                filterObj.setMixFactor(mixFactor);
            }
        }

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (!music.original)
                continue;
            if (path.equals(music.getMusicPath())) {
                music.setMixFactor(mixFactor);
            }
        }
    }


    /**
     * 设置除原素材音以外音乐的音量
     *
     * @param percent
     */
    public void setMusicMixFactor(int percent) {
        // Applies the same percent to every non-original track and to its Music.
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject filterObj = musicAudioObjects.get(i);

            filterObj.setMixFactor(percent);
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music.original)
                continue;
            music.setMixFactor(percent);
        }
    }


    /**
     * 获取预览的总长度
     *
     * @return 预览的总长度，时间单位：秒
     */
    @Override
    public float getDuration() {
        // The editor reports milliseconds, so 95000 ms becomes 95.0 s. The value is -1 before
        // build().
        if (playerEditor != null) {
            return playerEditor.getDuration() / 1000f;
        } else {
            return -1f;
        }
    }

    /**
     * 获取当前预览的位置
     *
     * @return 当前预览的位置，时间单位：秒
     */
    @Override
    public float getCurrentPosition() {
        // Same conversion as getDuration: 1500 ms becomes 1.5 s, and the value is -1 before
        // build().
        if (playerEditor != null) {
            return playerEditor.getCurrentPosition() / 1000f;
        } else {
            return -1f;
        }
    }

    /**
     * 判断是否正在播放
     *
     * @return 如果播放器正在播放返回true
     */
    @Override
    public boolean isPlaying() {
        return (playerEditor != null && playerEditor.isPlaying());
    }

    /**
     * 设置播放器是否自动重放
     *
     * @param auto 播放器是否自动重放
     */
    public void setAutoRepeat(boolean auto) {
        // The field is kept too, so a later build() applies the same value.
        autoRepeat = auto;
        if (playerEditor != null) {
            playerEditor.setAutoRepeat(auto);
        }
    }


    /**
     * 设置播放器监听
     *
     * @param listener
     */
    @Override
    public void setOnPlaybackListener(PlayerControl.PlayerListener listener) {
        playerListener = listener;
    }


    /**
     * 设置播放器跳转监听
     *
     * @param listener 设置音频seek 结束监听
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekListener = listener;
    }

    /**
     * 音频播放过程的回调接口
     * @param listener
     */
    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * 构建播放器
     */
    @Override
    public void build() {
        // Rebuilding replaces any previous player. Tracks added since the last build only reach
        // playback through this method.
        if (playerEditor != null) {
            playerEditor.release();
        }
        playerEditor = new EnhanceVideoEditor();
        playerEditor.setOnPreparedListener(new EnhanceVideoEditor.OnPreparedListener() {
            @Override
            public void onPrepared(EnhanceVideoEditor editor) {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            }
        });
        playerEditor.setOnErrorListener(new EnhanceVideoEditor.OnErrorListener() {
            @Override
            public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
                if (playerListener != null) {
                    return playerListener.onPlayerError(what, extra);
                }
                return false;
            }
        });
        playerEditor.setOnCompletionListener(new EnhanceVideoEditor.OnCompletionListener() {
            @Override
            public void onCompletion(EnhanceVideoEditor editor) {
                if (playerListener != null) {
                    playerListener.onPlayerCompletion();
                }
            }
        });
        playerEditor.setOnInfoListener(new EnhanceVideoEditor.OnInfoListener() {
            @Override
            public boolean onInfo(EnhanceVideoEditor editor, int what, int ext, Object extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, ext, extra);
                }

                return false;
            }
        });
        playerEditor.setOnSeekCompleteListener(new EnhanceVideoEditor.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(EnhanceVideoEditor editor, int msec) {
                if (seekListener != null) {
                    seekListener.onSeekComplete(msec / 1000f);
                }

            }
        });

        // Original tracks are added before music tracks. The same AudioObject instances are shared
        // with this mixer, so later filter and volume setters act on them directly.
        for (AudioObject lbo : loopAudioObjects) {
            playerEditor.addAudioObject(lbo);
        }
        for (AudioObject mao : musicAudioObjects) {
            playerEditor.addAudioObject(mao);
        }
        playerEditor.setAutoRepeat(autoRepeat);
        // Preparation is reported through onPlayerPrepared.
        playerEditor.prepare();
    }

    /**
     * 开始播放器，可以是从头位置播放
     */
    @Override
    public void start() {
        if (playerEditor != null) {
            playerEditor.start();
            // Starts the position updater, which keeps reposting itself while playback continues.
            this.handler.post(positionUpdater);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    /**
     * 指定位置开始播放器
     *
     * @param seekTime seekTime 开始时间 单位:秒
     */
    @Override
    public void start(float seekTime) {
        // Seeks before starting, so playback begins at seekTime.
        seekTo(seekTime);
        this.start();
    }

    // 播放时约每16ms回调一次当前位置
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (playerListener != null) {
                playerListener.onGetCurrentPosition(getCurrentPosition());
                if (isPlaying()) {
                    handler.postDelayed(this, 16);
                }
            }
        }
    };

    /**
     * 暂停播放器
     */
    @Override
    public void pause() {
        if (playerEditor != null) {
            playerEditor.pause();
            // Removing the pending tick stops position callbacks while paused. start() posts a
            // fresh one.
            handler.removeCallbacks(positionUpdater);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }


    /**
     * 停止播放器
     */
    @Override
    public void stop() {
        if (playerEditor != null) {
            playerEditor.stop();
            handler.removeCallbacks(positionUpdater);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    /**
     * @param seekTime 跳转到指定的时间播放
     */
    @Override
    public void seekTo(float seekTime) {
        if (playerEditor != null) {
            // Seconds become truncated milliseconds, so 2.5 s becomes 2500.
            playerEditor.seekTo((int) (seekTime * 1000f), 4);
        } else {
            Log.e("VirtualAudio", "Please build first.");
        }
    }

    /**
     * Preconditions: AlvaZa must be initialized, otherwise the callback gets -10 and nothing is
     * exported. An empty path throws IllegalArgumentException. audioConfig must be non-null
     * because it is dereferenced unchecked. The parent directory is created if missing, and the
     * mkdirs result is not checked.
     */
    public VirtualAudio export(Context context, String path, AudioConfig audioConfig, ExportListener callback) {
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (callback != null) {
                callback.onExportEnd(-10, 0, "AlvaZa not be initialized");
            }
            return this;
        }

        if (TextUtils.isEmpty(path))
            throw new IllegalArgumentException("Export file path is null.");
        // The directory is created before the busy check, so it may be created even for an export
        // that is then rejected with -2.
        File outputFile = new File(path);
        File file = outputFile.getParentFile();
        if (file != null && !file.exists())
            file.mkdirs();

        if (exportEditor != null) {
            Log.e("VirtualAudio", "Exporting.");
            if (callback != null) {
                callback.onExportEnd(-2, 0, "Exporting");
            }
            return this;
        }
        // Assigning the editor here marks the export as running until releaseExportEditor clears
        // it.
        exportEditor = new EnhanceVideoEditor();
        AlvaZaAuth.checkExport();
        // The export works on copies, so the playing editor and later setter calls do not share
        // objects with the running export.
        for (AudioObject lbo : loopAudioObjects) {
            exportEditor.addAudioObject(lbo.copy());
        }
        for (AudioObject mao : musicAudioObjects) {
            exportEditor.addAudioObject(mao.copy());
        }

        int status = exportEditor.export(path, null, null
                , audioConfig.getAudioConfiguration(), false, new EnhanceVideoEditor.ExportCallback() {

                    // Per export. Once set, later progress events are ignored, so cancelExport is
                    // requested only once.
                    private boolean exportCancelled;
                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        if (callback !=null)callback.onExportStart();
                    }

                    @Override
                    public void onExportProgress(EnhanceVideoEditor editor, int complete, int max) {
                        if (exportCancelled){
                            return;
                        }
                        // A false return from onExporting cancels the export. So does a failed
                        // exportEnable() check.
                        if (callback != null && !callback.onExporting(complete,max)) {
                            exportCancelled = true;
                            exportEditor.cancelExport();
                        }
                        if (!exportEnable()){
                            exportCancelled = true;
                            exportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportEnd(EnhanceVideoEditor editor, int errno) {
                        // Releasing first clears the busy flag, so the client's onExportEnd
                        // callback can start a new export.
                        releaseExportEditor();

                        if (exportEnable()){
                            if (callback != null) {
                                // Known codes are passed through unchanged. Any other code e is
                                // reported as -101 with e as the extra value.
                                if (MediaUtils.isKnownResult(errno)){
                                    callback.onExportEnd(errno, 0, null);
                                }else{
                                    callback.onExportEnd(-101, errno, null);
                                }
                            }
                        }else {
                            Log.e("VirtualAudio", "onSavePost: " + exportFailedMsg());
                            if (callback != null){
                                // When exportEnable() fails, -401 with the auth failure message
                                // replaces the editor's result.
                                callback.onExportEnd(-401,0,exportFailedMsg());
                            }
                        }
                    }
                });

        // A synchronous failure never reaches the export callback, so the editor is released here
        // and the code is mapped the same way as in onExportEnd.
        if (status < VirtualVideo.RESULT_SUCCESS) {
            releaseExportEditor();
            if (callback != null){
                if (MediaUtils.isKnownResult(status)){
                    callback.onExportEnd(status, 0, null);
                }else{
                    callback.onExportEnd(-101, status, null);
                }
            }
        }
        return this;
    }

    /**
     * Stops and releases the editor, then clears the field so a new export is accepted.
     */
    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.stopExport();
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * 取消导出功能
     */
    public VirtualAudio cancelExport() {
        // Does nothing when no export is running.
        if (exportEditor != null)
            exportEditor.cancelExport();
        return this;
    }



    /**
     * 音频时长
     * <br/>
     *
     * @param mediamaSource
     * @return the duration
     */
    public static float getMediaInfo(String mediamaSource,AudioConfig audioConfig) {
        // A fresh VideoConfig collects the probed stream parameters. The finally block copies
        // channels, sample rate and bitrate into audioConfig even if the probe throws.
        VideoConfig videoConfig = new VideoConfig();
        try {
            return MediaUtils.getMediaInfo(mediamaSource, videoConfig, true);
        }finally {
            if (audioConfig != null){
                audioConfig.setAudioEncodingParameters(videoConfig.getAudioNumChannels(),
                        videoConfig.getAudioSampleRate(), videoConfig.getAudioBitrate());
            }
        }
    }

    /**
     * 音频波形获取
     *
     * @param path   音频路径
     * @param start        截取音频起始时间 ，单位：秒
     * @param end          截取音频结束时间，单位：秒
     * @param density      取样密度
     * @return 音频波形信息
     */
    public static AudioWavePointInfo getWavePointInfo(String path, float start, float end, int density) {
        // Seconds become truncated milliseconds, so start 1.25 s becomes 1250.
        return EnhanceVideoEditor.getWavePointInfo(path, (int) (start * 1000f), (int) (end * 1000f), density);
    }


    public void getCadenceTime(CadenceTimeCallback cb) {
        // Uses 0.5 as the default minimum interval.
        getCadenceTime(0.5f, cb);
    }

    /**
     * 获取当前所有音乐的节奏点信息
     * <p>
     * 此方法分析音乐对象，生成节奏点时间数组，数组为升序排列。
     *
     * @param minInterval sensibility 灵敏度
     */
    public void getCadenceTime(float minInterval, CadenceTimeCallback cb) {
        // Detects beats over every registered Music, both original and music tracks.
        collectCadenceTimes(musicList, minInterval, cb);
    }

    /**
     * Runs the beat detection on a pool thread and delivers the results in onEnd. The list is
     * copied first, so a reset or addMusic meanwhile does not change it. cb must be non-null.
     */
    static void collectCadenceTimes(final List<Music> musicList,
                                    final float interval,
                                    final CadenceTimeCallback cb) {
        final List<Music> musics = new ArrayList<>(musicList);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            final List<Float> cadenceTimes = new ArrayList<Float>();

            @Override
            public void onBackground() {
                // Music objects without an AudioObject are skipped. Each beat time is divided by
                // the track speed and shifted by its timeline start, both in ms. For example, a
                // beat at 3000 at speed 2 gives 1500, and with a timeline start of 10000 that
                // gives 11.5 s.
                for (Music music : musics) {
                    AudioObject audioObject = music.getAudio();
                    if (null != audioObject) {
                        int[] times = audioObject.detectBeats(interval);
                        if (null != times) {
                            int bpt;
                            for (int t : times) {
                                bpt = (int) (t / audioObject.getSpeed());
                                cadenceTimes.add((bpt + audioObject.getTimelineStart()) / 1000f);
                            }
                        }
                    }
                }
                // Beats from all tracks are merged into one ascending list.
                Collections.sort(cadenceTimes);
            }

            @Override
            public void onEnd() {

                // The list filled during onBackground is handed to the callback as is.
                cb.onGetCadenceTime(cadenceTimes);
            }
        });

    }

    /**
     * Receives the merged, ascending beat times in seconds.
     */
    public interface CadenceTimeCallback {
        void onGetCadenceTime(List<Float> times);
    }
}
