/*
 * Packs a template folder into a zip and sends it to the server with its cover image and form
 * fields, then reports the outcome through OnTemplateUploadListener. uploadTemplateFile checks
 * input, network and files, then builds the zip and hands the paths to upload. upload builds the
 * multipart form and calls PENetworkRepository.upload, reading the result from its return value.
 * The listener gets exactly one onSuccess or onFailed per call, and onProgress while each file
 * body is written.
 */
package com.lannovo.uisdk.bean.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannovo.bean.UploadResult;
import com.lannovo.net.repository.PENetworkRepository;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.util.PathUtils;
import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UploadModel {
    private static final String TAG = "UploadModel";

    /**
     * Form field names sent with the upload request.
     */
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_PICTURE_NEED = "picture_need";
    private static final String KEY_VIDEO_NEED = "video_need";
    private static final String KEY_TEXT_NEED = "text_need";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TYPE_NAME = "type_name";
    private static final String KEY_TYPE_ID = "type_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_COVER = "cover";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_FILE = "file";

    /**
     * Fixed names inside the template folder; ZIP_NAME and COVER are also the file names given to
     * the multipart parts.
     */
    public static final String CONFIG = "config.json";
    public static final String COVER = "cover.jpg";
    public static final String VIDEO = "video.mp4";
    public static final String ZIP_NAME = "file.zip";

    private final OnTemplateUploadListener mListener;
    private final Context mContext;

    public UploadModel(Context context, OnTemplateUploadListener listener) {
        mListener = listener;
        mContext = context;
    }

    /**
     * Every early exit calls onFailed with a short message before returning, so the listener
     * always hears back.
     */
    public void uploadTemplateFile(TemplateInfo info, String type) {
        if (info == null || TextUtils.isEmpty(info.getPath()) || mContext == null) {
            onFailed("info null");
            return;
        }
        // 0 means no network connection
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(mContext.getString(R.string.common_check_network));
            return;
        }
        TemplateBase base = info.getBase();
        int picture_need = base.mPictureNeed;
        int video_need = base.mVideoNeed;

        // When both counts are zero, info.getReplace(true) runs and the counts are re-read from
        // the same base, so values that call stores there are the ones sent.
        if (picture_need == 0 && video_need == 0) {
            info.getReplace(true);
            picture_need = base.mPictureNeed;
            video_need = base.mVideoNeed;
        }
        Log.e(TAG, "uploadTemplateFile: " + base);
        // The cover must exist before any zipping, because it is uploaded as its own part.
        String coverPath = base.getCoverPath(info.getPath());
        if (!FileUtils.isExist(coverPath)) {
            onFailed("cover does not exist");
            return;
        }

        // The zip is written inside the template folder itself, which is why the zip call leaves
        // ZIP_NAME out.
        String zipPath = PathUtils.getFilePath(info.getPath(), ZIP_NAME);
        if (TextUtils.isEmpty(zipPath)) {
            onFailed("unknown error");
            return;
        }
        Log.e(TAG, "uploadTemplateFile: " + zipPath);
        // The zip is made afresh on every upload, so it holds what was made this time. It leaves
        // out .nomedia, the zip itself, the cover and the video, since the cover is sent as its
        // own part.
        try {
            FileUtils.zip(info.getPath(), zipPath, ".nomedia", ZIP_NAME, COVER, VIDEO);
        } catch (Exception e) {
            onFailed("zip error " + e.getMessage());
            return;
        }
        // Checked again after zipping, since a zip that throws no error may still leave no file.
        if (!FileUtils.isExist(zipPath)) {
            onFailed("file does not exist");
            return;
        }
        // The text count is read straight from base, while the picture and video counts may have
        // come from the re-read above.
        upload(base, type, zipPath, coverPath, picture_need, base.mTextNeed, video_need);
    }

    private MultipartBody.Part createFormData(String key, String value) {
        return MultipartBody.Part.createFormData(key, value);
    }

    /**
     * Adds eleven text parts, then the zip and cover file parts, and maps code 0 to onSuccess and
     * any other code to onFailed with the server message.
     */
    private void upload(TemplateBase base, String type_name, String zip, String cover, int picNeed, int textNeed, int videoNeed) {
        List<MultipartBody.Part> filedList = new ArrayList<>();
        filedList.add(createFormData(KEY_APP_KEY, PENetworkRepository.getAppkey()));
        filedList.add(createFormData(KEY_NAME, base.mName));
        filedList.add(createFormData(KEY_DESC, base.mDescription));
        filedList.add(createFormData(KEY_PICTURE_NEED, String.valueOf(picNeed)));
        filedList.add(createFormData(KEY_VIDEO_NEED, String.valueOf(videoNeed)));
        filedList.add(createFormData(KEY_TEXT_NEED, String.valueOf(textNeed)));
        filedList.add(createFormData(KEY_VERSION, String.valueOf(AlvaZa.getVersionCode())));
        // The request type is fixed; the caller's type only fills type_name.
        filedList.add(createFormData(KEY_TYPE, "templateApiImage"));
        filedList.add(createFormData(KEY_TYPE_NAME, type_name));
        filedList.add(createFormData(KEY_WIDTH, String.valueOf(base.mWidth)));
        filedList.add(createFormData(KEY_HEIGHT, String.valueOf(base.mHeight)));
        // Each file body carries its own label string, so progress text tells the zip and the
        // cover apart.
        MultipartBody.Part file = MultipartBody.Part.createFormData(KEY_FILE, ZIP_NAME, createCustomRequestBody(new File(zip), mContext.getString(R.string.lannovo_zip_file), mListener));
        MultipartBody.Part fileCover = MultipartBody.Part.createFormData(KEY_COVER, COVER, createCustomRequestBody(new File(cover), mContext.getString(R.string.lannovo_template_cover), mListener));
        UploadResult result = PENetworkRepository.upload(filedList, file, fileCover);
        if (result != null) {
            if (result.getCode() == 0) {
                onSuccess();
            } else {
                onFailed(result.getMsg());
            }
        } else {
            // A null result is reported as a failure with an empty message.
            onFailed("");
        }
    }

    private void onSuccess() {
        if (mListener != null) mListener.onSuccess();
    }

    /**
     * Both callbacks skip a null listener, so the model runs without one.
     */
    private void onFailed(String msg) {
        if (mListener != null) mListener.onFailed(msg);
    }

    /**
     * Streams a file as application/octet-stream, reporting progress as a label followed by the
     * percent sent.
     */
    private RequestBody createCustomRequestBody(final File file, final String msg, final OnTemplateUploadListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Source source;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // Counts down from the file length, so the percent is the bytes written so far
                    // over the total.
                    long remaining = contentLength();
                    long readCount;
                    // Reads up to 2048 bytes at a time into the buffer and writes that many to the
                    // sink.
                    while ((readCount = source.read(buf, 2048)) != -1) {
                        sink.write(buf, readCount);
                        remaining -= readCount;
                        // For a 10000-byte file, after the first 2048 bytes the text is the label
                        // followed by "20.5 %".
                        listener.onProgress(String.format(Locale.CHINA, "%s%.1f %%", msg, (contentLength() - remaining) * 100.0f / contentLength()));
                    }
                } catch (Exception e) {
                    // Read and write errors are printed here and not thrown, so writeTo returns
                    // normally.
                    e.printStackTrace();
                }
            }
        };
    }

    public interface OnTemplateUploadListener {
        void onSuccess();

        void onFailed(String msg);

        void onProgress(String percent);
    }
}
