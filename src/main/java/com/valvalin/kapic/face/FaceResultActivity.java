/*
 * Shows an anime-style conversion of a local image and lets the user save it. onCreate reads
 * imgUrl and actionType. A background thread then stores a token in the shared
 * AppImpl.access_token and, only when actionType is 1, runs dongman on the UI thread. dongman
 * posts the Base64 image with type anime as a form. The callback decodes the returned image string
 * into bitmap for display and for the save button.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.AppImpl;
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

public class FaceResultActivity extends BaseActivity {

    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.loadView)
    LottieAnimationView loadView;
    /**
     * Any value other than 1, including the default -1, means no request is sent and the loader
     * never appears.
     */
    private int actionType = -1;
    private String imgUrl = "";
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        if (getIntent() != null) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            actionType = getIntent().getIntExtra("actionType", -1);
        }
        // The extras are assigned before start(), so the thread sees the final actionType.
        new Thread(() -> {
            AppImpl.access_token = AuthService.getAuth();
            if (actionType == 1) {
                // The request starts only once the shared token fetched above has arrived.
                runOnUiThread(this::dongman);
            }
        }).start();

        ivBack.setOnClickListener(view -> {
            finish();
        });
        // Only a decoded result can be saved, under a name made of the current milliseconds
        // followed by _dongman.png.
        tvSave.setOnClickListener(view -> {
            if (bitmap != null) {
                FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_dongman.png", this);
                ToastUtils.s(this, "图片已保存到相册");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_result;
    }

    /**
     * Must run on the UI thread because it changes views first; the request itself runs
     * asynchronously.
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
        // The form carries two fields: image as Base64 and type set to anime.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("image", ImageUtils.imageToBase64(imgUrl));
        builder.add("type", "anime");
        FormBody formBody = builder.build();

        // The token comes from the shared static field, which the thread that scheduled this
        // method has just written.
        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-process/v1/selfie_anime?access_token=" + AppImpl.access_token)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure only hides the loader and prints the error; nothing is shown to the
                // user.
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
                    // The loader hides as soon as any response has arrived.
                    loadView.setVisibility(View.GONE);
                    if (ret != null) {
                        FaceResp faceResp;
                        try {
                            faceResp = new Gson().fromJson(ret, FaceResp.class);
                        } catch (JsonParseException e) {
                            faceResp = null;
                        }
                        // A non-null image field is the only sign of success; any other reply
                        // leaves the screen unchanged.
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
