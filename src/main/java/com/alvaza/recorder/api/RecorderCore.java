package com.alvaza.recorder.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.alvaza.Music;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderManager;

import java.util.List;

/**
 * Recorder
 */
public final class RecorderCore {

    /**
     * SDK 初始化
     *
     * @param context     Context
     * @param viewKey     视频商 Key
     * @param cameraKey   相机设置 Key
     * @param dynamicPath 需要动态下载的资源放置路径
     */
    public static boolean initialize(Context context,
                                     String viewKey, String cameraKey,
                                     String dynamicPath) {
        // The short form passes no split key and disables 64-bit support.
        return initialize(context, viewKey, null, cameraKey, dynamicPath, false);
    }

    public static boolean initialize(Context context,
                                     String viewKey, String splitKey, String cameraKey,
                                     String dynamicPath,boolean support64) {
        // The argument order differs from this method's own: the dynamic path is passed before the
        // camera key.
        return RecorderManager.getInstance().initialize(context, viewKey, splitKey, dynamicPath, cameraKey,support64);
    }

    /**
     * 开启Debug模式
     */
    public static void setDebugable(boolean debug) {
        RecorderManager.getInstance().setDebugable(debug);
    }


    /**
     * 是否有相机设置如：前置或后置
     */
    public static final int RECORDER_SOURCE_TYPE_CAMERA = 0;

    /**
     * 自定义视频输入源
     */
    public static final int RECORDER_SOURCE_TYPE_CUSTOM = 2;

    /**
     * 设置Recorder参数配置
     */
    public static void setRecorderConfig(RecorderConfig config) {
        RecorderManager.getInstance().setRecorderConfig(config);
    }

    /**
     * 设置Recorder编码参数（废弃，已由{@link #setRecorderConfig(RecorderConfig)}替代）
     */
    @Deprecated
    public static void setEncoderConfig(RecorderConfig config) {
        RecorderManager.getInstance().setRecorderConfig(config);
    }

    /**
     * Recorder准备。相机版本调用本方法
     */
    public static void prepare(ViewGroup root, IRecorderCallBack callBack) {
        RecorderManager.getInstance().prepare(root, callBack);
    }


    /**
     * 重新初始化处理状态。还原到调用{@link #prepare(ViewGroup, com.alvaza.recorder.api.IRecorderCallBack)}之前的状态。
     */
    public static void resetPrepared() {
        RecorderManager.getInstance().resetPrepared();
    }


    /**
     * 将Runnable加入EGL线程的队列
     *
     * @param r 需要执行的runnable
     * @return true 加入队列成功 false 加入队列失败
     */
    public static boolean queueEvent(Runnable r) {
        return RecorderManager.getInstance().queueEvent(r);
    }


    /**
     * 设置Recorder处理文件信息回调
     */
    public static void setInfoCallback(IRecorderInfoCallBack infoCallback) {
        RecorderManager.getInstance().setInfoCallback(infoCallback);
    }

    /**
     * 切换摄像头.
     */
    public static boolean switchCamera() {
        return RecorderManager.getInstance().switchCamera();
    }

    /**
     * 获取相机角度。
     *
     * @return 相机角度
     */
    public static int getCameraOrientation() {
        return RecorderManager.getInstance().getCameraOrientation();
    }

    /**
     * 自动聚焦
     */
    public static void cameraAutoFocus() {
        RecorderManager.getInstance().cameraAutoFocus();
    }

    /**
     * 相机手动指定区域聚焦
     *
     * @param x              横坐标，相对于预览控件父容器的坐标
     * @param y              纵坐标，相对于预览控件父容器的坐标
     * @param autoFocusCallback 聚焦回调。可以为null
     */
    public static void cameraFocus(int x, int y, AutoFocusCallback autoFocusCallback) {
        RecorderManager.getInstance().cameraFocus(x, y, autoFocusCallback);
    }


    /**
     * 开启或关闭美颜。
     *
     * @param enable true美颜开，false美颜关
     */
    public static void enableBeauty(boolean enable) {
        RecorderManager.getInstance().enableBeauty(enable);
    }

    /**
     * 查询美颜是否开启。
     */
    public static boolean isBeautyEnabled() {
        return RecorderManager.getInstance().isBeautyEnabled();
    }

