/*
 * Holds process-wide static configuration and startup for the media editing stack. initialize runs
 * once: it loads the native libraries, then sets up the recorder and the editor engine, the URI
 * file-descriptor provider and a text rasterizer, and saves the credentials so ConfigStore can
 * rebuild the setup later. The load mode and plugin kit are read inside initialize, so they only
 * matter if set before it. Other settings are plain static values read elsewhere. The class also
 * keeps registries of unpacked MV packages, font paths and cached typefaces, which initialize and
 * recycle clear.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.models.mv.MVDescriptor;
import com.alvaza.models.mv.MVInfoImpl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.internal.ConfigStore;
import com.alvaza.utils.internal.MediaUtils;
import com.alvaza.utils.internal.TextRasterizer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 基本配置与初始化。
 */
public final class CoreHelper {

    /**
     * 代表没使用MV ID
     */
    public static final int DEFAULT_MV_ID = 0;


    /**
     * Created by initialize and handed to the editor; recycle releases it but leaves the reference
     * set.
     */
    private static TextRasterizer engineHolder;

    /**
     * 加载所有的库的模式
     *
     * @see #setLoadLibraryMode(LoadLibraryMode)
     */
    public enum LoadLibraryMode {
        /**
         * 默认加载模式
         */
        Default,
        /**
         * 所有的库都将使用外部模式加载
         *
         * @see CoreHelper#setPluginKit(File)
         */
        External
    }


    /**
     * Tag given to LogUtil and used for the version log line during initialize.
     */
    private static String TAG = "AlvaZa";

    /**
     * 查看{@link LoadLibraryMode}
     */
    public static boolean isLoadLibrayExternal() {
        return CoreHelper.loadLibraryMode == CoreHelper.LoadLibraryMode.External;
    }


    /**
     * @see #setLoadLibraryMode(LoadLibraryMode)
     */
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;

