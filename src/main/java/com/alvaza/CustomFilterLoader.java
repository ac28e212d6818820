/*
 * Reads a filter package folder's config.json and turns it into a VisualCustomFilter used as a
 * mask, an animation, a transition or an effect. Each public entry point first checks the app
 * context and the path, then rejects packages whose minCoreVer exceeds CoreHelper's version code.
 * It then fills shader paths, textures, timing and nested configs, with FilterConfigApplier doing
 * the texture and sub-config work. Most successful paths end in registerFilter, and the index it
 * returns is wrapped in the type the caller expects. A built-in transition and the "illusion"
 * effect skip registration entirely. Failures come back as -1 or null.
 */
package com.alvaza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.customFilter.TextureResource;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.customfilter.ITransition;
import com.alvaza.models.internal.CustomAnimation;
import com.alvaza.models.internal.CustomTransition;
import com.alvaza.models.internal.EffectParams;
import com.alvaza.utils.internal.BroadcastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CustomFilterLoader {
    /**
     * Log tag shared by every error message in this loader.
     */
    private final static String TAG = "AlvaZaFilterHelper";

    /**
     * 注册滤镜</br>
     *
     * @param filterPath :文件夹路径，必须存在"config.json"
     * @return 注册结果，失败返回-1
     */
    public static int registerMask(String filterPath) {
        // Fails with -1 when there is no app context, the path is empty, or the path does not
        // exist; the folder must also hold a readable config.json.
        Context context = EnhanceVideoEditor.getAppContext();
        if (context == null || TextUtils.isEmpty(filterPath) || !FileUtils.isExist(filterPath)) {
            Log.e(TAG, "registerMask: " + filterPath + " context:" + context);
            return -1;
        }
        File configDir = new File(filterPath);
        String json = FileUtils.readTxtFile(new File(configDir, "config.json"));
        // An empty or unreadable config ends here, before any JSON parsing.
        if (TextUtils.isEmpty(json)) {
            return -1;
        }
        try {
            JSONObjectEx jsonObject = new JSONObjectEx(json);
            // A missing minCoreVer defaults to 0, so only packages that declare a higher value can
            // be turned away by this check.
            int minVer = jsonObject.optInt("minCoreVer", 0);
            if (minVer > CoreHelper.getVersionCode()) {
                Log.e(TAG, "registerMask: Current version not supported ! getVersion:" + CoreHelper.getVersion() + " config:" + json);
                return -1;
            }
            VisualCustomFilter customFilter = new VisualCustomFilter();
            int ver = jsonObject.optInt("ver", 0);
            // The display name is read only for config version 2 and later; older configs leave
            // the filter unnamed.
            if (ver >= 2) {
                customFilter.setName(jsonObject.optString("name", ""));
            }
            // Shader entries are file names relative to the package folder; a listed file that
            // does not exist is skipped silently and leaves that shader unset.
            String shader = jsonObject.optString("fragShader");
            String assets;
            if (!TextUtils.isEmpty(shader)) {
                assets = new File(configDir, shader).getAbsolutePath();
                if (FileUtils.isExist(assets)) {
                    customFilter.setFragmentShader(assets);
                }
            }
            shader = jsonObject.optString("vertShader");
            if (!TextUtils.isEmpty(shader)) {
                assets = new File(configDir, shader).getAbsolutePath();
                if (FileUtils.isExist(assets)) {
                    customFilter.setVertexShader(assets);
                }
            }
            // Appends the config's textures to the filter; the fourth argument is true here, while
            // animations derive it from "nit" and transitions pass false.
            FilterConfigApplier.applyTextureResources(jsonObject, customFilter, configDir.getAbsolutePath(), true, null);

            // Resource type 2 is the kind of slot that the inserted "mask" input below uses.
            boolean haveMaskTexture = false;
            final TextureResource[] textureResources = customFilter.getTextureResources();
            if (null != textureResources) {
                for (TextureResource textureResource : textureResources) {
                    if (2 == textureResource.getResourceType()) {
                        haveMaskTexture = true;
                        break;
                    }
                }
            }
            // Without a type-2 texture, a "mask" input is placed ahead of any textures from the
            // config.
            if (!haveMaskTexture) {
                // Example: config textures [A, B] with no type-2 entry become [mask, A, B], so
                // every config texture shifts up by one index.
                List<TextureResource> list = new ArrayList<>();
                list.add(new TextureResource("mask", null, 2));
                if (null != textureResources) {
                    Collections.addAll(list, textureResources);
                }
                TextureResource[] newTextureResources = new TextureResource[list.size()];
                list.toArray(newTextureResources);
                customFilter.setTextureResources(newTextureResources);
            }
            // The mask result is the bare registry index from registerFilter.
            return registerFilter(context, customFilter);
        } catch (JSONException e) {
            // Malformed JSON is logged and reported as -1, like every other failure here.
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 注册动画</br>
     *
     * @param filterPath :文件夹路径，必须存在"config.json"
     * @return null fail ，otherwise success
     */
    public static IAnimation registerAnim(String filterPath) {
        // Same entry checks as registerMask, but failures here return null instead of -1.
        Context context = EnhanceVideoEditor.getAppContext();
        if (context == null || TextUtils.isEmpty(filterPath) || !FileUtils.isExist(filterPath)) {
            Log.e(TAG, "registerAnim: " + filterPath + " context:" + context);
            return null;
        }
        File configDir = new File(filterPath);

        String json = FileUtils.readTxtFile(new File(configDir, "config.json"));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObjectEx jsonObject = new JSONObjectEx(json);
            int minVer = jsonObject.optInt("minCoreVer", 0);
            if (minVer > CoreHelper.getVersionCode()) {
                Log.e(TAG, "registerAnim: Current version not supported ! getVersion:" + CoreHelper.getVersion() + " config:" + json);
                return null;
            }
            VisualCustomFilter customFilter = new VisualCustomFilter();
            int ver = jsonObject.optInt("ver", 0);
            // Only the value 1 turns these flags on; a missing key or any other number gives
            // false, and both are handed to CustomAnimation.
            boolean isOverlay = (jsonObject.optInt("applyScreen", 0) == 1);
            boolean isOk = (jsonObject.optInt("kok", 0) == 1);
            if (ver >= 2) {
                customFilter.setName(jsonObject.optString("name", ""));
            }
            // A missing repeatMode becomes 0 and a missing duration becomes 0 seconds.
            customFilter.setRepeatMode(jsonObject.optInt("repeatMode", 0));
            customFilter.setDuration((float) jsonObject.optDouble("duration", 0));

            String shader = jsonObject.optString("fragShader");
            String assets;
            if (!TextUtils.isEmpty(shader)) {
                assets = new File(configDir, shader).getAbsolutePath();
                if (FileUtils.isExist(assets)) {
                    customFilter.setFragmentShader(assets);
                }
            }
            shader = jsonObject.optString("vertShader");
            if (!TextUtils.isEmpty(shader)) {
                assets = new File(configDir, shader).getAbsolutePath();
                if (FileUtils.isExist(assets)) {
                    customFilter.setVertexShader(assets);
                }
            }

            // Unlike the shaders, the script is looked up whenever the key exists, and its
            // existence is checked with the context-aware FileUtils overload.
            if (jsonObject.has("script")) {
                shader = jsonObject.optString("script");
                assets = new File(configDir, shader).getAbsolutePath();
                if (FileUtils.isExist(context, assets)) {
                    customFilter.setScript(assets);
                }
            }

            // An absent or zero "nit" gives true, and any non-zero value gives false.
            boolean isRegisterTexture = jsonObject.optInt("nit") == 0;
            FilterConfigApplier.applyTextureResources(jsonObject, customFilter, configDir.getAbsolutePath(), isRegisterTexture, null);

            boolean haveMaskTexture = false;
            final TextureResource[] textureResources = customFilter.getTextureResources();
            if (null != textureResources) {
                for (TextureResource textureResource : textureResources) {
                    if (2 == textureResource.getResourceType()) {
                        haveMaskTexture = true;
                        break;
                    }
                }
            }
            // No mask input is added for animations; this block only replaces the texture array
            // with a new one holding the same entries, or an empty array when the config gave
            // none.
            if (!haveMaskTexture) {
                List<TextureResource> list = new ArrayList<>();
                if (null != textureResources) {
                    Collections.addAll(list, textureResources);
                }
                TextureResource[] newTextureResources = new TextureResource[list.size()];
                list.toArray(newTextureResources);
                customFilter.setTextureResources(newTextureResources);
            }
            JSONArray otherArray = jsonObject.optJSONArray("other");
            //ver >= 6
            if (ver >= 6 && null != otherArray) {
                List<VisualCustomFilter> others = new ArrayList<>();
                for (int i = 0; i < otherArray.length(); i++) {
                    JSONObject other = otherArray.getJSONObject(i);
                    String builtIn = other.optString("builtIn", "");
                    VisualCustomFilter customFilter2 = TextUtils.isEmpty(builtIn) ?
                            new VisualCustomFilter() : new VisualCustomFilter(false, builtIn);
                    customFilter2.setName(other.getString("name"));
                    FilterConfigApplier.applyFilterConfig(context, customFilter2, false, other, configDir.getPath(), null);
                    others.add(customFilter2);
                }
                customFilter.setOther(others);
            }
            // The sub-filters ride along on the main filter, so one registration covers all of
            // them.
            int filterIndex = registerFilter(context, customFilter);
            return new CustomAnimation(filterIndex, isOverlay, isOk);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 注册转场</br>
     *
     * @param filterPath :文件夹路径(文件夹下必须存在"config.json")或着色器文件路径
     * @return null fail ，otherwise success
     */
    public static ITransition registerTransition(String filterPath) {
        // The path may be a package folder holding config.json or a single shader file; the else
        // branch below handles the file case.
        Context context = EnhanceVideoEditor.getAppContext();
        if (context == null || TextUtils.isEmpty(filterPath) || !FileUtils.isExist(filterPath)) {
            Log.e(TAG, "registerTransition: " + filterPath + " context:" + context);
            return null;
        }
        File configDir = new File(filterPath);
        VisualCustomFilter customFilter;
        if (configDir.isDirectory()) {
            String json = FileUtils.readTxtFile(new File(configDir, "config.json"));
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObjectEx jsonObject;
            try {
                jsonObject = new JSONObjectEx(json);
                int minVer = jsonObject.optInt("minCoreVer", 0);
                if (minVer > CoreHelper.getVersionCode()) {
                    Log.e(TAG, "registerTransition: Current version not supported ! getVersion:" + CoreHelper.getVersion() + " config:" + json);
                    return null;
                }
                // A built-in transition returns early with the built-in's own type and is never
                // registered.
                String builtIn = jsonObject.optString("builtIn", "");
                if (!TextUtils.isEmpty(builtIn)) {
                    customFilter = new VisualCustomFilter(true, builtIn);
                    return new CustomTransition(customFilter.getTransition().getType());
                }

                customFilter = new VisualCustomFilter(true);
                int ver = jsonObject.optInt("ver", 0);
                if (ver >= 2) {
                    customFilter.setName(jsonObject.optString("name", ""));
                }
                String shader = jsonObject.optString("fragShader");
                String assets;
                if (!TextUtils.isEmpty(shader)) {
                    assets = new File(configDir, shader).getAbsolutePath();
                    if (FileUtils.isExist(assets))
                        customFilter.setFragmentShader(assets);
                }
                shader = jsonObject.optString("vertShader");
                if (!TextUtils.isEmpty(shader)) {
                    assets = new File(configDir, shader).getAbsolutePath();
                    if (FileUtils.isExist(assets)) {
                        customFilter.setVertexShader(assets);
                    }
                }
                // A missing duration becomes 0 seconds.
                customFilter.setDuration((float) jsonObject.optDouble("duration", 0));

                FilterConfigApplier.applyTextureResources(jsonObject, customFilter, configDir.getAbsolutePath(), false, null);

                // Resource type 1 marks an input slot of the transition kind that the default
                // "from" and "to" entries fill.
                boolean haveTransitionTexture = false;
                final TextureResource[] textureResources = customFilter.getTextureResources();
                if (null != textureResources) {
                    for (TextureResource textureResource : textureResources) {
                        if (1 == textureResource.getResourceType()) {
                            haveTransitionTexture = true;
                            break;
                        }
                    }
                }
                // Example: config textures [T] with no type-1 entry become [from, to, T], so both
                // transition inputs always come first.
                if (!haveTransitionTexture) {
                    List<TextureResource> list = new ArrayList<>();
                    list.add(new TextureResource("from"));
                    list.add(new TextureResource("to"));
                    if (null != textureResources) {
                        Collections.addAll(list, textureResources);
                    }
                    TextureResource[] newTextureResources = new TextureResource[list.size()];
                    list.toArray(newTextureResources);
                    customFilter.setTextureResources(newTextureResources);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // For a plain file, the file's text is passed as the fragment shader, whereas the
            // folder branch passes a file path.
            customFilter = new VisualCustomFilter(true);
            customFilter.setFragmentShader(FileUtils.readTxtFile(context, configDir.getAbsolutePath()));
            customFilter.setTextureResources(new TextureResource[]{new TextureResource("from"),
                    new TextureResource("to")});
        }
        // Both branches reach this point; only the built-in case above avoids registration.
        int filterIndex = registerFilter(context, customFilter);
        return new CustomTransition(filterIndex);
    }

    /**
     * 注册效果</br>
     *
     * @param filterPath :文件夹路径，文件夹下必须存在"config.json"
     * @return null fail ，otherwise success
     */
    public static IEffect registerEffect(String filterPath) {
        Context context = EnhanceVideoEditor.getAppContext();
        if (context == null || TextUtils.isEmpty(filterPath) || !FileUtils.isExist(filterPath)) {
            Log.e(TAG, "registerEffect: " + filterPath + " context:" + context);
            return null;
        }
        File configDir = new File(filterPath);
        String json = FileUtils.readTxtFile(new File(configDir, "config.json"));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        VisualCustomFilter customFilter;
        JSONObjectEx jsonObject;
        // Stays null if constructing the JSON object fails, and that null is what the method then
        // returns.
        EffectParams ep = null;
        try {
            jsonObject = new JSONObjectEx(json);
            ep = new EffectParams();
            int minVer = jsonObject.optInt("minCoreVer", 0);
            if (minVer > CoreHelper.getVersionCode()) {
                Log.e(TAG, "registerEffect: Current version not supported ! getVersion:" + CoreHelper.getVersion() + "  config:" + json);
                return null;
            }
            JSONArray color = jsonObject.optJSONArray("color");
            // The color is applied only with exactly four entries, even though parseColor also
            // accepts three.
            if (color != null && color.length() == 4) {
                ep.setColor(parseColor(color));
            }
            // -1 serves as the "absent" marker: a missing duration leaves ep's duration untouched,
            // and so does an explicit -1.
            float duration = (float) jsonObject.optDouble("duration", -1);
            if (-1 != duration) {
                ep.setDuration(duration);
            }

            String builtIn = jsonObject.optString("builtIn", "");
            // "illusion" gets a fixed id, and no filter is built or registered for it.
            if (builtIn.equals("illusion")) {
                ep.setId(65557);
            } else {
                int ver = jsonObject.optInt("ver", 0);
                JSONArray effectArray = jsonObject.optJSONArray("effect");
                // Version 2 and later configs with an "effect" array are built by
                // buildEffectFilter, whose null result is caught just below.
                if (ver >= 2 && effectArray != null) {
                    customFilter = FilterConfigApplier.buildEffectFilter(context, effectArray, false, duration, filterPath, null);
                } else {
                    customFilter = new VisualCustomFilter();
                    if (ver >= 2) {
                        customFilter.setName(jsonObject.optString("name", ""));
                    }
                    FilterConfigApplier.applyFilterConfig(context, customFilter, false, jsonObject, filterPath, null);
                }

                // Here the caller gets null rather than a half-filled EffectParams.
                if (null == customFilter) {
                    return null;
                }
                // The filter's duration is set only when the key exists, using the value parsed
                // above.
                if (jsonObject.has("duration")) {
                    customFilter.setDuration(duration);
                }
                // repeatMode is honoured only from config version 5.
                if (ver >= 5) {
                    customFilter.setRepeatMode(jsonObject.optInt("repeatMode", 0));
                }
                int filterIndex = registerFilter(context, customFilter);
                // For a registered effect, the id is the registry index.
                ep.setId(filterIndex);
            }
        } catch (JSONException e) {
            // After ep has been created, a parse failure still returns ep with whatever fields
            // were set before the exception.
            e.printStackTrace();
        }
        return ep;
    }

    /**
     * Registers the filter with CoreHelper, then broadcasts it under
     * "action_register_custom_filter" with the filter as the "_custom_filter" extra, so receivers
     * learn of it. CoreHelper's index is returned whether or not the broadcast reaches anyone.
     */
    private static int registerFilter(Context context, VisualCustomFilter customFilter) {
        int index = CoreHelper.registerCustomFilter(context, customFilter);
        Intent intent = new Intent("action_register_custom_filter");
        intent.putExtra("_custom_filter", customFilter);
        BroadcastHelper.getInstance().sendBroadcast(intent);
        return index;
    }

    /**
     * Four entries are read as red, green and blue channel values plus an alpha fraction scaled by
     * 255. Example: [255, 128, 0, 0.5] gives alpha 127 (127.5 truncated), red 255, green 128, blue
     * 0. Three entries give an opaque color, and any other length or a read error falls back to
     * Color.GREEN.
     */
    private static int parseColor(JSONArray array) {
        if (array != null) {
            try {
                if (array.length() == 4) {
                    return Color.argb((int) (array.getDouble(3) * 255), (int) array.getDouble(0),
                            (int) array.getDouble(1), (int) array.getDouble(2));
                } else if (array.length() == 3) {
                    return Color.rgb((int) array.getDouble(0), (int) array.getDouble(1),
                            (int) array.getDouble(2));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return Color.GREEN;
    }
}
