/*
 * View model for turning a finished picture work into a template. The calls must come in order:
 * init builds the track rows, next creates the TemplateInfo and holds it, and processTemplate
 * takes that held TemplateInfo. processTemplate writes the folder and cover on a worker thread,
 * then uploads. Every failure posts false to hideLoading, and only a successful upload posts true.
 * Loading text and upload progress both go to tempLoading.
 */
package com.lannovo.uisdk.data.vm.template;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lannovo.bean.template.ReplaceType;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.ExtImageInfo;
import com.lannovo.uisdk.bean.image.VirtualIImageInfo;
import com.lannovo.uisdk.bean.model.CollageInfo;
import com.lannovo.uisdk.bean.model.WordInfoExt;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.UploadModel;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.helper.BitmapUtil;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.PEImageObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes a template of a picture work: init lists its tracks (background, pictures-in-picture,
 * captions, each under a title row) for locking, limiting and grouping; next writes the choices
 * into a TemplateInfo; processTemplate writes the template folder with its cover and uploads it
 * to the template server (hideLoading gets true once it is stored there).
 */
public class TemplateMakeActivityVM extends AndroidViewModel {
    /**
     * Count of picture rows: the background, if any, plus one for each picture-in-picture.
     */
    private final MutableLiveData<Integer> mPictureNum = new MutableLiveData<>();
    private final MutableLiveData<Integer> mTextNum = new MutableLiveData<>();
    /**
     * Text for the loading view; it holds the packing message first, then upload percentages, or
     * the failure message.
     */
    private final MutableLiveData<String> mTempLoading = new MutableLiveData<>();
    /**
     * Posts true only after a successful upload; any failure, including a missing TemplateInfo,
     * posts false.
     */
    private final MutableLiveData<Boolean> mHideLoading = new MutableLiveData<>();
    private final MutableLiveData<List<ReplaceMedia>> mListMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<List<String>> mLiveTrackList = new MutableLiveData<>();
    /**
     * Filled by next and read by processTemplate, so processTemplate fails unless next has run
     * first.
     */
    private final MutableLiveData<TemplateInfo> mTemplateInfoMutableLiveData = new MutableLiveData<>();

    public TemplateMakeActivityVM(@NonNull Application application) {
        super(application);
        PathUtils.initialize(application);
    }

    public MutableLiveData<Integer> getPictureNum() {
        return mPictureNum;
    }

    public MutableLiveData<Integer> getTextNum() {
        return mTextNum;
    }

    public MutableLiveData<String> getTempLoading() {
        return mTempLoading;
    }

    public MutableLiveData<Boolean> getHideLoading() {
        return mHideLoading;
    }

    public MutableLiveData<List<ReplaceMedia>> getListMutableLiveData() {
        return mListMutableLiveData;
    }

    public MutableLiveData<List<String>> getLiveTrackList() {
        return mLiveTrackList;
    }

    public MutableLiveData<TemplateInfo> getTemplateInfoMutableLiveData() {
        return mTemplateInfoMutableLiveData;
    }