    /**
     * 设置所有的库添加模式，该调用在 {@link #initialize(Context, String, String, String, boolean)}之前设置才有效
     *
     * @param mode {@link LoadLibraryMode}
     */
    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        // A null mode is ignored, leaving the previous mode in place.
        if (null != mode)
            CoreHelper.loadLibraryMode = mode;
    }


    /**
     * Maps a font name to its file path; filled only by registerTTF.
     */
    private static HashMap<String, String> ttfPaths = new HashMap<>();
    /**
     * Cache of typefaces keyed by the exact path or asset URI string, filled lazily by getTTFace.
     */
    private static HashMap<String, Typeface> ttfTypefaces = new HashMap<>();
    private static File pluginKit;


    /**
     * MVs added by registerMV and searched by id in getCurrentMV.
     */
    private static ArrayList<MVInfoImpl> registeredMVs = new ArrayList<>();
    /**
     * Raw value as set; getAEImageSizeLimit clamps it when read.
     */
    private static int aeImageSizeLimit = 1280; // 处理尺寸上限
    private static boolean supportedCPU;

    static {
        // CPU info is read once, when the class loads; an unsupported CPU makes initialize return
        // without doing anything.
        CpuInfoReader.readCpuAllInfo();
        supportedCPU = CpuInfoReader.isSupportedCPU();
    }


    /**
     * Set to true before the configuration is saved and the remaining engine setup runs.
     */
    private static boolean initialized;

    /**
     * 是否初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 设置library插件工具包
     *
     * @param pluginKit 到library kit的系统存储路径
     * @see #initialize(Context, String, String, String, boolean)
     */
    public static void setPluginKit(File pluginKit) {

        CoreHelper.pluginKit = pluginKit;

    }

    /**
     * 初始化
     *
     * @param context   {@link Context}
     * @param appKey    当前项目的 KEY
     * @param appSecret 当前项目的 Secret
     * @param debug     当前状态
     * @throws InitializeException {@link InitializeException}
     */
    public static void initialize(Context context, String appId, String appKey, String appSecret, boolean debug)
            throws InitializeException {
        // Delegates with no license path.
        initialize(context, appId, appKey, appSecret, null, debug);
    }

    /**
     * 初始化
     *
     * @param context   {@link Context}
     * @param appKey    当前项目的 KEY
     * @param appSecret 当前项目的 Secret
     * @param debug     当前状态
     * @throws InitializeException {@link InitializeException}
     */
    public static void initialize(Context context, String appId, String appKey, String appSecret, String licPath, boolean debug)
            throws InitializeException {
        // Delegates with forceSWDecoder false.
        initialize(context, appId, appKey, appSecret, licPath, debug, false);
    }

    public static void initialize(Context context, String appId, String appKey, String appSecret, String licPath, boolean debug, boolean forceSWDecoder)
            throws InitializeException {
        try {
            // The application context is used throughout, so the long-lived static setup does not
            // keep a reference to the caller's activity.
            Context passedContext = context.getApplicationContext();
            CoreUtils.init(passedContext);
            if (!supportedCPU) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            // Later calls are ignored, so changed keys or flags on a second call have no effect.
            if (CoreHelper.isInitialized()) {
                LogUtil.w("AlvaZa be initialized.................");
                return;
            }
            // Only appKey is checked for emptiness; appId and appSecret are passed on as given.
            if (TextUtils.isEmpty(appKey)) {
                throw new InitializeException("AlvaZa initialize failed, AppKey invalid");
            }
            RecorderCore.setDebugable(debug);
            LogUtil.enableDebug(debug);
            LogUtil.setTag(TAG);
            Log.i(TAG, "initialize version:" + getVersion());
            // MediaUtils is set up first because EditorUtils and RecorderCore take their library
            // directories from it.
            MediaUtils.init(passedContext, appId, pluginKit, loadLibraryMode == LoadLibraryMode.External);
            EditorUtils.init(passedContext, debug, MediaUtils.getLibraryDir());
            RecorderCore.initialize(passedContext, appKey, appSecret, licPath, MediaUtils.getRecorderLibraryDir(), true);
            String veVersion = getVersion();
            EnhanceVideoEditor.init(passedContext, passedContext.getPackageName(), veVersion, passedContext.getPackageName(), "");
            registeredMVs.clear();
            ttfPaths.clear();
            ttfTypefaces.clear();
            CoreHelper.forceSWDecoder = forceSWDecoder;
            initialized = true;
            // The saved configuration is what ConfigStore.initializeFromSaved uses when a view is
            // created before initialize has run.
            ConfigStore.save(passedContext, new CoreConfig(appId, appKey, appSecret, licPath, forceSWDecoder));
            VideoConfig.checkEncoderProfile();
            EnhanceVideoEditor.setFileDescriptorProvider(new UriDescriptorOpener(passedContext));
            engineHolder = new TextRasterizer();
            EnhanceVideoEditor.setTextRasterizer(engineHolder);
        } catch (UnsatisfiedLinkError e) {
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }

    private static boolean forceSWDecoder = false;

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * Returns sw decoder area.
     *
     * @return sw decoder area
     */
    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    /**
     * 设置软件解码面积，默认为3686400.
     *
     * @param area 软件解码面积
     * @see #getSWDecoderArea()
     */
    public static void setSWDecoderArea(int area) {
        CoreHelper.swDecoderArea = area;
    }

    /**
     * Default area handed to each BaseVirtualView when it is constructed.
     */
    private static int swDecoderArea = 3686400;

    public static boolean isOverlap() {
        return overlap;
    }

    /**
     * 设置是否可以重叠
     *
     * @param overlap 是否重叠
     */
    public static void setOverlap(boolean overlap) {
        CoreHelper.overlap = overlap;
    }

    private static boolean overlap = false;

    /**
     * 设置媒体占位文件路径
     *
     * @param path 占位文件路径
     */
    public static void setMediaPlaceHolderPath(String path) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    /**
     * 设置媒体占位文件路径
     *
     * @param path 占位文件路径
     * @param c    {@link Context}
     */
    public static void setMediaPlaceHolderPath(Context c, String path) {
        EnhanceVideoEditor.setMediaPlaceHolderPath(path);
        ConfigStore.savePlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getMediaPlaceHolderPath();
    }

    /**
     * 返回MV对象
     *
     * @param id MV ID
     * @return 对应ID的MV对象
     */
    public static MVDescriptor getCurrentMV(int id) {
        // Id 0 returns null at once. The found flag is needed because mv still holds the last
        // entry when no id matches, so returning mv alone would be wrong.
        MVInfoImpl mv = null;
        boolean found = false;
        if (CoreHelper.DEFAULT_MV_ID == id || null == registeredMVs) {
            return null;
        }
        for (int i = 0, n = registeredMVs.size(); i < n; i++) {
            mv = registeredMVs.get(i);
            if (mv.getId() == id) {
                found = true;
                break;
            }
        }
        return found ? mv.getDescriptor() : null;
    }


    /**
     * 释放CoreHelper所有资源
     *
     * @param isExternalStorage 为true时同时调用{@link MediaUtils#recycle()}
     * @see #getCurrentMV(int)
     */
    public static void recycle(boolean isExternalStorage) {
        // MediaUtils is recycled only when the core is initialized and isExternalStorage is true.
        clearRegisteredMVs();
        ttfPaths.clear();
        ttfTypefaces.clear();
        if (CoreHelper.isInitialized() && isExternalStorage) {
            MediaUtils.recycle();
        }
        if (null != engineHolder) {
            engineHolder.release();
        }
    }

    /**
     * Clear the MVs which previous registered.
     *
     * @see #getCurrentMV(int)
     */
    private static void clearRegisteredMVs() {
        if (registeredMVs != null) {
            registeredMVs.clear();
        }
        // The editor is asked to release its MV resources after the list is cleared.
        EnhanceVideoEditor.releaseMV(255);
    }

    /**
     * @param zipMV zip 格式的mv 路径
     * @return 注册好的MV
     * @throws IOException
     * @see #recycle(boolean)
     * @see #getCurrentMV(int)
     */
    public static MVInfo registerMV(String zipMV) throws JSONException, IOException {
        if (TextUtils.isEmpty(zipMV))
            return null;
        // The cache directory name is the hash of the zip path string, so the same path reuses one
        // cache directory, while different strings pointing to the same file unpack separately.
        final String name = Integer.toString(zipMV.hashCode());
        final String mvRootPath = MediaUtils.getMVCacheDir();
        final File cacheFile = new File(mvRootPath + "/" + name);
        // The cache is reused only if the directory exists and its record is valid for the
        // directory's modification time; the first entry's modification time is then checked as
        // well.
        boolean invert = cacheFile.isDirectory() && (invert = MediaUtils.isCacheValid(name, cacheFile.lastModified()));
        String cacheMVPath = null;
        if (invert) {
            File[] files = cacheFile.listFiles();
            if (files != null) {
                // The first listed entry is taken as the MV root.
                cacheMVPath = files[0].getAbsolutePath();
                invert = MediaUtils.isCacheValid(name, files[0].lastModified());
            }
        }
        MVInfoImpl mv = null;
        if (invert) {
            if (!TextUtils.isEmpty(cacheMVPath)) {
                mv = new MVInfoImpl();
                mv.load(cacheMVPath);
                MVDescriptor info = new MVDescriptor();
                info.setPath(mv.getPath());
                com.alvaza.models.mv.MVManager.getInstance().parse(info, mv, mv.getPath());
            }
        } else {
            // A stale or missing cache is deleted and the zip unpacked again; the cache record is
            // saved only when the unpacked path is a directory.
            FileUtils.deleteAll(cacheFile);
            String mvPath = FileUtils.unzip(zipMV, cacheFile.getAbsolutePath());
            File mvFile = new File(mvPath);
            if (mvFile.isDirectory()) {
                mv = new MVInfoImpl();
                mv.load(mvFile.getAbsolutePath());
                MVDescriptor info = new MVDescriptor();
                info.setPath(mv.getPath());
                com.alvaza.models.mv.MVManager.getInstance().parse(info, mv, mv.getPath());
                MediaUtils.saveCacheRecord(name);
            }
        }

        if (null != mv) {
            MVDescriptor info = new MVDescriptor();
            info.setPath(mv.getPath());
            // The id is the hash of the MV path, which is what getCurrentMV matches against.
            info.setId(info.getPath().hashCode());
            info.setName(mv.getName());
            com.alvaza.models.mv.MVManager.getInstance().register(info, info.getPath());
            MVDescriptor old = mv.getDescriptor();
            if (null != old) {
                // Stored start and end values are divided by 1000; for example, 2500 becomes 2.5.
                mv.setStart(old.getStart() / 1000f);
                mv.setEnd(old.getEnd() / 1000f);
            }
            mv.setDescriptor(info);
            // An MV whose id is already registered is not added a second time, but the new object
            // is still returned.
            if (null != registeredMVs && getCurrentMV(mv.getId()) == null)
                registeredMVs.add(mv);
        }
        return mv;
    }


    /**
     * 注册字体文件
     *
     * @param typefaceName 可自定义 字体文件名
     * @param ttfPath      字体文件路径
     * @throws IOException 异常
     * @see #getTTF(String)
     */
    public static void registerTTF(String typefaceName, String ttfPath) throws IOException {
        // Empty names or paths, and files that are missing or empty, are ignored silently;
        // registering a name again overwrites its path.
        if (!TextUtils.isEmpty(typefaceName) && !TextUtils.isEmpty(ttfPath)) {
            File ttf = new File(ttfPath);
            if (!ttf.exists() || ttf.length() <= 0)
                return;
            ttfPaths.put(typefaceName, ttfPath);
        }
    }

    /**
     * 通过字体名获取路径.
     *
     * @param typefaceName 可自定义 字体文件名
     * @return the path of typeface by name.
     * @see #registerTTF(String, String)
     */
    public static String getTTF(String typefaceName) {
        String path = null;
        if (ttfPaths.containsKey(typefaceName))
            path = ttfPaths.get(typefaceName);

        return path;
    }

    /**
     * 通过字体路径获取字体.
     *
     * @param ttf 字体文件路径,"asset://"开头表示asset目录下路径
     * @return the typeface, or null if the file does not exist.
     * @see #registerTTF(String, String)
     */
    public static Typeface getTTFace(String ttf) {
        if (!ttfTypefaces.containsKey(ttf)) {
            if (!TextUtils.isEmpty(ttf) && FileUtils.isExist(EnhanceVideoEditor.getContext(), ttf)) {
                if (ttf.startsWith("asset://")) {
                    String assetPath = ttf.replaceFirst("asset:///", "").replaceFirst("asset://", "");
                    ttfTypefaces.put(ttf, Typeface.createFromAsset(EnhanceVideoEditor.getContext().getAssets(), assetPath));

                } else {
                    ttfTypefaces.put(ttf, Typeface.createFromFile(ttf));
                }
            } else {
                // A missing file is not cached, so later calls check it again.
                return null;
            }
        }
        return ttfTypefaces.get(ttf);
    }

    /**
     * 自定义滤镜注册成功返回该滤镜ID
     *
     * @param context     {@link Context}
     * @param customShare 自定义滤镜文件路径
     * @return 滤镜ID
     * @see #unregisterCustomFilter(int)
     */
    public static int registerCustomFilter(Context context, String customShare) {

        return EnhanceVideoEditor.registerCustomFilter(context, customShare);
    }

    /**
     * 设置AE图片尺寸上限。默认是1280, 最大4096 最小720
     *
     * @param aeImageSizeLimit 尺寸(默认1280)
     */
    public static void setAEImageSizeLimit(int aeImageSizeLimit) {
        CoreHelper.aeImageSizeLimit = aeImageSizeLimit;
    }

    /**
     * Returns the aeimage size limit
     *
     * @see #setAEImageSizeLimit(int)
     */
    public static int getAEImageSizeLimit() {
        // The limit is clamped to 720..4096 when read; for example, 5000 gives 4096 and 500 gives
        // 720.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }


    /**
     * 自定义滤镜注册成功返回该滤镜ID
     *
     * @param context {@link Context}
     * @param subj    自定义滤镜
     * @return 滤镜ID
     * @see #unregisterCustomFilter(int)
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter subj) {
        return EnhanceVideoEditor.registerCustomFilter(subj.getFilterInternl());
    }

    /**
     * 注销自定义滤镜
     *
     * @param id 滤镜ID
     * @return 是否释放
     * @see #registerCustomFilter(Context, VisualCustomFilter)
     */
    public static boolean unregisterCustomFilter(int id) {
        return EnhanceVideoEditor.unregisterCustomFilter(id);
    }


    /**
     * Clear all registered custom filters.
     *
     * @see #unregisterCustomFilter(int)
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllCustomFilters();
    }


    /**
     * 设置滤镜边缘羽化因子,0为不处理. 默认为10%.
     *
     * @param scaleX 0～1
     */
    public static void setGlobalFilterFeatherX(float scaleX) {
        // Stored without clamping.
        globalFilterFeatherX = scaleX;
    }

    /**
     * 获取滤镜边缘羽化因子 默认为0.1.
     */
    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    private static float globalFilterFeatherX = 0.1f;

    /**
     * 完全支持的CPU
     */
    public static boolean isSupportCPUArch() {
        return supportedCPU;
    }

    public static String getMimeType(String path) //format type.
    {
        return EditorUtils.getMimeType(path);
    }

    /**
     * 获取版本号.
     */
    public static String getVersion() {
        return "1.5.2.19664" + "LANNOVO";
    }

    /**
     * Gets version code.
     */
    public static int getVersionCode() {
        return 152;
    }


    private static class UriDescriptorOpener implements EnhanceVideoEditor.FileDescriptorProvider {
        private Context context;

        public UriDescriptorOpener(final Context context) {
            this.context = context;
        }

        @Override
        public Object open(int mode, int type, Object args) {
            // Only string arguments are handled; anything else, or a string that does not parse as
            // a URI, returns null.
            if (args instanceof String) {
                Uri uri = EditorUtils.parseUri((String) args);
                if (null != uri) {
                    try {
                        String mode1 = "r";
                        // bit 2: read/write, bit 1: write only
                        if ((mode & 2) == 2) {
                            mode1 = "rw";
                        } else if ((mode & 1) == 1) {
                            mode1 = "w";
                        }
                        final ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, mode1);
                        // detachFd passes ownership of the raw descriptor to the caller as a boxed
                        // long, so the ParcelFileDescriptor no longer closes it.
                        if (null != pfd)
                            return (Object) (long) pfd.detachFd();
                    } catch (FileNotFoundException e) {

                    }
                }
            }
            return null;
        }


        @Override
        public int kind() {
            return 1;
        }
    }
}
