/*
 * Face-edit screen that fetches a service token on a background thread when it is created and
 * lists one option view per entry of getOptions. Picking a photo, or tapping an option once a
 * photo is picked, sends the photo as Base64 with the chosen option through buildRequest. On the
 * UI thread, toResult turns the reply into a bitmap; a bitmap is shown and can be saved to the
 * gallery, while a null shows a failure toast with mError. Subclasses override getTitleText,
 * getOptions and either actionTypes, or buildRequest and toResult together.
 */
package com.valvalin.kapic.face;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.ToastUtils;
import com.dalrivio.common.ServerConfig;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.GlideEngine;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.ImageUtils;
import com.zenrolin.mycommon.util.FileUtils;
import com.zenrolin.mycommon.util.GsonUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Makes the face in a picked photo younger or older through the image service's attribute edit;
 * the chosen option picks the change. Its subclasses change the option list and the request.
 */
public class FaceChangeAgeActivity extends BaseActivity {
    ImageView ivCover;
    ImageView ivAdd;
    TextView tvSave;
    LottieAnimationView loadView;

    /**
     * Stays empty until the auth thread finishes, so a request sent before then carries an empty
     * token.
     */
    protected String access_token = "";
    /**
     * Compressed path of the picked photo; empty means nothing has been picked yet.
     */
    protected String imgUrl = "";
    /** The service's message when the last reply carried no picture. */
    protected String mError;
    /**
     * Latest successful result, the one saved by tvSave; a failed request keeps the previous
     * result.
     */
    private Bitmap bitmap = null;
    /**
     * Index into both getOptions and actionTypes, so the two arrays must have the same length and
     * order.
     */
    private int option = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_change;
    }

    protected String getTitleText() {
        return "年龄变换";
    }

    protected String[] getOptions() {
        return new String[]{"变小孩", "变老人"};
    }

    /**
     * Parallel to getOptions, so option 1 sends TO_OLD's name as the action type.
     */
    FaceType[] actionTypes() {
        return new FaceType[]{FaceType.TO_KID, FaceType.TO_OLD};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ivCover = findViewById(R.id.ivCover);
        ivAdd = findViewById(R.id.ivAdd);
        tvSave = findViewById(R.id.tvSave);
        loadView = findViewById(R.id.loadView);
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitleText());
        // AuthService blocks on the network, so it cannot run on the main thread.
        new Thread(() -> access_token = AuthService.getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY")).start();

        ViewGroup options = findViewById(R.id.llOptions);
        String[] names = getOptions();
        for (int i = 0; i < names.length; i++) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_host_text, options, false);
            item.setText(names[i]);
            // A per-pass copy, so each option view's lambda keeps its own index.
            int index = i;
            item.setOnClickListener(v -> {
                // The option is stored even when no photo is picked yet, so the photo picked next
                // is processed with it.
                option = index;
                if (TextUtils.isEmpty(imgUrl)) {
                    ToastUtils.s(this, "请先选择图片");
                    return;
                }
                setImg();
            });
            options.addView(item);
        }
        ivAdd.setOnClickListener(v -> selectImg());
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        tvSave.setOnClickListener(v -> {
            if (bitmap != null) {
                // The file name is built from the current time in milliseconds, so repeated saves
                // do not share a name.
                FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_face.png", this);
                ToastUtils.s(this, "图片已保存到相册");
            }
        });
    }

    private void selectImg() {
        // Limits the pick to one image and asks for compression, because onResult below reads the
        // compressed path.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty result leaves the screen as it was.
                        if (result != null && result.size() > 0) {
                            imgUrl = result.get(0).getCompressPath();
                            Glide.with(FaceChangeAgeActivity.this).load(imgUrl).into(ivCover);
                            ivAdd.setVisibility(View.GONE);
                            // Processes at once with the current option, 0 if no option view has
                            // been tapped.
                            setImg();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** The request for the picked image (Base64) and the chosen option. */
    protected Request buildRequest(String image, int option) {
        // The request body carries the image, "BASE64", "NONE" and the enum name of the action at
        // this option.
        FaceRequestBody body = new FaceRequestBody(image, "BASE64", "NONE", actionTypes()[option].name());
        return new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/face/v1/editattr?access_token=" + access_token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.fromObject(body)))
                .build();
    }

    /** The picture of a reply, or null with mError set. */
    protected Bitmap toResult(String reply) {
        FaceResp resp;
        try {
            resp = new Gson().fromJson(reply, FaceResp.class);
        } catch (JsonParseException e) {
            resp = null;
        }
        // The image inside result is preferred, and the top-level image is the fallback.
        String image = resp == null ? null : resp.getResult() != null ? resp.getResult().getImage() : resp.getImage();
        // Both conditions must hold; Gson leaves error_code at 0 when the reply lacks it, so such
        // a reply counts as success.
        if (image != null && resp.getError_code() == 0) {
            return ImageUtils.stringToBitmap(image);
        }
        mError = resp == null ? null : resp.getError_msg();
        return null;
    }

    private void setImg() {
        loadView.setVisibility(View.VISIBLE);
        loadView.setAnimation("loading.json");
        loadView.playAnimation();
        // The Base64 encoding runs on the calling thread before enqueue; the callbacks then run on
        // OkHttp's thread, hence runOnUiThread below.
        new OkHttpClient().newCall(buildRequest(ImageUtils.imageToBase64(imgUrl), option)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    loadView.setVisibility(View.GONE);
                    ToastUtils.s(FaceChangeAgeActivity.this, "制作失败，请检查网络");
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the OkHttp thread because string() blocks and can be
                // read only once.
                String reply = response.body().string();
                runOnUiThread(() -> {
                    loadView.setVisibility(View.GONE);
                    // toResult runs on the UI thread, so the mError it sets is read on that same
                    // thread just below.
                    Bitmap result = toResult(reply);
                    if (result != null) {
                        bitmap = result;
                        ivCover.setImageBitmap(bitmap);
                        tvSave.setVisibility(View.VISIBLE);
                    } else {
                        ToastUtils.s(FaceChangeAgeActivity.this, "制作失败" + (mError == null ? "" : mError));
                    }
                });
            }
        });
    }
}