    /**
     * 设置美颜的效果程度
     *
     * @param skinBeauty VisualFilterConfig.SkinBeauty
     */
    public static void enableBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        RecorderManager.getInstance().setSkinBeauty(skinBeauty);
    }

    /**
     * 是否支持美颜效果
     *
     * @deprecated 为API兼容保留。
     */
    @Deprecated
    public static boolean isSupportBeautify() {
        return RecorderManager.getInstance().isSupportBeautify();
    }

    /**
     * 人脸美型
     *
     * @param faceAdjustment VisualFilterConfig.FaceAdjustment
     */
    public static void enableFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
        RecorderManager.getInstance().setFaceAdjustment(faceAdjustment);
    }

    /**
     * 设置相机缩放接口
     *
     * @param zoomHandler 缩放接口
     */
    public static void setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
        RecorderManager.getInstance().setCameraZoomHandler(zoomHandler);
    }

    /**
     * 是否打开前置摄像头
     *
     * @return true：前置
     */
    public static boolean isFaceFront() {
        return RecorderManager.getInstance().isFaceFront();
    }

    /**
     * 获取相机闪光灯模式。
     *
     * @return true开，false关
     */
    public static boolean getFlashMode() {
        return RecorderManager.getInstance().getFlashMode();
    }

    /**
     * 设置相机闪光灯模式。
     *
     * @param open true开，false关
     * @return true设置成功，false设置失败
     */
    public static boolean setFlashMode(boolean open) {
        return RecorderManager.getInstance().setFlashMode(open);
    }


    /**
     * 完全自定义的滤镜
     *
     * @param path lookuptable的路径
     */
    public static void setLookupFilter(String path) {
        RecorderManager.getInstance().setLookupFilter(path);
    }

    /**
     * 设置滤镜效果值.
     *
     * @param intensity 滤镜值
     */
    public static void setFilterValue(float intensity) {
        RecorderManager.getInstance().setFilterValue(intensity);
    }

    /**
     * 获取滤镜效果值.
     */
    public static float getFilterValue() {
        return RecorderManager.getInstance().getFilterValue();
    }

    /**
     * 获取可用的色彩特效列表。
     *
     * @return 包含特效String值的列表
     */
    @Deprecated
    public static List<String> getSupportedColorEffects() {
        return RecorderManager.getInstance().getSupportedColorEffects();
    }


    /**
     * 调用系统色彩特效
     */
    public static void setColorEffect(String colorEffect) {
        RecorderManager.getInstance().setColorEffect(colorEffect);
    }

    /**
     * 自定义lut文件
     */
    public static void setColorEffect(String lut, String frameBlur, double lutIntensity) {
        // values that are not numbers fall back to 0
        int lutIndex = 0;
        try {
            lutIndex = Integer.parseInt(lut);
        } catch (Exception e) {
        }
        int blurIndex = 0;
        try {
            blurIndex = Integer.parseInt(frameBlur);
        } catch (Exception e) {
        }
        RecorderManager.getInstance().setLutColorEffect(lutIndex, blurIndex, lutIntensity);
    }

    /**
     * 注册特效
     */
    public static String registerColorEffect(Context context, String name) {
        return RecorderManager.getInstance().registerColorEffect(context, name);
    }

    /**
     * 取消特效注册
     *
     * @param regIndex registerColorEffect 返回值
     * @return true 取消注册成功
     */
    public static boolean unregisterColorEffect(String regIndex) {
        return RecorderManager.getInstance().unregisterColorEffect(regIndex);
    }

    /**
     * 反注册所有特效
     */
    public static boolean unregisterAllColorEffect() {
        return RecorderManager.getInstance().unregisterAllColorEffect();
    }


    /**
     * 是否录像时静音。
     *
     * @param mute true静音，false不静音
     */
    public static void setMute(boolean mute) {
        RecorderManager.getInstance().setMute(mute);
    }

    /**
     * 是否录像时已经静音。
     *
     * @return true静音，false不静音
     */
    public static boolean isMute() {
        return RecorderManager.getInstance().isMute();
    }


    /**
     * 获取是否正在录像。
     *
     * @return true正在录像false没有录像
     */
    public static boolean isRecording() {
        return RecorderManager.getInstance().isRecording();
    }

    /**
     * 获取是否正在准备录像。
     *
     * @return true正在准备录像false没有录像
     */
    public static boolean isPreparing() {
        return RecorderManager.getInstance().isPreparing();
    }

    /**
     * @return true 暂停，false不是暂停
     */
    public static boolean isPausing() {
        return RecorderManager.getInstance().isPausing();
    }

    /**
     * 开始录像。
     *
     * @param outPath 录制视频的路径
     * @return true开始了，false未开始录像
     */
    public static boolean startRecord(String outPath) {
        return startRecord(outPath, "", 1.0);
    }

    /**
     * @param outPath        录制视频的路径
     * @param outAudioPath   录制音频的路径
     * @param audioVolume    录制音频音量
     * @return true开始了，false未开始录像
     */
    public static boolean startRecord(String outPath, String outAudioPath, double audioVolume) {
        // Only an empty or null audio path, or one ending in mp4 or m4a, is accepted; the check is
        // on the suffix alone, so a name like "xmp4" passes too.
        if (TextUtils.isEmpty(outAudioPath) || outAudioPath.endsWith("mp4") || outAudioPath.endsWith("m4a")) {
            RecorderManager.getInstance().startRecord(outPath, outAudioPath, audioVolume);
        } else {
            // A rejected audio format never reaches the manager, so no recording starts.
            Log.e("RecorderCore","Audio format not support.");
            return false;
        }
        // Returns true whenever the format check passes, regardless of whether the manager
        // actually started.
        return true;
    }

    /**
     * 停止录像。
     */
    public static void stopRecord() {
        RecorderManager.getInstance().stopRecord();
    }

    /**
     * 停止录像。
     */
    public static void stopRecord(boolean thumbnail) {
        if (thumbnail) {
            // The thumbnail must be enabled before stopping so the stop can produce it.
            RecorderManager.getInstance().enableThumbnail();
        }
        RecorderManager.getInstance().stopRecord();
    }

    /**
     * 设置录像时间
     *
     * @param time 时间(毫秒)，最大录制时间
     */
    public static void setRecordTime(int time) {
        // Milliseconds are converted to seconds, for example 15000 becomes 15.0.
        RecorderManager.getInstance().setRecordTime(time / 1000.0f);
    }

    /**
     * 设置录像时间
     *
     * @param time 时间(秒)，最大录制时间
     */
    public static void setRecordTime(float time) {
        RecorderManager.getInstance().setRecordTime(time);
    }

    /**
     * 暂停录制。
     */
    public static int pauseRecord() {
        return RecorderManager.getInstance().pauseRecord();
    }

    /**
     * 继续录制
     */
    public static int continueRecord() {
        return RecorderManager.getInstance().continueRecord();
    }

    /**
     * 销毁。在其onDestory中调用。
     */
    public static void onDestory() {
        RecorderManager.getInstance().onDestroy();
    }

    /**
     * 取消屏幕自动旋转。
     */
    public static void unableOrientation() {
        RecorderManager.getInstance().setOrientationEnabled(false);
    }

    /**
     * 在取消屏幕自动旋转后，如果想指定录像后list列表里的视频角度就使用它。
     *
     * @param orientation 旋转角度
     */
    public static void setOrientation(int orientation) {
        RecorderManager.getInstance().setOrientation(orientation);
    }

    /**
     * 设置采集到的预览帧，用于外部处理。
     *
     * @param previewCallBack 本地截取预览要实现的回调
     */
    public static void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
        RecorderManager.getInstance().setPreviewCallBack(previewCallBack);
    }

    /**
     * 设置采集到的纹理，用于外部处理。
     *
     * @param textureCallBack 本地截取纹理要实现的回调
     * @deprecated 建议使用{@link #setCameraExtraDrawListener}
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack textureCallBack) {
        // Defaults to drawing the texture over the recorder area.
        setTextureCallBack(textureCallBack, true);
    }

    /**
     * 设置采集到的纹理，用于外部处理。
     *
     * @param textureCallBack    本地截取纹理要实现的回调
     * @param autoDrawToRecorder 绘制是否覆盖在Recorder区域上。
     * @deprecated 建议使用{@link #setCameraExtraDrawListener}
     */
    @Deprecated
    public static void setTextureCallBack(IRecorderTextureCallBack textureCallBack, boolean autoDrawToRecorder) {
        RecorderManager.getInstance().setTextureCallBack(textureCallBack, autoDrawToRecorder);
    }

    /**
     * 设置Camera额外绘制监听。
     *
     * @param cameraExtraDrawListener Camera额外绘制监听
     */
    public static void setCameraExtraDrawListener(RecorderExtraDrawFrameListener cameraExtraDrawListener) {
        // Defaults to drawing the extra frame over the recorder area.
        setCameraExtraDrawListener(cameraExtraDrawListener, true);
    }

    /**
     * 设置Camera额外绘制监听。
     *
     * @param cameraExtraDrawListener Camera额外绘制监听
     * @param autoDrawToRecorder      绘制是否覆盖在Recorder区域上。
     */
    public static void setCameraExtraDrawListener(ExtraDrawFrameListener cameraExtraDrawListener, boolean autoDrawToRecorder) {
        RecorderManager.getInstance().setCameraExtraDrawListener(cameraExtraDrawListener, autoDrawToRecorder);
    }

    /**
     * 截图
     *
     * @param isFilter 为true 就是裁剪成当前显示的区域，FALSE就是宽高的裁剪大小；
     * @param path     输出的路径
     * @param quality  jpeg用的质量
     * @param width    设定的宽以像素为单位
     * @param height   设定的高以像素为单位
     */
    public static void shotPicture(boolean isFilter, String path, int quality, int width, int height) {
        RecorderManager.getInstance().shotPicture(isFilter, path, quality, width, height);
    }

    /**
     * 异步截图
     *
     * @param isFilter 为true 就是裁剪成当前显示的区域，FALSE就是宽高的裁剪大小；
     * @param listener shotPicture 截图监听
     * @return false 环境不对的情况
     */
    public static boolean shotPicture(boolean isFilter, ShotPictureCallBack listener) {
        return RecorderManager.getInstance().shotPicture(isFilter, listener);
    }

    /**
     * 设置水印
     */
    public static void setWatermark(Watermark watermark) {
        RecorderManager.getInstance().setWatermark(watermark);
    }

    /**
     * 获取水印对象，可用于更新水印数据；
     */
    public static Watermark getWatermark() {
        return RecorderManager.getInstance().getWatermark();
    }

    /**
     * 录像时镶嵌各种svg形状的图案。
     */
    public static void registerOSD(OSDBuilder mOsdBuilder) {
        RecorderManager.getInstance().registerOSD(mOsdBuilder);
    }

    /**
     * 检测是否有镶嵌图案
     *
     * @return true 已经设置一个图案
     */
    public static boolean isRegistedOsd() {
        return RecorderManager.getInstance().isRegisteredOsd();
    }

    /**
     * 加密视频
     *
     * @param outFileName 加密后输出的文件路径
     */
    public static int apiRDVideoEncypt(String outFileName) {
        return RecorderManager.getInstance().encryptVideo(outFileName);
    }

    /**
     * 检测是否已经加密过
     *
     * @param srcFile 检测 path
     */
    public static int apiIsRDEncyptVideo(String srcFile) {
        return RecorderManager.getInstance().isEncryptedVideo(srcFile);
    }

    /**
     * 获取当前设备相机最小曝光补偿值
     *
     * @return 设备支持最小曝光补偿值
     */
    public static int getMinExposureCompensation() {
        return RecorderManager.getInstance().getMinExposureCompensation();
    }

    /**
     * 获取当前设备相机最大曝光补偿值
     *
     * @return 设备支持最大曝光补偿值
     */
    public static int getMaxExposureCompensation() {
        return RecorderManager.getInstance().getMaxExposureCompensation();
    }

    /**
     * Base filter ids; custom ACV filters are numbered from CUSTOM_ACV_FILTER_ID_START upward.
     */
    public static final int BASE_FILTER_ID_NORMAL = 0;
    public static final int BASE_FILTER_ID_GRAY = 1;
    public static final int BASE_FILTER_ID_SEPIA = 2;
    public static final int BASE_FILTER_ID_COLD = 3;
    public static final int BASE_FILTER_ID_WARM = 4;
    public static final int CUSTOM_ACV_FILTER_ID_START = 111;

    /**
     * 设置曝光补偿值
     *
     * @param value 设置曝光补偿值。可以通过{@link #getMinExposureCompensation()}及{@link #getMaxExposureCompensation()}获取。
     */
    public static boolean setExposureCompensation(int value) {
        return RecorderManager.getInstance().setExposureCompensation(value);
    }

    /**
     * 获取当前曝光补偿值
     *
     * @return 当前曝光补偿值
     */
    public static int getExposureCompensation() {
        return RecorderManager.getInstance().getExposureCompensation();
    }

    /**
     * 隐藏API
     * <p/>
     * 设置自定义数据输入，用于外部初始化视频源数据（自定义数据源）
     *
     * @param context Context
     */
    public static IRecorderSourceCustom setCustomSourceAndPrepare(Context context) {
        return RecorderManager.getInstance().setCustomSourceAndPrepare(context);
    }


    /**
     * 隐藏API。
     * <p>
     * 设置音频滤镜。
     * </p>
     *
     * @param musicFilterType 需配置的类型
     */
    public static void setAudioFilter(MusicFilterType musicFilterType) {
        // A null filter type is ignored rather than passed on.
        if (musicFilterType != null) {
            RecorderManager.getInstance().setAudioFilter(musicFilterType);
        }
    }


    /**
     * 隐藏API
     * <p/>
     * 是否开启音频降噪处理。
     *
     * @param level 可取值为0-{@link #getAudioNsMaxLevel()}
     */
    public static boolean setAudioNsLevel(int level) {
        // Out-of-range levels are rejected here without calling the manager; the range is 0 to 3
        // inclusive.
        return level >= 0 && level <= getAudioNsMaxLevel()
                && RecorderManager.getInstance().setAudioNsLevel(level);
    }

    /**
     * 获取音频降噪处理的最大灵敏度。
     *
     * @return 最大灵敏度
     */
    public static int getAudioNsMaxLevel() {
        // Upper bound used by setAudioNsLevel's range check.
        return 3;
    }

    /**
     * 隐藏API
     * <p/>
     * 设置麦克风音量
     *
     * @param mic :Mic音量大小
     * @return true设置生效
     */
    public static boolean setMicFactor(int mic) {
        return RecorderManager.getInstance().setMicFactor(mic);
    }

    /**
     * 隐藏API
     * <p/>
     * 开启识别音效混合
     *
     * @param mixAudio true 开启，false 关闭
     */
    public static void enableMixAudio(boolean mixAudio) {
        RecorderManager.getInstance().enableMixAudio(mixAudio);
    }

    /**
     * 隐藏API
     * <p/>
     * 识别音效混合是否开启
     *
     * @return true 开启，false 关闭
     */
    public static boolean isEnableMixAudio() {
        return RecorderManager.getInstance().isMixAudioEnabled();
    }


    /////////////////////////////// video effect  ////////////////////////////////////////////////

    /**
     * 获取相机MediaObject。
     *
     * @return MediaObject
     */
    public static MediaObject getCameraMedia() {
        return RecorderManager.getInstance().getCameraMedia();
    }

    /**
     * 添加背景到合成列表。在相机下面添加数据。
     *
     * @param mediaObject MediaObject
     * @return RecorderMediaObjectCtrl
     */
    public static RecorderMediaObjectCtrl addBackgroundMediaObject(MediaObject mediaObject) {
        return RecorderManager.getInstance().addMediaObject(mediaObject, true);
    }

    /**
     * 移除混合合成列表里的MediaObject。
     *
     * @param mediaObject MediaObject
     * @return true 移除成功   false 没有该 MediaObject
     */
    public static boolean removeMediaObject(MediaObject mediaObject) {
        return RecorderManager.getInstance().removeMediaObject(mediaObject);
    }

    /**
     * 移除混合合成列表里的所有MediaObject。
     *
     * @return true 移除成功   false 没有清除掉数据
     */
    public static boolean clearMediaObjects() {
        return RecorderManager.getInstance().clearMediaObjects();
    }


    /**
     * 隐藏API
     * <p/>
     * 添加AE设置。
     *
     * @param info AEFragmentInfo
     * @return RecorderAE
     */
    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info) {
        // A null parameters object is passed for the default configuration.
        return addAEFragment(info, null);
    }

    /**
     * 添加AE设置。
     *
     * @param info       AEFragmentInfo
     * @param parameters RecorderAEFragmentCtrl.Parameters
     * @return RecorderAE
     */
    public static RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info,
                                                       RecorderAEFragmentCtrl.Parameters parameters) {
        return RecorderManager.getInstance().addAEFragment(info, parameters);
    }

    /**
     * 隐藏API
     * <p/>
     * 移除ae.
     *
     * @param info AEFragmentInfo
     * @return true已移除false没找到移除项
     */
    public static boolean removeAEFragment(AEFragmentInfo info) {
        return RecorderManager.getInstance().removeAEFragment(info);
    }

    /**
     * 隐藏API
     * <p/>
     * 清空所有ae.
     */
    public static boolean clearAEFragments() {
        // Clears asynchronously; clearAllResource can request a synchronous clear.
        return RecorderManager.getInstance().clearAEFragments(false);
    }

    /////////////////////////// add fat effect////////////////////////////////////////

    /**
     * 隐藏API
     * <p/>
     * 添加指定预览效果。
     *
     * @param info 预览效果
     * @return null 添加失败
     */
    public static RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject info) {
        return RecorderManager.getInstance().addBlendEffect(info);
    }

    /**
     * 隐藏API
     * <p/>
     * 移除指定预览效果
     *
     * @param info 预览效果
     * @return true成功，false失败
     */
    public static boolean removeBlendEffect(BlendEffectObject info) {
        return RecorderManager.getInstance().removeBlendEffect(info);
    }

    /**
     * 隐藏API
     * <p/>
     * 清除所有预览效果
     *
     * @return true 成功。false 失败
     */
    public static boolean clearBlendEffects() {
        return RecorderManager.getInstance().clearBlendEffects();
    }

    /**
     * 隐藏API
     * <p/>
     * 作用于滤镜的EffectInfo信息添加到指定位置。
     *
     * @param effectInfo 需要添加的EffectInfo
     * @return RecorderFilterEffectCtrl
     */
    public static RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        return RecorderManager.getInstance().addFilterEffect(effectInfo);
    }

    /**
     * 隐藏API
     * <p/>
     * 从作用于滤镜的EffectInfo列表中移除指定的EffectInfo。
     *
     * @param effectInfo 需要移除的EffectInfo。
     * @return true移除成功false没有找到指定的EffectInfo对象。
     */
    public static boolean removeFilterEffect(EffectInfo effectInfo) {
        return RecorderManager.getInstance().removeFilterEffect(effectInfo);
    }

    /**
     * 隐藏API
     * <p/>
     * 从作用于滤镜的EffectInfo列表中移除所有。
     *
     * @return true移除全部成功false没有找到需要移除的EffectInfo。
     */
    public static boolean clearFilterEffects() {
        return RecorderManager.getInstance().clearFilterEffects();
    }

    /**
     * 隐藏API
     * <p/>
     * 增加音乐到音乐列表。
     *
     * @param music Music
     * @return false 音乐添加失败。
     */
    public static boolean addMusic(Music music) {
        return RecorderManager.getInstance().addMusic(music);
    }

    /**
     * 隐藏API
     * <p/>
     * 删除指定的音乐。
     *
     * @param music music
     * @return true 删除成功。false没有找到需要删除的音乐。
     */
    public static boolean removeMusic(Music music) {
        return RecorderManager.getInstance().removeMusic(music);
    }

    /**
     * 隐藏API
     * <p/>
     * 删除运用过的所有音乐
     *
     * @return true 删除成功.false没有找到需要删除的音乐。
     */
    public static boolean clearMusic() {
        return RecorderManager.getInstance().clearMusic();
    }

    /**
     * 隐藏API
     * <p/>
     * 清除录制时操作的相关资源，包括滤镜，动画等
     */
    public static void clearAllResource() {
        // Asynchronous by default.
        clearAllResource(false);
    }


    /**
     * 隐藏API
     * <p/>
     * 清除录制时操作的相关资源，包括滤镜，动画等
     */
    public static void clearAllResource(boolean syn) {
        // Only the AE clear honours the sync flag; the other clears take no such flag, and their
        // results are discarded.
        RecorderManager.getInstance().clearAEFragments(syn);
        clearFilterEffects();
        clearMediaObjects();
        clearBlendEffects();
        // Music goes last, stopping and releasing every track.
        clearMusic();
    }

    /*
     *  完全自定义的ACV
     *
     * @param acvFilterURI  acv的路径
     */
    @Deprecated
    public static void setLookupFilter(String baseLut, String acvFilterURI, double acvValue) {
        //dont support now
    }

}
