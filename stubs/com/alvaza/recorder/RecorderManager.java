/*
 * Simulates a recorder on the main looper, where a non-null recorder field marks a recording in
 * progress. The tick runnable is reposted every 100 ms and reads the elapsed time from position(),
 * which adds the uptime since the last resume to the time banked at the last pause. Pausing banks
 * that time and removes the tick, and continuing restarts the clock and reposts it, so the
 * reported position skips paused spans. switchCamera, setFlashMode, queueEvent, frame generation
 * and pictures fail or do nothing until prepare sets prepared, and resetPrepared or onDestroy
 * clears it again. Added media objects, fragments, blend effects and filter effects only go into
 * one shared list, which the clear methods prune by type.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvaza.Music;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.IRecorderInfoCallBack;
import com.alvaza.recorder.api.IRecorderPreivewCallBack;
import com.alvaza.recorder.api.IRecorderSourceCustom;
import com.alvaza.recorder.api.IRecorderTextureCallBack;
import com.alvaza.recorder.api.OSDBuilder;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.CameraMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SDK's native recorder (camera capture, GPU effects and the video encoder: a
 * device). It lets RecorderCore's own code run:
 * - prepare puts a preview view into the given root and shows a generated camera frame
 *   (RecorderPreviewUtil: a gradient per camera, with the lookup filter applied);
 * - a recording counts its time on the main looper, reports it, drives the background music
 *   (MusicTrackManager) and stops by itself at the set record time; stopping writes the output
 *   file: the last frame as a JPEG picture (no video codec is run);
 * - shotPicture hands on or saves the generated frame at the asked size;
 * - the other settings (flash, exposure, beauty, effects, watermark...) are kept and read back.
 * Results go to the IRecorderCallBack on the main thread: 0 on success, negative on error.
 */