    /**
     * Lists the work's tracks; runs on the main thread.
     */
    public void init(VirtualIImageInfo info) {
        // The result is a flat list in which each non-empty section starts with a title row. A
        // background, two pictures-in-picture and three captions give nine rows and three track
        // names, with a picture count of 3 and a text count of 3.
        List<ReplaceMedia> list = new ArrayList<>();
        List<String> tracks = new ArrayList<>();
        int pictures = 0;
        PEImageObject background = info.getExtImageInfo().getBackground();
        if (background != null) {
            addTitle(list, tracks, getApplication().getString(R.string.lannovo_track_bg));
            // The background row keeps position 0 and group 0, since neither is set on it.
            ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeBG);
            media.setMediaObject(background);
            media.setCover(background.getMediaPath());
            list.add(media);
            pictures++;
        }
        List<CollageInfo> collages = info.getCollageInfos();
        // The collage list must be non-null, because isEmpty is called on it directly.
        if (!collages.isEmpty()) {
            addTitle(list, tracks, getApplication().getString(R.string.lannovo_edit_menu_pip));
            for (int i = 0; i < collages.size(); i++) {
                CollageInfo collage = collages.get(i);
                ReplaceMedia media = new ReplaceMedia(ReplaceType.TypePip);
                media.setMediaObject(collage.getImageObject());
                media.setCover(collage.getImageObject().getMediaPath());
                // The position is the index in the collage list, which is what isSame later
                // matches against.
                media.setPosition(i);
                // The group is taken from the collage itself, not from the row's position.
                media.setGroup(collage.groupId);
                list.add(media);
                pictures++;
            }
        }
        List<WordInfoExt> words = info.getWordInfoList();
        if (!words.isEmpty()) {
            addTitle(list, tracks, getApplication().getString(R.string.lannovo_track_text));
            for (int i = 0; i < words.size(); i++) {
                ReplaceMedia media = new ReplaceMedia(ReplaceType.TypeWord);
                media.setWordInfoExt(words.get(i));
                media.setPosition(i);
                list.add(media);
            }
        }
        // These calls use setValue, which LiveData allows only on the main thread.
        mPictureNum.setValue(pictures);
        mTextNum.setValue(words.size());
        mLiveTrackList.setValue(tracks);
        mListMutableLiveData.setValue(list);
    }

    /**
     * Each title row and its track name are added in the same call, so the n-th title row and the
     * n-th track name always refer to the same section.
     */
    private static void addTitle(List<ReplaceMedia> list, List<String> tracks, String name) {
        ReplaceMedia title = new ReplaceMedia(ReplaceType.TypeTitle);
        title.setName(name);
        list.add(title);
        tracks.add(name);
    }

    /**
     * Writes the work and the tracks' locks, limits and groups into a new TemplateInfo; runs on the
     * main thread.
     */
    public void next(VirtualIImageInfo info, boolean writeGroup, List<ReplaceMedia> list) {
        // Every call builds a new TemplateInfo and replaces the one held before.
        TemplateInfo templateInfo = new TemplateInfo();
        templateInfo.setContext(getApplication());
        templateInfo.setShortImage(info);
        // The caller's list is passed in directly, not copied.
        templateInfo.setReplaceList(list);
        templateInfo.setWriteGroup(writeGroup);
        mTemplateInfoMutableLiveData.setValue(templateInfo);
    }

    /**
     * Writes the template (size, name, description, cover) and uploads it under category.
     */
    public void processTemplate(VirtualIImageInfo info, int width, int height, String name, String description,
                                String category) {
        TemplateInfo templateInfo = mTemplateInfoMutableLiveData.getValue();
        // When next has not run, the call fails at once, still on the main thread, with nothing
        // written.
        if (templateInfo == null) {
            mHideLoading.setValue(false);
            return;
        }
        // These changes are made to the same TemplateInfo that the LiveData holds, before the
        // background task starts.
        templateInfo.getBase().mName = name;
        templateInfo.getBase().mDescription = description;
        templateInfo.getBase().mWidth = width;
        templateInfo.getBase().mHeight = height;
        templateInfo.setDraft(false);
        mTempLoading.setValue(getApplication().getString(R.string.lannovo_zip_file));
        ThreadPoolUtils.executeEx(() -> {
            // writeInfo returns null on success. Because of the short-circuit, the cover is
            // written only after writeInfo succeeds, and the upload starts only after both steps
            // succeed.
            String error = templateInfo.writeInfo();
            if (error != null || !writeCover(info, templateInfo)) {
                // The worker thread uses postValue, since setValue is not allowed off the main
                // thread.
                mHideLoading.postValue(false);
                return;
            }
            new UploadModel(getApplication(), new UploadModel.OnTemplateUploadListener() {
                @Override
                public void onSuccess() {
                    mHideLoading.postValue(true);
                }

                @Override
                public void onFailed(String msg) {
                    // The failure message replaces the progress text before false is posted, so
                    // the message is there when the loading view closes.
                    mTempLoading.postValue(msg);
                    mHideLoading.postValue(false);
                }

                @Override
                public void onProgress(String percent) {
                    mTempLoading.postValue(percent);
                }
            }).uploadTemplateFile(templateInfo, category);
        });
    }

    /**
     * The cover is the work's background, or its first picture-in-picture, or its colour.
     */
    private boolean writeCover(VirtualIImageInfo info, TemplateInfo templateInfo) {
        ExtImageInfo ext = info.getExtImageInfo();
        PEImageObject media = ext.getBackground();
        // The background is preferred; the first picture-in-picture is used only when there is no
        // background.
        if (media == null && !info.getCollageInfos().isEmpty()) {
            media = info.getCollageInfos().get(0).getImageObject();
        }
        Bitmap cover;
        if (media != null) {
            cover = BitmapUtil.getBitmap(getApplication(), media, 640);
        } else {
            // With no media at all, the cover is a 64×64 bitmap filled with the work's background
            // colour.
            cover = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            cover.eraseColor(ext.getBackgroundColor());
        }
        try {
            // The cover is saved at quality 90 into the template folder under the cover name from
            // the base info. An IOException returns false, which stops processTemplate before the
            // upload.
            BitmapUtils.saveBitmapToFile(cover, false, 90,
                    new File(templateInfo.getPath(), templateInfo.getBase().mCover).getAbsolutePath());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
