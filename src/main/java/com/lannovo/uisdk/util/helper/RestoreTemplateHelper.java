/*
 * Prepares restored captions and stickers for a preview of width by height before the preview is
 * built. The shared style sizes are set first. Each caption then gets the parent size, is bound to
 * the image and its view, and is re-measured, and each sticker gets the parent size. The callback
 * runs at the end, on the calling thread.
 */
package com.lannovo.uisdk.util.helper;

import android.app.Activity;

import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.StickerInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.alvaza.VirtualImage;
import com.alvaza.VirtualImageView;
import com.alvaza.exception.InvalidArgumentException;

import java.util.List;

/**
 * Lays a work restored from a template out in its preview: styles take the preview's size, the
 * captions are measured in it and bound to the player; then the callback builds the preview.
 */
public class RestoreTemplateHelper {

    public interface Callback {
        void onComplete();
    }

    public void restoreTemplate(Activity activity, VirtualImage virtualImage, VirtualImageView view,
                                int width, int height, List<WordInfoExt> words, List<StickerInfo> stickers,
                                List<CollageInfo> overlays, Callback callback) {
        CommonStyleUtils.init(width, height);
        if (words != null) {
            for (WordInfoExt word : words) {
                word.getCaption().setParentSize(width, height, false);
                // A caption that fails to bind is still measured; only the error is printed.
                try {
                    word.getCaption().setVirtualVideo(virtualImage, view);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                word.refreshMeasuring();
            }
        }
        if (stickers != null) {
            for (StickerInfo sticker : stickers) {
                sticker.setParent(width, height);
            }
        }
        // Runs even when both lists are null.
        callback.onComplete();
    }
}
