/*
 * Cartoonizes a picked image. The image is uploaded as a multipart file to cartoonSelfie2, with
 * the current style passed as the cartoonType query parameter, and the base64 image in the
 * response is decoded, shown and can be saved. tag holds the chosen style: it starts as the
 * adapter's first entry, changes when the user taps a style in the list, and is reused by tvOk and
 * after each new pick. Picking an image sets imgUrl before uploading, while the style list and
 * tvOk refuse to upload until imgUrl is set. The window is flagged secure in onCreate.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.GlideEngine;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.ImageUtils;
import com.zenrolin.mycommon.util.FileUtils;
import com.zenrolin.mycommon.util.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 卡通化
 */

public class KaTongActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;

    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.ivAdd)
    ImageView ivAdd;
    @BindView(R.id.ktRY)
    RecyclerView recyclerView;
    @BindView(R.id.loadView)
    LottieAnimationView loadView;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.tvOk)
    TextView tvOk;
    kaTongAdapter adapter;
    @BindView(R.id.express_container)
    FrameLayout mExpressContainer;

    /**
     * Cartoon type sent as cartoonType; initialised at the end of onCreate from the adapter's
     * first list entry.
     */
    private int tag;

    private String actionType = "";
    private Bitmap bitmap = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_katong;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        ButterKnife.bind(this);

        ivAdd.setOnClickListener(v -> {
            selectImg();

        });

        // Re-sends the current image with the current style, so the user can retry without picking
        // again.
        tvOk.setOnClickListener(v -> {
            if (TextUtils.isEmpty(imgUrl)) {
                ToastUtils.s(this, "请先选择图片");
                return;
            }
            setImg(imgUrl, tag);
        });

        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        tvSave.setOnClickListener(v -> saveBitmap());


        adapter = new kaTongAdapter();
        recyclerView.setAdapter(adapter);
        // tag is stored before setImg so the request carries the new style. When no image is
        // picked, the tap is rejected and the highlighted position is not moved either.
        adapter.setListener((position, tag2) -> {
            if (TextUtils.isEmpty(imgUrl)) {
                ToastUtils.s(this, "请先选择图片");
                return;
            }
            tag = tag2;
            setImg(imgUrl, tag);
            adapter.setPosition(position);
        });
        // The adapter list must be non-empty here, because get(0) is read unconditionally.
        tag = adapter.getList().get(0).getTag();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Does nothing until a successful response has set bitmap; the time-based file name keeps each
     * save distinct.
     */
    private void saveBitmap() {
        if (bitmap != null) {
            FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_katong.png", this);
            ToastUtils.s(this, "图片已保存到相册");
        }
    }


    /**
     * Same single-image, compressed gallery flow as the other screens. A successful pick uploads
     * immediately with whatever style tag currently holds.
     */
    private void selectImg() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {
                            Glide.with(KaTongActivity.this).load(result.get(0).getCompressPath()).into(ivCover);
                            imgUrl = result.get(0).getCompressPath();
                            ivAdd.setVisibility(View.GONE);
                            setImg(imgUrl, tag);

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Empty means no image chosen yet; the guards test this with TextUtils.isEmpty.
     */
    private String imgUrl = "";

    /**
     * Shows the loader and POSTs a multipart form: the file at imagePath as part "file" with type
     * image/jpeg, plus a plain "imagetype" field. cartoonType goes into the URL, so a type of 3
     * produces ".../cartoonSelfie2?cartoonType=3".
     */
    private void setImg(String imagePath, int cartoonType) {
        loadView.setVisibility(View.VISIBLE);
        loadView.setImageAssetsFolder("cover/");
        loadView.setAnimation("loading.json");
        loadView.playAnimation();
        OkHttpClient client = new OkHttpClient();
        File file = new File(imagePath);
        // OkHttp reads this file when the request body is written, so the file must still exist
        // when the enqueued call runs.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        //构建requestBody
        MultipartBody requestBody1 = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)//addFormDataPart方法添加
                .addFormDataPart("imagetype", "multipart/form-data")
                .build();

        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/api/v1/cartoonSelfie2?cartoonType=" + cartoonType)
                .header("Content-Type", "multipart/form-data")
                .header("APIKEY", "YOUR_APIKEY")
                .post(requestBody1)
                .build();
        // Both callbacks arrive on a background thread, and every view update is posted to the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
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
                // The body is read off the UI thread; read stays null if that fails.
                String read = null;
                try {
                    read = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String res = read;
                runOnUiThread(() -> {
                    loadView.setVisibility(View.GONE);
                    Log.i("KaTongActivity", "res===" + res);
                    // A null or empty body only hides the loader, with no message.
                    if (res == null || TextUtils.isEmpty(res)) {
                        return;
                    }
                    JsonObject jsonObject;
                    try {
                        // Unparseable JSON returns silently after the loader is hidden.
                        jsonObject = GsonUtils.toObject(res, JsonObject.class);
                    } catch (JsonParseException e) {
                        return;
                    }
                    // Only code 0 is handled. The image is then taken from data.imageBase64,
                    // decoded, shown, and the save button is revealed. Any other code leaves the
                    // screen unchanged.
                    if (jsonObject.get("code").getAsInt() == 0) {

                        String imgRes = jsonObject.getAsJsonObject("data").get("imageBase64").getAsString();
                        bitmap = ImageUtils.stringToBitmap(imgRes);
                        ivCover.setImageBitmap(bitmap);
                        tvSave.setVisibility(View.VISIBLE);


                    }

                });
            }
        });


    }

}
