/*
 * Checks its inputs, then starts one SDK export per call and reports the outcome through the live
 * data. postValue is used, so the end callback may come from any thread. A missing callback,
 * picture or rect, or an empty rect, posts null at once without exporting.
 */
package com.lannovo.uisdk.ui.card.vm;

import android.app.Application;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.uisdk.ui.card.listener.ExportCallback;
import com.alvaza.VirtualImage;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.ImageConfig;

import java.io.File;

/**
 * Writes a card through the SDK's picture export, in the size of the given rect, into the app's
 * "card" folder; the live data gets the file's path, or null when the export fails.
 */
public class ExportVM extends AndroidViewModel {
    private final MutableLiveData<String> mLiveData = new MutableLiveData<>();

    public ExportVM(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<String> getLiveData() {
        return mLiveData;
    }

    public void export(ExportCallback callback, Rect rect) {
        VirtualImage image = callback != null ? callback.getVirtualImage() : null;
        if (image == null || rect == null || rect.isEmpty()) {
            mLiveData.postValue(null);
            return;
        }
        File dir = new File(getApplication().getFilesDir(), "card");
        dir.mkdirs();
        // The millisecond timestamp keeps exports apart, and the rect's width and height become
        // the output size in pixels.
        String path = new File(dir, "card_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        image.export(getApplication(), path, new ImageConfig(rect.width(), rect.height()), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // This always returns true, so the export is never stopped from here.
                return true;
            }

            @Override
            public void onExportEnd(int result, int extra, String info) {
                // A negative result, or a missing file, posts null.
                mLiveData.postValue(result >= 0 && new File(path).exists() ? path : null);
            }
        });
    }
}
