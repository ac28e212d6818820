/*
 * Lets the user pick one gallery image, uploads it to one of two image-process endpoints under
 * ServerConfig.URL, and shows the returned image so it can be saved. The isQuWu extra passed
 * through start() selects the dehaze endpoint and swaps in alternate title and description text;
 * otherwise the colourize endpoint is used. onCreate fetches access_token on a background thread,
 * and setImg appends whatever value the field holds at call time to the request URL. Picking an
 * image starts processing at once, and the OkHttp callback decodes the response into bitmap, which
 * tvSave writes to storage.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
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

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageWhiteOrBlackActivity extends BaseActivity {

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
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvDesc)
    TextView tvDesc;

    /**
     * imgUrl holds the compressed path of the last picked image and is the file setImg encodes;
     * bitmap stays null until a successful response, and tvSave does nothing while it is null.
     */
    private String actionType = "", imgUrl = "";
    private Bitmap bitmap = null;
    /**
     * Opens this screen in dehaze mode when isQuWu is true and in colourize mode when it is false.
     */
    public static void start(Activity cyActivity, boolean isQuWu) {
        Intent intent = new Intent(cyActivity, ImageWhiteOrBlackActivity.class);
        intent.putExtra("isQuWu", isQuWu);
        cyActivity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_white_black;
    }

    /**
     * Read from the launching intent in onCreate; a missing extra gives false, which keeps the
     * colourize endpoint and the layout's own title text.
     */
    private boolean isQuWu = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // Calls AuthService.getAuth on a new thread and stores the result in access_token, which
        // later uploads append to their URL.
        new Thread(new Runnable() {
            @Override
            public void run() {
                access_token = AuthService.getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");

            }
        }).start();


        isQuWu = getIntent().getBooleanExtra("isQuWu", false);

        if (isQuWu) {
            tvTitle.setText("图片去雾");
            tvDesc.setText("对浓雾天气下拍摄，导致细节无法辨认的图像进行去雾处理，还原更清晰真实的图像。");
        }
        ivAdd.setOnClickListener(v -> {
            selectImg();

        });

        ivBack.setOnClickListener(v -> {
            finish();
        });

        // Each save gets a fresh file name from the current time in milliseconds, so repeated
        // saves do not share a name.
        tvSave.setOnClickListener(v -> {
            if (bitmap != null) {
                FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_dongman.png", this);
                ToastUtils.s(this, "图片已保存到相册");
            }
        });


    }


    /**
     * Opens the gallery for a single compressed image. On a non-empty result, the compressed path
     * both feeds the preview and becomes imgUrl, the add button is hidden, and processing starts
     * right away. A cancel or an empty list leaves every field unchanged.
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
                            Glide.with(ImageWhiteOrBlackActivity.this).load(result.get(0).getCompressPath()).into(ivCover);
                            imgUrl = result.get(0).getCompressPath();
                            ivAdd.setVisibility(View.GONE);
                            setImg(imgUrl);

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private String access_token = "";

    /**
     * Shows the Lottie loading animation, then POSTs the file at imgUrl as a base64 "image" form
     * field. The animation is hidden again on failure and on any response.
     */
    private void setImg(String imagePath) {
        loadView.setVisibility(View.VISIBLE);
        loadView.setImageAssetsFolder("cover/");
        loadView.setAnimation("loading.json");
        loadView.playAnimation();
        // The colourize path is the default; the dehaze path replaces it only in isQuWu mode.
        String url = ServerConfig.URL + "/rest/2.0/image-process/v1/colourize?access_token=";
        if (isQuWu) {
            url = ServerConfig.URL + "/rest/2.0/image-process/v1/dehaze?access_token=";
        }
        OkHttpClient client = new OkHttpClient();


        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("image", ImageUtils.imageToBase64(imgUrl));
        FormBody requestBody1 = formBody.build();

        Request request = new Request.Builder()
                .url( url+ access_token)
                .post(requestBody1)
                .build();
        // enqueue returns immediately, and both callbacks run on an OkHttp background thread, so
        // each view change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the loader is hidden and the stack trace is printed; the
                // user sees no message.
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
                // Callback runs on a background thread, so every view change is posted to the UI
                // thread; the body is read here, before posting.
                String body = null;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the lambda can capture it. It is null when reading
                // the body failed, and in that case the UI thread only hides the loader.
                final String res = body;
                runOnUiThread(() -> {
                    loadView.setVisibility(View.GONE);
                    if (res != null) {
                        Log.i("制作", "制作==" + res);
                        FaceResp noRep;
                        try {
                            // A parse error is mapped to null so it falls into the same failure
                            // toast as a nonzero error code.
                            noRep = new Gson().fromJson(res, FaceResp.class);
                        } catch (JsonParseException e) {
                            noRep = null;
                        }
                        // Success needs error_code 0. With error_code 0 but a null image, the
                        // cover and save button stay as they were and no toast appears. A nonzero
                        // code or unparseable JSON shows the retry toast.
                        if (noRep != null && noRep.getError_code() == 0) {
                            if (noRep.getImage() != null) {
                                // Decodes the base64 result, replaces the preview with it, and
                                // reveals the save button.
                                bitmap = ImageUtils.stringToBitmap(noRep.getImage());
                                ivCover.setImageBitmap(bitmap);
                                tvSave.setVisibility(View.VISIBLE);

                            }
                        } else {
                            ToastUtils.s(ImageWhiteOrBlackActivity.this, "制作失败，请重新上传图片");
                        }
                    }

                });
            }
        });


    }
}
