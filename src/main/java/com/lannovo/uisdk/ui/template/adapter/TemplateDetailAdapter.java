/*
 * Lists templates in a RecyclerView detail view and runs up to three downloads per row: the
 * template package, a preview video inside the unpacked package, and a shareable video written
 * into the device media store. Tapping a row's next button either hands an item that already
 * exists to OnDetailListener.onClickItem or starts the package download. When the package
 * finishes, it is unzipped on a pool thread, its folder is stored on the item, the preview video
 * is fetched, and onClickItem fires. Rows in progress are tracked as string position keys in
 * mDownList and mDownVideoList, which drive the loading overlay and progress text. release is
 * meant for page close; it drops pending handler posts and cancels DownLoadUtils transfers.
 */
package com.lannovo.uisdk.ui.template.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.BaseRVAdapter;
import com.lannovo.uisdk.bean.template.TemplateInfo;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.bean.template.bean.TemplateBase;
import com.lannovo.uisdk.util.PathUtils;
import com.lannovo.uisdk.util.Utils;
import com.lannovo.utils.glide.GlideUtils;
import com.dalrivio.common.widget.loading.LoadingView;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * AE详情页面Adapter，包括分享、下载。
 */
public class TemplateDetailAdapter extends BaseRVAdapter<TemplateDetailAdapter.DetailHolder> {
    private final Context mContext;
    private final ArrayList<TemplateShowInfo> mAEInfoList = new ArrayList<>();
    /**
     * Positions, stored as strings, whose template package is downloading. A row shows the loading
     * overlay while its key is in this list. For example, row 3 is tracked as "3".
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Positions whose media-store video is downloading. Keys are added in startDownVideo and
     * removed through mHandler posts made from the OkHttp callback.
     */
    private final ArrayList<String> mDownVideoList = new ArrayList<>();
    private OnDetailListener mListener;
    private RequestManager mRequestManager;
    /**
     * A single progress percentage shared by all rows. Every row in mDownList shows the latest
     * onProgress value, not its own value.
     */
    private int mProgress;
    /**
     * Limit on the size of each download list. A start request made when a list already holds ten
     * keys returns without doing anything.
     */
    private static final int MAX_DOWN = 10;
    /**
     * Handler built with a no-op callback on the constructing thread's looper. OkHttp callbacks
     * post their list and listener work through it. release sets it to null, and later posts are
     * then skipped.
     */
    private Handler mHandler;

