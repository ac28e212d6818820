/*
 * Lets the user pick a photo and sends it to the server's body segmentation endpoint to get a
 * foreground cut-out. That cut-out is drawn over a background bitmap chosen from a list, and the
 * result is shown and can be saved. backgroundBitmap starts as a bundled image and changes when a
 * list item is tapped, which sends the current photo again. second stacks the background and
 * foreground in a LayerDrawable, geSingleDrawable renders that stack into a new bitmap, and
 * drawableToBitmap unwraps it. geSingleDrawable reads foregroundBitmap, so it relies on a response
 * having set it.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.GlideEngine;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.ImageUtils;
import com.zenrolin.mycommon.util.FileUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 替换背景
 */
public class ReplaceBackgroundActivity extends AppCompatActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    @BindView(R.id.loadView)
    LottieAnimationView loadView;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.tvChange)
    TextView tvChange;
    @BindView(R.id.ryAe)
    RecyclerView recyclerView;

    /**
     * Starts empty and is written by the thread started in onCreate; setImg reads it when building
     * the URL.
     */
    private String access_token = "";
    private String imgUrl = "";
    /**
     * Latest composite image, which the save button writes to the gallery.
     */
    private Bitmap bitmap = null;

    /**
     * Latest foreground cut-out decoded from the response; geSingleDrawable takes its aspect
     * ratio.
     */
    Bitmap foregroundBitmap = null;
    /**
     * The background layer, replaced on every list selection.
     */
    Bitmap backgroundBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_replace_bg);

        ButterKnife.bind(this);

        // Fits the content to the system windows and uses light status bar text on the given
        // status bar color with a transparent navigation bar.
        ImmersionBar.with(this).fitsSystemWindows(true)
                .keyboardEnable(false)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_020105)
                .navigationBarColor(R.color.picture_color_transparent)
                .init();

        new Thread(new Runnable() {
            @Override
            public void run() {
                access_token = AuthService.getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
            }
        }).start();

        ivAdd.setOnClickListener(view -> selectImg());
        ivBack.setOnClickListener(view -> finish());

        tvSave.setOnClickListener(view -> {

            FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_dongman.png", ReplaceBackgroundActivity.this);
            ToastUtils.s(ReplaceBackgroundActivity.this, "图片已保存到相册");

        });

        // Change reopens the picker, and a new pick reruns segmentation against the current
        // background.
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImg();
            }
        });

        // Tapping an item passes its position and a tag, and that tag is decoded as the drawable
        // resource for the new background.
        ChangeBgAdapter adapter = new ChangeBgAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ChangeBgAdapter.ItemClickListener() {
            @Override
            public void onClick(int position, int tag) {
                // Without a photo there is nothing to segment, so the choice is refused and the
                // highlight does not move.
                if (TextUtils.isEmpty(imgUrl)) {
                    ToastUtils.s(ReplaceBackgroundActivity.this, "请先选择图片");
                    return;
                }
                adapter.setPosition(position);
                // Each background change sends a new segmentation request instead of reusing the
                // stored foreground.
                backgroundBitmap = BitmapFactory.decodeResource(getResources(), tag);

                setImg();
            }
        });

        // The default background until the user picks one from the list.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.test);
    }

    private void selectImg() {
        PictureSelector.create(ReplaceBackgroundActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            Glide.with(ReplaceBackgroundActivity.this)
                                    .load(result.get(0).getCompressPath())
                                    .into(ivCover);
                            imgUrl = result.get(0).getCompressPath();

                            ivAdd.setVisibility(View.GONE);

                            setImg();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Posts the Base64 image with type=foreground as a form body. On success the foreground string
     * is decoded and drawn over the current background.
     */
    private void setImg() {
        loadView.setVisibility(View.VISIBLE);
        loadView.setImageAssetsFolder("cover/");
        loadView.setAnimation("loading.json");
        loadView.playAnimation();

        OkHttpClient client = new OkHttpClient();

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("image", ImageUtils.imageToBase64(imgUrl));
        formBody.add("type", "foreground");

        FormBody requestBody = formBody.build();

        client.newCall(new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-classify/v1/body_seg?access_token=" + access_token)
                .post(requestBody)
                .build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadView.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body = null;
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final String result = body;
                        runOnUiThread(() -> {
                            loadView.setVisibility(View.GONE);
                            if (result != null) {
                                Log.i("ReplaceBackgroundActivity", "结果==" + result);
                                ReplaceBgResp thDongManResp;
                                try {
                                    thDongManResp = new Gson().fromJson(result, ReplaceBgResp.class);
                                } catch (JsonParseException e) {
                                    thDongManResp = null;
                                }
                                // A missing foreground counts as a failure, including when parsing
                                // fails; the server's error message is appended only when a
                                // response object exists.
                                if (thDongManResp != null && thDongManResp.getForeground() != null) {
                                    foregroundBitmap = ImageUtils.stringToBitmap(thDongManResp.getForeground());

                                    bitmap = second(backgroundBitmap, foregroundBitmap);
                                    ivCover.setImageBitmap(bitmap);
                                    tvSave.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.s(ReplaceBackgroundActivity.this, "制作失败" + (thDongManResp != null ? thDongManResp.getError_msg() : ""));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * The background is layer 0 and the foreground is layer 1, so the foreground is drawn on top.
     * With zero insets both layers fill the same bounds.
     */
    public Bitmap second(Bitmap bgBitmap, Bitmap foreBitmap) {
        BitmapDrawable[] bitmapDrawable = new BitmapDrawable[]{new BitmapDrawable(bgBitmap), new BitmapDrawable(foreBitmap)};
        // 建立LayerDrawable
        LayerDrawable layerDrawable = new LayerDrawable(bitmapDrawable);
        // 第一个参数是重叠图片的层数，相当于bitmap数组中的index参数，
        // 后面的四个参数是layer-list下item的left、top、right、bottom属性
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        layerDrawable.setLayerInset(0, 0, 0, 0, 0);

        return drawableToBitmap(geSingleDrawable(layerDrawable));
    }

    /**
     * The cast only succeeds for a BitmapDrawable; geSingleDrawable returns one.
     */
    public static final Bitmap drawableToBitmap(Drawable drawable) {
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /**
     * Output width is 0.9 times the screen densityDpi, and the height keeps the foreground's
     * aspect ratio using integer division. For example, densityDpi 480 gives a width of 432, and a
     * 600 by 800 foreground gives 800 * 432 / 600 = 576. Both layers are stretched to that size,
     * and the foreground width must not be zero.
     */
    public Drawable geSingleDrawable(LayerDrawable drawable) {

        int fSrcHeight = foregroundBitmap.getHeight();
        int fSrcWidth = foregroundBitmap.getWidth();

        float desity = getResources().getDisplayMetrics().densityDpi;

        float rate = (float) 0.9;
        int bDestwidth = (int) (desity * rate);
        int bDestheight = (fSrcHeight * bDestwidth) / fSrcWidth;

        // 前景图
        int f = 1;

        // 重叠坐标调整
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;

        // An inset of zero makes the foreground cover the same area as the background.
        drawable.setLayerInset(f, left, top, right, bottom);

        Bitmap bitmap = Bitmap.createBitmap(bDestwidth, bDestheight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw because a Drawable draws only within its bounds.
        drawable.setBounds(0, 0, bDestwidth, bDestheight);
        drawable.draw(canvas);
        Drawable singleDrawable = new BitmapDrawable(getResources(), bitmap);
        singleDrawable.setBounds(0, 0, bDestwidth, bDestheight);

        return singleDrawable;
    }
}
