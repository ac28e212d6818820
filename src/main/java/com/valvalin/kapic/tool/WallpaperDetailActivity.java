/*
 * Shows the wallpaper from the "imgUrl" extra with Glide under the "title" extra, and turns on the
 * save button. A tap starts a thread that downloads the picture again as a Bitmap, then posts back
 * to the main thread to write it to the gallery and show a toast. A download exception posts a
 * failure toast instead.
 */
package com.valvalin.kapic.tool;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.DownloadImgUtil;
import com.zenrolin.mycommon.util.FileUtils;

/**
 * One wallpaper full size (extras title, imgUrl), saved to the gallery on "save".
 */
public class WallpaperDetailActivity extends BaseActivity {
    /**
     * Main-looper handler that carries results from the download thread back to the UI thread,
     * where the gallery write and the toasts happen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String imgUrl = getIntent().getStringExtra("imgUrl");
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        Glide.with(this).load(imgUrl).into((ImageView) findViewById(R.id.ivCover));
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        View tvSave = findViewById(R.id.tvSave);
        tvSave.setVisibility(View.VISIBLE);
        // Each tap starts its own thread, so repeated taps download and save repeated copies, each
        // under a new millisecond-stamped name.
        tvSave.setOnClickListener(v -> new Thread(() -> {
            try {
                Bitmap bitmap = DownloadImgUtil.getImage(imgUrl, null);
                handler.post(() -> {
                    // A null bitmap, meaning the bytes could not be decoded, ends silently with no
                    // toast.
                    if (bitmap != null) {
                        // The name is the current time in milliseconds followed by _wallpaper.png,
                        // for example 1234_wallpaper.png.
                        FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_wallpaper.png", this);
                        ToastUtils.s(this, "图片已保存到相册");
                    }
                });
            } catch (Exception e) {
                handler.post(() -> ToastUtils.s(this, "下载失败"));
            }
        }).start());
    }
}