public class RecorderManager {
    private static final int TICK_MS = 100;
    private static final int FRAME_RATE = 30;
    private static RecorderManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MusicTrackManager musicTrackManager = new MusicTrackManager();
    private final List<Object> effects = new ArrayList<>();
    private final CameraMedia cameraMedia = new CameraMedia();
    private Context context;
    private boolean debug;
    private RecorderConfig config = new RecorderConfig();
    private IRecorderCallBack callBack;
    private ImageView previewView;
    private Bitmap frame;
    private boolean prepared;
    private boolean front = true;
    private boolean flash;
    private boolean beauty;
    private boolean mute;
    private boolean mixAudio = true;
    private boolean orientationEnabled = true;
    private int orientation;
    private int exposure;
    private float filterValue = 1f;
    private Bitmap lookup;
    private String colorEffect;
    private float recordTime;
    private Recorder recorder;
    private boolean pausing;
    private long recorded;
    private long resumedAt;
    private boolean thumbnail;
    private Watermark watermark;
    private OSDBuilder osdBuilder;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null || pausing) {
                return;
            }
            int position = (int) position();
            musicTrackManager.onPosition(position);
            if (callBack != null) {
                callBack.onGetRecordStatus(position, FRAME_RATE, 0);
            }
            if (recordTime > 0 && position >= recordTime * 1000) {
                stopRecord();
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public static synchronized RecorderManager getInstance() {
        if (instance == null) {
            instance = new RecorderManager();
        }
        return instance;
    }

    public boolean initialize(Context context, String viewKey, String splitKey, String dynamicPath,
                              String cameraKey, boolean support64) {
        this.context = context.getApplicationContext();
        return true;
    }

    public void setDebugable(boolean debug) {
        this.debug = debug;
    }

    public void setRecorderConfig(RecorderConfig config) {
        this.config = config;
    }

    public void prepare(ViewGroup root, IRecorderCallBack callBack) {
        this.callBack = callBack;
        if (previewView != null && previewView.getParent() instanceof ViewGroup) {
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        }
        previewView = new ImageView(root.getContext());
        previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(previewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        prepared = true;
        refreshFrame();
        musicTrackManager.setPreviewUtil(new RecorderPreviewUtil());
        post(() -> {
            if (callBack != null) {
                callBack.onPrepared(IRecorderCallBack.RESULT_SUCCESS, null);
                callBack.onCamera(IRecorderCallBack.RESULT_SUCCESS, null);
            }
        });
    }

    public void resetPrepared() {
        if (recorder != null) {
            stopRecord();
        }
        prepared = false;
    }

    public boolean queueEvent(Runnable r) {
        return prepared && handler.post(r);
    }

    public void setInfoCallback(IRecorderInfoCallBack infoCallback) {
    }

    public boolean switchCamera() {
        if (!prepared) {
            return false;
        }
        front = !front;
        refreshFrame();
        post(() -> {
            if (callBack != null) {
                callBack.onCamera(IRecorderCallBack.RESULT_SUCCESS, null);
            }
        });
        return true;
    }

    public int getCameraOrientation() {
        return front ? 270 : 90;
    }

    public void cameraAutoFocus() {
    }

    public void cameraFocus(int x, int y, AutoFocusCallback autoFocusCallback) {
        if (autoFocusCallback != null) {
            boolean inside = previewView != null && x >= 0 && y >= 0
                    && x <= previewView.getWidth() && y <= previewView.getHeight();
            post(() -> autoFocusCallback.onAutoFocus(prepared && inside));
        }
    }

    public void enableBeauty(boolean enable) {
        beauty = enable;
    }

    public boolean isBeautyEnabled() {
        return beauty;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
        beauty = skinBeauty != null;
    }

    public boolean isSupportBeautify() {
        return true;
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment faceAdjustment) {
    }

    public void setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
    }

    public boolean isFaceFront() {
        return front;
    }

    public boolean getFlashMode() {
        return flash;
    }

    /**
     * The front camera has no flash.
     */
    public boolean setFlashMode(boolean open) {
        if (!prepared || (open && front)) {
            return false;
        }
        flash = open;
        return true;
    }

    /**
     * @param path a lookup picture; null or an unreadable file clears the filter
     */
    public void setLookupFilter(String path) {
        lookup = path == null ? null : BitmapFactory.decodeFile(path);
        refreshFrame();
    }

    public void setFilterValue(float intensity) {
        filterValue = intensity;
        refreshFrame();
    }

    public float getFilterValue() {
        return filterValue;
    }

    public List<String> getSupportedColorEffects() {
        return Arrays.asList("none", "mono", "sepia");
    }

    public void setColorEffect(String colorEffect) {
        this.colorEffect = colorEffect;
    }

    public void setLutColorEffect(int lutIndex, int blurIndex, double lutIntensity) {
        filterValue = (float) lutIntensity;
        refreshFrame();
    }

    public String registerColorEffect(Context context, String name) {
        return null;
    }

    public boolean unregisterColorEffect(String regIndex) {
        return false;
    }

    public boolean unregisterAllColorEffect() {
        return false;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    public boolean isPreparing() {
        return false;
    }

    public boolean isPausing() {
        return pausing;
    }

    public void startRecord(String outPath, String outAudioPath, double audioVolume) {
        if (!prepared || recorder != null || outPath == null) {
            post(() -> {
                if (callBack != null) {
                    callBack.onRecordBegin(-1, prepared ? "Recording or no output path" : "Not prepared");
                }
            });
            return;
        }
        recorder = new Recorder(outPath, outAudioPath, audioVolume);
        recorded = 0;
        pausing = false;
        resumedAt = SystemClock.uptimeMillis();
        musicTrackManager.onStateChanged(false, true);
        if (callBack != null) {
            callBack.onRecordBegin(IRecorderCallBack.RESULT_SUCCESS, outPath);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public void stopRecord() {
        Recorder current = recorder;
        if (current == null) {
            return;
        }
        handler.removeCallbacks(tick);
        recorder = null;
        pausing = false;
        thumbnail = false;
        musicTrackManager.onStateChanged(true, false);
        musicTrackManager.reset();
        boolean written = save(frame, current.outPath, 90);
        if (callBack != null) {
            callBack.onRecordEnd(written ? IRecorderCallBack.RESULT_SUCCESS : -2,
                    written ? current.outPath : "Can't write " + current.outPath);
        }
    }

    public void enableThumbnail() {
        thumbnail = true;
    }

    public void setRecordTime(float time) {
        recordTime = time;
    }

    public int pauseRecord() {
        if (recorder == null || pausing) {
            return -1;
        }
        recorded = position();
        pausing = true;
        handler.removeCallbacks(tick);
        musicTrackManager.onStateChanged(true, false);
        return 0;
    }

    public int continueRecord() {
        if (recorder == null || !pausing) {
            return -1;
        }
        pausing = false;
        resumedAt = SystemClock.uptimeMillis();
        musicTrackManager.onStateChanged(false, false);
        handler.postDelayed(tick, TICK_MS);
        return 0;
    }

    public void onDestroy() {
        if (recorder != null) {
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        musicTrackManager.clear();
        if (previewView != null && previewView.getParent() instanceof ViewGroup) {
            ((ViewGroup) previewView.getParent()).removeView(previewView);
        }
        previewView = null;
        callBack = null;
        prepared = false;
    }

    public void setOrientationEnabled(boolean enabled) {
        orientationEnabled = enabled;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPreviewCallBack(IRecorderPreivewCallBack previewCallBack) {
    }

    public void setTextureCallBack(IRecorderTextureCallBack textureCallBack, boolean autoDrawToRecorder) {
    }

    public void setCameraExtraDrawListener(ExtraDrawFrameListener listener, boolean autoDrawToRecorder) {
    }

    /**
     * Saves the frame at the asked size (the preview's when 0) as a JPEG picture.
     */
    public void shotPicture(boolean isFilter, String path, int quality, int width, int height) {
        Bitmap picture = picture(width, height);
        if (picture != null) {
            save(picture, path, quality);
        }
    }

    public boolean shotPicture(boolean isFilter, ShotPictureCallBack listener) {
        Bitmap picture = picture(0, 0);
        if (picture == null || listener == null) {
            return false;
        }
        post(() -> listener.onShotPicture(picture));
        return true;
    }

    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
    }

    public Watermark getWatermark() {
        return watermark;
    }

    public void registerOSD(OSDBuilder osdBuilder) {
        this.osdBuilder = osdBuilder;
    }

    public boolean isRegisteredOsd() {
        return osdBuilder != null;
    }

    public int encryptVideo(String outFileName) {
        return -1;
    }

    public int isEncryptedVideo(String srcFile) {
        return 0;
    }

    public int getMinExposureCompensation() {
        return -4;
    }

    public int getMaxExposureCompensation() {
        return 4;
    }

    public boolean setExposureCompensation(int value) {
        if (value < getMinExposureCompensation() || value > getMaxExposureCompensation()) {
            return false;
        }
        exposure = value;
        return true;
    }

    public int getExposureCompensation() {
        return exposure;
    }

    public IRecorderSourceCustom setCustomSourceAndPrepare(Context context) {
        return null;
    }

    public void setAudioFilter(MusicFilterType musicFilterType) {
    }

    public boolean setAudioNsLevel(int level) {
        return true;
    }

    public boolean setMicFactor(int mic) {
        return mic >= 0 && mic <= 100;
    }

    public void enableMixAudio(boolean mixAudio) {
        this.mixAudio = mixAudio;
    }

    public boolean isMixAudioEnabled() {
        return mixAudio;
    }

    public MediaObject getCameraMedia() {
        return cameraMedia;
    }

    public RecorderMediaObjectCtrl addMediaObject(MediaObject mediaObject, boolean background) {
        effects.add(mediaObject);
        return new RecorderMediaObjectCtrl(mediaObject);
    }

    public boolean removeMediaObject(MediaObject mediaObject) {
        return effects.remove(mediaObject);
    }

    public boolean clearMediaObjects() {
        return clear(MediaObject.class);
    }

    public RecorderAEFragmentCtrl addAEFragment(AEFragmentInfo info, RecorderAEFragmentCtrl.Parameters parameters) {
        effects.add(info);
        return new RecorderAEFragmentCtrl(info, parameters);
    }

    public boolean removeAEFragment(AEFragmentInfo info) {
        return effects.remove(info);
    }

    public boolean clearAEFragments(boolean sync) {
        return clear(AEFragmentInfo.class);
    }

    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject info) {
        if (info == null) {
            return null;
        }
        effects.add(info);
        return new RecorderBlendEffectCtrl(info);
    }

    public boolean removeBlendEffect(BlendEffectObject info) {
        return effects.remove(info);
    }

    public boolean clearBlendEffects() {
        return clear(BlendEffectObject.class);
    }

    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo effectInfo) {
        effects.add(effectInfo);
        return new RecorderFilterEffectCtrl(effectInfo);
    }

    public boolean removeFilterEffect(EffectInfo effectInfo) {
        return effects.remove(effectInfo);
    }

    public boolean clearFilterEffects() {
        return clear(EffectInfo.class);
    }

    public boolean addMusic(Music music) {
        return music != null && musicTrackManager.add(music);
    }

    public boolean removeMusic(Music music) {
        return musicTrackManager.remove(music);
    }

    public boolean clearMusic() {
        return musicTrackManager.clear();
    }

    public Recorder getRecorder() {
        return recorder;
    }

    private boolean clear(Class<?> type) {
        boolean removed = false;
        for (int i = effects.size() - 1; i >= 0; i--) {
            if (type.isInstance(effects.get(i))) {
                effects.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private long position() {
        return pausing ? recorded : recorded + SystemClock.uptimeMillis() - resumedAt;
    }

    private void refreshFrame() {
        if (!prepared) {
            return;
        }
        frame = RecorderPreviewUtil.generateFrame(config.getVideoWidth() / 4, config.getVideoHeight() / 4,
                front, lookup, filterValue);
        if (previewView != null) {
            previewView.setImageBitmap(frame);
        }
    }

    private Bitmap picture(int width, int height) {
        if (!prepared || frame == null) {
            return null;
        }
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(frame, width, height, true)
                : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    private static boolean save(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
