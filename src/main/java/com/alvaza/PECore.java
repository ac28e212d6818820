/*
 * Static facade parallel to AlvaZa. It forwards initialization, recycling, fonts, custom filters,
 * placeholder paths and version queries to the same CoreHelper state, so a call through either
 * class is seen by the other. It has no MV, library-mode, decoder-area or AE size methods. Its own
 * logic is limited to setViewFrameHolderPath, which goes to ViewBackgrounds instead of CoreHelper,
 * and to checkAppKey, which consults only the PE-base auth code.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InitializeException;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.utils.internal.ViewBackgrounds;

import java.io.IOException;

/**
 * VideoEditorSDK项目的依赖于该类提供的功能. 包含初始化，底层环境的回收，TTF字体支持等. <br>
 * 使用 {@link #initialize(Context, String, String, String, boolean)} 进行sdk依赖库的初始化 <br>
 * 使用 {@link #recycle(boolean)}对sdk依赖库进行回收.<br>
 *
 * @see #initialize(Context, String, String, String, boolean)
 * @see #recycle(boolean)
 * @see #registerTTF(String, String)
 */
public final class PECore {

    /**
     * (检查sdk是否已经进行过初始化)
     * 如果isInitialized()=true; 表示该sdk已经初始化，则直接可以使用sdk功能.
     * 反之，isInitialized()=false;需要使用{@link #initialize(Context, String, String, String, boolean)} 进行初始化.
     *
     * @return (返回true已经初始化，否则false)
     * @see #initialize(Context, String, String, String, boolean)
     */
    public static boolean isInitialized() {
        // Shared with AlvaZa.isInitialized, so initializing through either facade makes this true.
        return CoreHelper.isInitialized();
    }

    /**
     * (执行sdk依赖库的初始化，以使用sdk相关功能)
     *
     * @param context        上下文
     * @param appKey         SDK授权key
     * @param cId            客户id
     * @param appId          授权id
     * @param isExternalLibs 是否使用外部依赖库
     * @throws InitializeException 初始化失败
     * @see #isInitialized()
     */
    public static void initialize(Context context, String appKey, String cId, String appId,
                                  boolean isExternalLibs) throws InitializeException {

        // Passes null for siteDir through CoreHelper's six-argument overload, not the
        // seven-argument form.
        CoreHelper.initialize(context, appKey, cId, appId, null, isExternalLibs);
    }

    public static void initialize(Context context, String appKey, String cId, String appId, String siteDir,
                                  boolean isExternalLibs) throws InitializeException {
        // Same as the full form, with isUpdateKey fixed to false.
        CoreHelper.initialize(context, appKey, cId, appId, siteDir, isExternalLibs, false);
    }

    public static void initialize(Context context, String appKey, String cId, String appId, String siteDir,
                                  boolean isExternalLibs, boolean isUpdateKey) throws InitializeException {
        // Full form. The shorter overloads fill in null siteDir or false isUpdateKey for the
        // arguments they omit.
        CoreHelper.initialize(context, appKey, cId, appId, siteDir, isExternalLibs, isUpdateKey);
    }


    /**
     * 是否使用软件解码
     */
    public static boolean isForceSWDecoder() {
        return CoreHelper.isForceSWDecoder();
    }

    /**
     * @see VirtualVideoView#setAllowRenderOverlap(boolean)
     */
    public static boolean isOverlap() {
        return CoreHelper.isOverlap();
    }

    /**
     * @see VirtualVideoView#setAllowRenderOverlap(boolean)
     */
    public static void setOverlap(boolean overlap) {
        CoreHelper.setOverlap(overlap);
    }

    public static void setMediaPlaceHolderPath(String path) {
        CoreHelper.setMediaPlaceHolderPath(path);
    }

    public static void setMediaPlaceHolderPath(Context context, String path) {
        CoreHelper.setMediaPlaceHolderPath(context, path);
    }

