/*
 * Lets the user pick one photo, sends it to the server's inpainting endpoint, shows the returned
 * image and can save it to the gallery. onCreate starts a thread that fetches the access token and
 * sets up the buttons. selectImg passes the compressed path to setImg, which shows the loading
 * animation and posts the request asynchronously. The response is handled on the UI thread, where
 * it is decoded into the bitmap field that the save button writes out. xiufu follows the same
 * pattern against the color enhancement path using a form body, and all of these methods share
 * access_token, imgUrl and bitmap.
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
import com.zenrolin.mycommon.util.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 照片恢复
 */
public class RepairPictureActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate assigns these views, so they are null before that call and
     * every listener below relies on them.
     */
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

    /**
     * Starts empty and is written by the thread started in onCreate; each request reads it when
     * building its URL.
     */
    private String access_token = "";
    /**
     * Compressed local path of the chosen image, set in selectImg; xiufu Base64-encodes this file.
     */
    private String imgUrl = "";
    /**
     * Stays null until a successful response decodes an image, and the save button does nothing
     * while it is null.
     */
    private Bitmap bitmap = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_repair_picture;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        // The token is fetched on a separate thread so onCreate is not held up; the result is only
        // stored in the field and nothing else is notified.
        new Thread(new Runnable() {
            @Override
            public void run() {
                access_token = AuthService.getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
            }
        }).start();

        ivAdd.setOnClickListener(view -> selectImg());
        ivBack.setOnClickListener(view -> finish());

        tvSave.setOnClickListener(view -> {
            // No processed image exists yet, so there is nothing to save.
            if (bitmap == null) {
                return;
            }

            // The current milliseconds prefix gives each save a different file name.
            FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_dongman.png", RepairPictureActivity.this);
            ToastUtils.s(RepairPictureActivity.this, "图片已保存到相册");

        });
    }

    /**
     * Opens the gallery for a single compressed image. onResult uses the compressed path both for
     * the preview and for the upload, and onCancel leaves the screen as it was.
     */
    private void selectImg() {
        PictureSelector.create(RepairPictureActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty result is ignored, so the add button stays visible.
                        if (result != null && result.size() > 0) {
                            Glide.with(RepairPictureActivity.this)
                                    .load(result.get(0).getCompressPath())
                                    .into(ivCover);
                            imgUrl = result.get(0).getCompressPath();
                            // Nothing on this screen shows the add button again once an image has
                            // been picked.
                            ivAdd.setVisibility(View.GONE);

                            setImg(imgUrl);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Builds the JSON body {"image": base64 of the file, "rectangle": [one region]} and posts it.
     * The imgUrl parameter shadows the field of the same name.
     */
    private void setImg(String imgUrl) {
        loadView.setVisibility(View.VISIBLE);
        // Image assets that the animation references are looked up under the assets folder cover/.
        loadView.setImageAssetsFolder("cover/");
        loadView.setAnimation("loading.json");
        loadView.playAnimation();

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();

        Map map = new HashMap();
        map.put("image", ImageUtils.imageToBase64(imgUrl));

        List list = new ArrayList();
        Map map2 = new HashMap();
        // Sends a single 200 by 200 region whose top-left corner is at 10,10; the list form allows
        // more than one region.
        map2.put("top", 10);
        map2.put("left", 10);
        map2.put("width", 200);
        map2.put("height", 200);
        list.add(map2);

        map.put("rectangle", list);
        RequestBody requestBody = RequestBody.create(JSON, GsonUtils.fromObject(map));

        // enqueue runs the call asynchronously, so each callback has to switch to the UI thread
        // before touching views.
        client.newCall(new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-process/v1/inpainting?access_token=" + access_token)
                .post(requestBody)
                .build())
                .enqueue(new Callback() {
                    // On a network failure the loading animation is hidden and no message is shown.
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
                        // OkHttp delivers this callback on a background thread, so the body is
                        // read here and view updates are moved to the UI thread.
                        String body = null;
                        // A failed read leaves body null, and then the only UI change is hiding
                        // the animation.
                        try {
                            body = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final String result = body;
                        runOnUiThread(() -> {
                            loadView.setVisibility(View.GONE);
                            if (result != null) {
                                FaceResp faceResp;
                                // Malformed JSON is handled like a null response and reported as a
                                // failure.
                                try {
                                    faceResp = new Gson().fromJson(result, FaceResp.class);
                                } catch (JsonParseException e) {
                                    faceResp = null;
                                }
                                // A non-zero error_code means failure and the server's message is
                                // appended to the toast; when parsing failed, nothing is appended.
                                // For example, error_code 0 with an image string goes to the else
                                // branch.
                                if (faceResp == null || faceResp.getError_code() != 0) {
                                    ToastUtils.s(RepairPictureActivity.this, "制作失败" + (faceResp == null ? "" : faceResp.getError_msg()));
                                } else {
                                    // A success that carries no image leaves the preview unchanged
                                    // and shows no message.
                                    if (faceResp != null && faceResp.getImage() != null) {
                                        // The image string is decoded into the bitmap that the
                                        // save button writes out.
                                        bitmap = ImageUtils.stringToBitmap(faceResp.getImage());
                                        ivCover.setImageBitmap(bitmap);
                                        tvSave.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as setImg, but it posts the Base64 image as a url-encoded form field named image
     * to the color enhancement path.
     */
    private void xiufu() {
        loadView.setVisibility(View.VISIBLE);
        loadView.setAnimation("loading.json");
        loadView.playAnimation();

        MediaType JSON = MediaType.parse("application/x-www-form-urlencoded");
        OkHttpClient client = new OkHttpClient();

        FaceDongManBody body = new FaceDongManBody();
        body.setImage(ImageUtils.imageToBase64(imgUrl));
        body.setType("anime");

        String json = GsonUtils.fromObject(body);

        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("image", ImageUtils.imageToBase64(imgUrl));

        FormBody requestBody = formBody.build();

        client.newCall(new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-process/v1/color_enhance?access_token=" + access_token)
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
                        runOnUiThread(() -> {
                            loadView.setVisibility(View.GONE);
                            String result = null;
                            try {
                                result = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                // Success here depends only on a non-null image, and error_code is
                                // not checked.
                                FaceResp faceResp = new Gson().fromJson(result, FaceResp.class);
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