    public TemplateDetailAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mHandler = new Handler(message -> false);
        mRequestManager = requestManager;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lannovo_item_template_datail, viewGroup, false);
        return new DetailHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailHolder viewHolder, int position) {
        TemplateShowInfo templateInfo = mAEInfoList.get(position);

        // The item is read again by position at click time. An item that already exists opens
        // directly; otherwise its package download starts. Nothing happens when no listener is
        // set.
        viewHolder.mNext.setOnClickListener(view -> {
            if (mListener != null) {
                TemplateShowInfo item = getItem(position);
                if (item.isExists()) {
                    mListener.onClickItem(position, item);
                } else {
                    startDown(position);
                }
            }
        });
        viewHolder.mName.setText(String.format("@ %s", templateInfo.getName()));
        viewHolder.mDescription.setText(templateInfo.getDescription());

        String txt = templateInfo.getInfo();
        if (TextUtils.isEmpty(txt)) {
            viewHolder.mInfo.setVisibility(View.GONE);
        } else {
            viewHolder.mInfo.setVisibility(View.VISIBLE);
            viewHolder.mInfo.setText(txt);
        }
        // Download state is keyed by position, not by item, so after addStyles a key applies to
        // whichever item now sits at that index.
        String key = String.valueOf(position);
        if (mDownList.contains(key)) {
            viewHolder.mRlLoading.setVisibility(View.VISIBLE);
            viewHolder.mLoadingView.setVisibility(View.VISIBLE);
            viewHolder.mLlLoading.setVisibility(View.VISIBLE);
            // Shows the shared mProgress value; for example, 45 becomes "45%".
            txt = mProgress + "%";
            viewHolder.mTvProgress.setText(txt);
        } else {
            viewHolder.mRlLoading.setVisibility(View.GONE);
            viewHolder.mLoadingView.setVisibility(View.GONE);
            viewHolder.mLlLoading.setVisibility(View.GONE);
        }

        mDownVideoList.contains(key);

        // The share button is hidden on every bind. Sharing is reported through startDownVideo and
        // onShare instead.
        viewHolder.mBtnShare.setVisibility(View.GONE);

        // The cover request is sized from the item's width and height, truncated to int.
        GlideUtils.setCover(mRequestManager, viewHolder.mPlayerView, templateInfo.getCover(),
                (int) templateInfo.getWidth(), (int) templateInfo.getHeight());
    }

    @Override
    public void onBindViewHolder(@NonNull DetailHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. The superclass call falls through to the
        // two-argument onBindViewHolder when RecyclerView.Adapter's default is used.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first payload is read. Code 1 comes from onProgress through
            // notifyItemChanged(key, 1) and updates only the progress text, with no full rebind
            // and no cover reload.
            int code = (int) payloads.get(0);
            if (code == 1) {// 进度通知
                String key = String.valueOf(position);
                if (mDownList.contains(key)) {
                    String txt = mProgress + "%";
                    holder.mTvProgress.setText(txt);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return mAEInfoList.size();
    }

    /**
     * Copies the entries into the adapter's own list. Null or empty input leaves the list empty.
     */
    public void addStyles(ArrayList<TemplateShowInfo> list) {
        mAEInfoList.clear();
        if (list != null && list.size() > 0) {
            mAEInfoList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnDetailListener listener) {
        mListener = listener;
    }

    public TemplateShowInfo getItem(int pos) {
        if (pos >= 0 && pos < mAEInfoList.size()) {
            return mAEInfoList.get(pos);
        }
        return null;
    }

    /**
     * 选择要分享的项
     *
     * @param position
     */
    @Override
    public void setChecked(int position) {
        // Records lastCheck without redrawing any row. lastCheck decides which position may
        // receive onShare and which positions receive progress updates.
        lastCheck = position;
    }

    /**
     * 页面关闭时调用
     */
    public void release() {
        // Removing pending posts and setting the handler to null means any OkHttp callback that
        // arrives later does no main-thread work.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        closeDown();
    }

    /**
     * 启动下载视频
     *
     * @param position
     */
    public void startDownVideo(final int position) {
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNomal(mContext, R.string.common_check_network);
        }

        String key = String.valueOf(position);
        // Rejects a position whose video is already downloading or that is out of range, then
        // applies the MAX_DOWN limit. A local item returns with no download.
        if (mDownVideoList.contains(key) || position < 0 || position >= mAEInfoList.size()) {
            return;
        }
        if (mDownVideoList.size() >= MAX_DOWN) {
            return;
        }
        TemplateShowInfo templateInfo = getItem(position);
        if (templateInfo == null || templateInfo.isLocal())
            return;

        Uri videoUri = null;
        // The name is derived from the video URL as the Java hashCode of its MD5 string, which can
        // be negative (for example "Template_-12345.mp4"). The same URL therefore always maps to
        // the same name, and that name is what the lookup below matches on.
        String videoName = "Template_" + MD5.getMD5(templateInfo.getVideo()).hashCode() + ".mp4";
        String path = Environment.DIRECTORY_DCIM + "/ve";

        // Looks for an existing media-store video with this display name. If one is found, it is
        // shared directly instead of being downloaded again.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DISPLAY_NAME + " = ?",
                new String[]{videoName},
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // Builds the content URI from the row id under the external video collection.
                videoUri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), id + "");
            }
            cursor.close();
        }

        if (videoUri == null) {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Video.Media.TITLE, templateInfo.getName());
            values.put(MediaStore.Video.Media.DESCRIPTION, templateInfo.getDescription());
            values.put(MediaStore.Video.Media.ARTIST, "ve");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoName);
            values.put(MediaStore.Video.Media.RELATIVE_PATH, path);
            // IS_PENDING set to 1 keeps the entry hidden from other apps until downVideo resets it
            // after the bytes are written.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            values.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));

            videoUri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            // The key is added before the request starts, so repeated taps on this row are
            // rejected until endDown posts its removal.
            mDownVideoList.add(key);
            notifyDataSetChanged();
            downVideo(position, templateInfo.getVideo(), videoUri);
        } else {
            // An existing video is shared only when this row is the one last passed to setChecked.
            if (mListener != null && lastCheck == position) {
                mListener.onShare(videoUri.toString());
            }
        }
    }

    private void downVideo(final int position, final String url, final Uri uri) {
        // A new OkHttpClient is created for each download. enqueue runs the request in the
        // background, and the callbacks arrive on an OkHttp thread, not the main thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                endDown(position);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-200 response is closed and returns early after endDown, so the key leaves
                // mDownVideoList.
                if (response == null || response.body() == null || response.code() != 200) {
                    if (response != null) {
                        response.close();
                    }
                    endDown(position);
                    return;
                }
                int len;
                byte[] buffer = new byte[2048];

                // The body streams in 2048-byte chunks into the media-store entry opened for the
                // inserted URI.
                OutputStream saveToStream = mContext.getContentResolver().openOutputStream(uri);
                InputStream inputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    while ((len = inputStream.read(buffer)) != -1) {
                        saveToStream.write(buffer, 0, len);
                    }
                    saveToStream.flush();

                    ContentValues values = new ContentValues();
                    // Setting IS_PENDING back to 0 publishes the finished file.
                    values.put(MediaStore.Video.Media.IS_PENDING, 0);
                    mContext.getContentResolver().update(uri, values, null, null);

                    if (mHandler != null) {
                        // onShare is posted to the handler's thread. It fires only if the row is
                        // still the checked one when the post runs.
                        mHandler.post(() -> {
                            if (mListener != null && lastCheck == position) {
                                mListener.onShare(uri.toString());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure: the streams are closed and endDown
                    // releases the row's key, so the video can be requested again.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (saveToStream != null) {
                        try {
                            saveToStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    endDown(position);
                }
            }

            // This inner endDown handles only mDownVideoList; the outer endDown handles mDownList.
            // The removal is posted because this code runs on an OkHttp thread. When release has
            // set mHandler to null, nothing is removed.
            private void endDown(int position) {
                if (mHandler != null) {
                    mHandler.post(() -> {
                        mDownVideoList.remove(String.valueOf(position));
                        notifyDataSetChanged();
                    });
                }
            }
        });
    }


    /**
     * 下载模板包
     *
     * @param position
     */
    public void startDown(int position) {
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNomal(mContext, R.string.common_check_network);
        }
        String key = String.valueOf(position);
        // The same guards as startDownVideo, applied to mDownList.
        if (mDownList.contains(key) || position < 0
                || position >= mAEInfoList.size()) {
            return;
        }
        if (mDownList.size() >= MAX_DOWN) {
            return;
        }
        TemplateShowInfo templateInfo = getItem(position);
        // A local or missing item skips the package download and only tries the preview video.
        if (templateInfo == null || templateInfo.isLocal()) {
            downPreviewVideo(position);
            return;
        }
        mDownList.add(key);
        // Progress resets to 0 for the new download. Because mProgress is shared, rows that are
        // already downloading also show 0% until their next update.
        mProgress = 0;
        notifyDataSetChanged();

        // The zip file name is the MD5 of the template name, so two items with the same name share
        // one zip path.
        String name = MD5.getMD5(templateInfo.getName());

        String saveTo = PathUtils.getDownloadZip(name);
        downFile(position, templateInfo.getFile(), saveTo);
    }

    /**
     * Releases the row's package key and redraws every row, which hides its loading overlay.
     */
    private void endDown(int position) {
        String key = String.valueOf(position);
        mDownList.remove(key);
        notifyDataSetChanged();
    }

    /**
     * Clears both key lists, so no row shows the loading overlay on its next bind, and cancels all
     * DownLoadUtils transfers.
     */
    public void closeDown() {
        mDownVideoList.clear();
        mDownList.clear();
        DownLoadUtils.forceCancelAll();
    }

    private void downFile(int position, String url, String saveTo) {
        // The position doubles as the download key. Each callback receives it back as a long and
        // casts it to the row index.
        DownLoadUtils down = new DownLoadUtils(mContext, position, url,
                saveTo);
        down.DownFile(new IDownListener() {
            @Override
            public void onFailed(long key, int code) {
                endDown((int) key);
            }

            @Override
            public void onProgress(long key, int progress) {
                // Progress is shown only when the downloading row is the checked row or one of its
                // neighbours; for example, lastCheck 4 accepts keys 3, 4 and 5. Payload 1 triggers
                // the partial bind.
                if (Math.abs(lastCheck - key) < 2) {// 没切换就更新显示进度。
                    mProgress = progress;
                    notifyItemChanged((int) key, 1);
                }
            }

            @Override
            public void Finished(long key, String downSaveTo) {
                downFinished((int) key, downSaveTo);
            }

            @Override
            public void Canceled(long key) {
            endDown((int) key);
            }
        });
    }

    /**
     * 下载完成后，解压数据包。
     * @param position
     * @param localPath
     */
    private void downFinished(int position, String localPath) {
        // A position that is no longer inside the list only releases its key.
        if (position < 0 || position >= mAEInfoList.size()) {
            endDown(position);
            return;
        }
        final TemplateShowInfo info = mAEInfoList.get(position);
        File saveFile = new File(localPath);
        if (FileUtils.isExist(saveFile)) {
            // Unzipping runs on a pool thread. onEnd has no success check, so onClickItem fires
            // and the key is released even when unzipping failed.
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String unZipPath;

                @Override
                public void onBackground() {
                    try {
                        // The unpack target is derived from the item's file URL. An IOException is
                        // logged and leaves unZipPath null, which skips the steps below.
                        unZipPath = FileUtils.unzip(localPath, PathUtils.getDownTemplate(info.getFile()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        unZipPath = null;
                    }
                    if (!TextUtils.isEmpty(unZipPath)) {
                        // Storing the local path on the item is what allows downPreviewVideo to go
                        // ahead for this item.
                        info.setLocalPath(unZipPath);
                        TemplateInfo templateInfo = new TemplateInfo();
                        // Reads template metadata from the unpacked folder and gives its base the
                        // item's video and cover URLs.
                        if (templateInfo.readInfo(unZipPath)) {
                            TemplateBase base = templateInfo.getBase();
                            base.mVideo = info.getVideo();
                            base.mCover = info.getCover();
                        }
                        // Starts the preview video download from the pool thread, right after
                        // unpacking.
                        downPreviewVideo(position);
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (mListener != null) {
                        mListener.onClickItem(position, info);
                    }
                    endDown(position);
                }
            });
        } else endDown(position);
    }

    /**
     * 开始下载预览视频。
     *
     * @param position
     */
    public void downPreviewVideo(int position) {
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            Utils.autoToastNomal(mContext, R.string.common_check_network);
        }
        String key = String.valueOf(position);
        // Continues only for a position that is in range, not in mDownVideoList, and whose item
        // has a local path.
        if (mDownVideoList.contains(key) || position < 0
                || position >= mAEInfoList.size()) {
            return;
        }
        TemplateShowInfo info = getItem(position);
        if (info == null || TextUtils.isEmpty(info.getLocalPath()))
            return;

        // The preview is saved as video.mp4 inside the item's local folder. If that file already
        // exists, nothing is downloaded.
        String saveTo = PathUtils.getFilePath(info.getLocalPath(), "video.mp4");

        if (FileUtils.isExist(saveTo)) {
            return;
        }
        // Every listener method is empty. The only result is the file on disk; no progress is
        // shown and no list state changes.
        new DownLoadUtils(mContext, position, info.getVideo(), saveTo).DownFile(new IDownListener() {
            @Override
            public void onFailed(long key, int code) {

            }

            @Override
            public void onProgress(long key, int progress) {

            }

            @Override
            public void Finished(long key, String downSaveTo) {

            }

            @Override
            public void Canceled(long key) {

            }
        });
    }

    /**
     * Caches the row's child views. mPlayerView is public and receives the cover image.
     */
    public static class DetailHolder extends RecyclerView.ViewHolder {
        ExtTextView mName;
        ExtTextView mDescription;
        ExtTextView mInfo;
        ExtTextView mNext;
        public ImageView mPlayerView;
        RelativeLayout mRlLoading;
        LoadingView mLoadingView;
        LinearLayout mLlLoading;
        TextView mTvProgress;
        ImageView mBtnShare;

        public DetailHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mDescription = itemView.findViewById(R.id.btn_description);
            mInfo = itemView.findViewById(R.id.btn_info);
            mNext = itemView.findViewById(R.id.btn_next);
            mPlayerView = itemView.findViewById(R.id.player);
            mRlLoading = itemView.findViewById(R.id.rl_loading);
            mLoadingView = itemView.findViewById(R.id.down_loading);
            mLlLoading = itemView.findViewById(R.id.ll_loading);
            mTvProgress = itemView.findViewById(R.id.tv_progress);
            mBtnShare = itemView.findViewById(R.id.btn_share);
        }
    }

    /**
     * onClickItem receives an item that already exists or has just been unzipped. onShare receives
     * a media-store content URI as a string.
     */
    public interface OnDetailListener {

        void onClickItem(int position, TemplateShowInfo info);

        void onShare(String uri);
    }
}
