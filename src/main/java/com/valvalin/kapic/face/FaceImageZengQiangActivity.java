/*
 * onCreate wires the back and save buttons and reads the extras. Meanwhile a background thread
 * stores a token in an instance field and schedules dongman on the main looper. dongman encodes
 * imgUrl as Base64 into a form body and posts it. The callback decodes the returned image string
 * into bitmap, which tvSave writes to storage. The loading animation is visible while the request
 * runs.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.ImageUtils;
import com.zenrolin.mycommon.util.FileUtils;
import com.zenrolin.mycommon.util.GsonUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the image at the given path to the definition enhance endpoint one second after its token
 * has come and shows the returned image.
 */
public class FaceImageZengQiangActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.loadView)
    LottieAnimationView loadView;
    private int actionType = -1;
    /**
     * Passed to ImageUtils.imageToBase64 to build the request body; it becomes null if the intent
     * lacks the extra.
     */
    private String imgUrl = "";
    private Bitmap bitmap = null;
    /**
     * This token is local to the activity and starts empty; the request is scheduled only after
     * the background fetch has set it.
     */
    private String access_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        ImmersionBar
                .with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.picture_color_transparent)
                .init();
        // The token fetch runs off the main thread. The Handler is built on the main looper, so
        // dongman, which changes views, runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                access_token = AuthService.getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
                // The one-second delay starts once the token thread has finished.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dongman();
                    }
                }, 1000);
            }
        }).start();

        if (getIntent() != null) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            actionType = getIntent().getIntExtra("actionType", -1);
        }
        tvTitle.setText("图像清晰度增强");
        ivBack.setOnClickListener(view -> {
            finish();
        });
        // Nothing is saved until a response has produced a bitmap. Files are named as the current
        // milliseconds followed by _zengqiang.png.
        tvSave.setOnClickListener(view -> {
            if (bitmap != null) {
                FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_zengqiang.png", this);
                ToastUtils.s(this, "图片已保存到相册");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_result;
    }

    /**
     * Encodes the image and posts it as a single form field named image, with the token in the
     * query string. Both callbacks hide the loader.
     */
    private void dongman() {
        loadView.setVisibility(View.VISIBLE);
        loadView.setAnimation("loading.json");
        loadView.playAnimation();

        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
        OkHttpClient client = new OkHttpClient();
        FaceDongManBody faceDongManBody = new FaceDongManBody();
        faceDongManBody.setImage(ImageUtils.imageToBase64(imgUrl));
        faceDongManBody.setType("anime");
        String fromObject = GsonUtils.fromObject(faceDongManBody);
        // The body sent is this form; FormBody url-encodes the Base64 value and sets the content
        // type to application/x-www-form-urlencoded.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("image", ImageUtils.imageToBase64(imgUrl));
        FormBody formBody = builder.build();

        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-process/v1/image_definition_enhance?access_token=" + access_token)
                .post(formBody)
                .build();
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
                String body = null;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String ret = body;
                runOnUiThread(() -> {
                    // Here the loader is hidden before any parsing, so it disappears even when the
                    // reply holds no image.
                    loadView.setVisibility(View.GONE);
                    if (ret != null) {
                        // The whole raw body is logged, and it can be long because it may carry a
                        // Base64 image.
                        Log.i("FaceImageZengQiangActivity", "===" + ret);
                        FaceResp faceResp;
                        try {
                            faceResp = new Gson().fromJson(ret, FaceResp.class);
                        } catch (JsonParseException e) {
                            faceResp = null;
                        }
                        // Success depends only on a non-null image field. Any other reply,
                        // including one that fails to parse, leaves the view unchanged and shows
                        // no message.
                        if (faceResp != null && faceResp.getImage() != null) {
                            bitmap = ImageUtils.stringToBitmap(faceResp.getImage());
                            ivCover.setImageBitmap(bitmap);
                            tvSave.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

    }
}