    /**
     * Stored by ViewBackgrounds rather than CoreHelper, so getMediaPlaceHolderPath does not return
     * this path.
     */
    public static void setViewFrameHolderPath(Context context, String path) {
        ViewBackgrounds.setViewFrameHolderPath(context, path);
    }

    public static String getMediaPlaceHolderPath() {
        return CoreHelper.getMediaPlaceHolderPath();
    }

    /**
     * 检查是否基础功能可以用
     */
    public static boolean checkAppKey(Context context) {
        // Only one auth code is checked; unlike AlvaZa.checkAppKey there is no second code to fall
        // back on. A code of 0 passes. A code of 1 logs the expired message and -1 logs the
        // not-available message, and both return false. Any other value, such as 2, returns true.
        int checkAppKeyPEBase = AlvaZaAuth.enablePEBase();
        if (checkAppKeyPEBase == 0) {
            return true;
        }

        if (checkAppKeyPEBase == 1) {
            Log.e("PECore", "This feature has expired, please contact us!");
            return false;
        } else if (checkAppKeyPEBase == -1) {
            Log.e("PECore", "This feature is not yet available!");
            return false;
        }
        return true;
    }

    public static void recycle(boolean recycleTimelineBitmap) {
        // Recycles the same shared environment as AlvaZa.recycle, so do it only after work through
        // both facades has ended.
        CoreHelper.recycle(recycleTimelineBitmap);
    }

    /**
     * Registers a font under fontFamily. getTTF and getTTFace look it up again by the same family
     * string.
     */
    public static void registerTTF(String assetPathOfTTF, String fontFamily) throws IOException {
        CoreHelper.registerTTF(assetPathOfTTF, fontFamily);
    }

    public static String getTTF(String fontFamily) {
        return CoreHelper.getTTF(fontFamily);
    }

    public static Typeface getTTFace(String fontFamily) {
        return CoreHelper.getTTFace(fontFamily);
    }

    /**
     * Registers from an acv file path. The VisualCustomFilter overload below takes a filter object
     * instead, and both return CoreHelper's int result.
     */
    public static int registerCustomFilter(Context context, String acvFilterPathInFile) {
        return CoreHelper.registerCustomFilter(context, acvFilterPathInFile);
    }

    /**
     * 注册自定义自定义uniform属性的滤镜， 提供设置和动画能力的滤镜
     *
     * @param customFilter 自定义滤镜对象
     * @return 滤镜注册结果
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter customFilter) {
        return CoreHelper.registerCustomFilter(context, customFilter);
    }

    /**
     * Counterpart of the register calls. It returns CoreHelper's boolean result unchanged.
     */
    public static boolean unregisterCustomFilter(int filterIndex) {
        return CoreHelper.unregisterCustomFilter(filterIndex);
    }

    public static boolean unregisterAllCustomFilters() {
        return CoreHelper.unregisterAllCustomFilters();
    }

    /**
     * Same global value as AlvaZa's feather setter, since both write CoreHelper.
     */
    public static void setGlobalFilterFeatherX(float featherX) {
        CoreHelper.setGlobalFilterFeatherX(featherX);
    }

    public static float getGlobalFilterFeatherX() {
        return CoreHelper.getGlobalFilterFeatherX();
    }

    /**
     * String form of the version. getVersionCode gives the int form.
     */
    public static String getVersion() {
        return CoreHelper.getVersion();
    }

    /**
     * 返回版本号
     */
    public static int getVersionCode() {
        return CoreHelper.getVersionCode();
    }

    /**
     * 判断当前系统是否支持VESDK的架构。
     *
     * @return 若返回true ,表示当前架构支持VESDK 运行；否则反之
     */
    public static boolean isSupportCPUArch() {
        return CoreHelper.isSupportCPUArch();

    }

    /**
     * 获取媒体文件mimetype
     */
    public static String getMimeType(String path) {
        return CoreHelper.getMimeType(path);
    }
}
