package com.alvaza.utils;

import android.os.Handler;
import android.os.Looper;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.animation.core.AEComposition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads an animation fragment: a composition file (JSON), or a folder holding data.json beside
 * its pictures. Image layers (ty 2) become the fragment's layers, sound layers (ty 6) its sound
 * layers, each on the part of the composition between its in and out frames.
 */
public class AEFragmentUtils {

    /**
     * Both callbacks arrive on the main thread.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        void onLoadFailed(int errorCode, String errMsg);
    }

    /**
     * Reads the fragment off the main thread; the listener hears on the main thread.
     *
     * @throws InvalidArgumentException when there is no composition file at the path
     */
    public static void load(String path, final AEFragmentListener listener) throws InvalidArgumentException {
        File file = new File(path);
        // A folder means its data.json; any other path is taken as the JSON file itself.
        final File json = file.isDirectory() ? new File(file, "data.json") : file;
        if (!json.isFile()) {
            throw new InvalidArgumentException("No animation fragment at " + path);
        }
        // The Handler is bound to the main looper, so the listener runs on the UI thread whichever
        // thread called load.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(() -> {
            try {
                AEFragmentInfoImpl info = parse(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
                // Pictures are looked up beside the JSON file, so a plain file path uses its own
                // folder.
                info.setImagesFolder(json.getParentFile().getAbsolutePath());
                handler.post(() -> listener.onLoadComplete(info));
            } catch (IOException | JSONException e) {
                // Read and parse errors reach the listener as code -1 with the exception's text.
                handler.post(() -> listener.onLoadFailed(-1, e.toString()));
            }
        }, "AEFragmentUtils");
        // Daemon, so a pending load does not keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads the same JSON twice: the animation library builds the composition, and a plain JSON
     * read walks the layers to collect image and sound layers, with their in/out range as
     * fractions of the composition. Usable directly on any thread.
     */
    static AEFragmentInfoImpl parse(String json) throws JSONException {
        AEComposition composition = AEComposition.fromJson(json);
        JSONObject root = new JSONObject(json);
        // Frames run from ip (0 when absent) to op, which is required. E.g. ip 0 and op 150 give
        // 150 frames.
        float inFrame = (float) root.optDouble("ip", 0), frames = (float) root.getDouble("op") - inFrame;
        // The library's duration divided by 1000 is the duration every layer is given.
        float duration = composition.getDuration() / 1000f;
        List<LayerInfoImpl> images = new ArrayList<>(), sounds = new ArrayList<>();
        JSONArray layers = root.optJSONArray("layers");
        for (int i = 0; layers != null && i < layers.length(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            int type = layer.optInt("ty");
            // Every other layer type is skipped.
            if (type != 2 && type != 6) {
                continue;
            }
            LayerInfoImpl info = new LayerInfoImpl(layer.optString("nm"), layer.optString("refId"), duration);
            // The layer's range as fractions of the composition: with ip 0 and 150 frames, a layer
            // from 30 to 90 gets 0.2 to 0.6. A missing ip or op defaults to the composition's
            // ends, giving 0 or 1.
            info.addTimeLine(new LayerInfoImpl.TimeLineImpl(((float) layer.optDouble("ip", inFrame) - inFrame) / frames,
                    ((float) layer.optDouble("op", inFrame + frames) - inFrame) / frames, duration));
            (type == 2 ? images : sounds).add(info);
        }
        AEFragmentInfoImpl info = new AEFragmentInfoImpl(composition);
        info.setLayers(images, 0);
        info.setAudioLayers(sounds);
        // Called only after both image and sound lists are set.
        info.splitLayers();
        return info;
    }
}
