/*
 * Shows an image given by URL with a title, lets the user choose a second image through a popup,
 * and merges the two faces through a remote endpoint. onCreate starts a thread that writes a token
 * into the static AppImpl.access_token, reads the intent extras and wires the buttons. Tapping the
 * description opens the dialog, whose result string goes to setImg. setImg posts a JSON body with
 * the URL image as template and the chosen image, encoded as Base64, as target. Its callback
 * decodes the returned image into the bitmap field, which the save button writes out.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.tools.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;
import com.valvalin.kapic.AppImpl;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.utils.ImageUtils;
import com.zenrolin.mycommon.util.FileUtils;
import com.zenrolin.mycommon.util.GsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FaceImageDetailActivity extends BaseActivity {
    /**
     * Loaded into the image view by Glide and sent as the template image with image_type URL; it
     * stays null if the intent lacks the extra.
     */
    private String imgUrl;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.llT)
    RelativeLayout llT;
    @BindView(R.id.ivItemImage)
    ImageView ivItemImage;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.loadView)
    LottieAnimationView loadView;
    private String title;
    /**
     * Stays null until a merge succeeds, and the save button does nothing while it is null.
     */
    private Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The token is written on its own thread into a static field shared with the other
        // activities, and setImg reads it when it builds the request URL.
        new Thread(() -> AppImpl.access_token = AuthService.getAuth()).start();

        ImmersionBar
                .with(this)
                .fitsSystemWindows(true)
                .keyboardEnable(false)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_020105)
                .navigationBarColor(R.color.picture_color_transparent)
                .init();
        // Either extra may be absent, which leaves the title or the URL null.
        if (getIntent() != null) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            title = getIntent().getStringExtra("title");
        }
        tvTitle.setText(title);
        Glide.with(this).load(imgUrl).into(ivItemImage);
        tvDesc.setOnClickListener(view -> {
            showDialog();
        });
        tvSave.setOnClickListener(view -> {
            // Saving is possible only after a merged bitmap has been decoded. The name is the
            // current time in milliseconds followed by _renlian.png, so each save gets a new file.
            if (bitmap != null) {
                FileUtils.saveImg(bitmap, System.currentTimeMillis() + "_renlian.png", this);
                ToastUtils.s(this, "图片已保存到相册");
            }


        });
        ivBack.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_img_detail;
    }

    private MakePhotoDialog customPopup;
    private XPopup.Builder builder;
    private PopupAnimation[] data;

    /**
     * Each call builds a new builder and a new dialog. The listener ignores an empty result and
     * leaves the dialog open; any other result starts the merge and closes the dialog.
     */
    public void showDialog() {
        data = PopupAnimation.values();
        builder = new XPopup.Builder(this);
        customPopup = new MakePhotoDialog(this);
        customPopup.setDismissPop(new MakePhotoDialog.OnDismissPop() {
            @Override
            public void onResult(String data) {
                if (!TextUtils.isEmpty(data)) {
                    setImg(data);
                    customPopup.dismiss();
                }
            }
        });

        // data[0] is the first constant in PopupAnimation's declaration order.
        builder.popupAnimation(data[0])
                .autoOpenSoftInput(true)
                .asCustom(customPopup).show();
    }

    /**
     * Starts the loading animation, then posts the template and target images. The loader is
     * hidden on every path: on failure, when the body cannot be read, and after parsing.
     */
    private void setImg(String data) {
        loadView.setVisibility(View.VISIBLE);
        loadView.setImageAssetsFolder("cover/");
        loadView.setAnimation("loading.json");
        loadView.playAnimation();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        Map<String, Object> result = new HashMap<>();
        Map<String, String> image_template = new HashMap<String, String>();
        // The template is sent as a URL for the server to fetch, while the target image is sent
        // inline as Base64.
        image_template.put("image", imgUrl);
        image_template.put("image_type", "URL");
        image_template.put("quality_control", "NONE");

        Map<String, String> image_target = new HashMap<String, String>();
        image_target.put("image", ImageUtils.imageToBase64(data));
        image_target.put("image_type", "BASE64");
        image_target.put("quality_control", "NONE");
        image_target.put("merge_degree", "COMPLETE");

        result.put("image_template", image_template);
        result.put("image_target", image_target);
        result.put("version", "4.0");
        // GsonUtils turns the nested maps into one JSON object with the keys image_template,
        // image_target and version.
        RequestBody requestBody = RequestBody.create(JSON, GsonUtils.fromObject(result));
        // The token is read from the shared static field at the moment the request is built.
        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/face/v1/merge?access_token=" + AppImpl.access_token)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a failure only the loader is hidden and the stack trace printed; the user
                // sees no message.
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
                // The body is read on this background thread; only the view updates run on the UI
                // thread.
                String body = null;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Copied to a final local so the lambda can capture it; ret is null when reading
                // the body threw.
                final String ret = body;
                runOnUiThread(() -> {
                    if (ret != null) {
                        FaceResp faceResp;
                        try {
                            // A malformed body gives null here instead of an exception, which
                            // sends it to the error branch.
                            faceResp = new Gson().fromJson(ret, FaceResp.class);
                        } catch (JsonParseException e) {
                            faceResp = null;
                        }
                        // Success means a parsed reply with error_code 0. Even then the view
                        // changes only when a merged image string is present.
                        if (faceResp != null && faceResp.getError_code() == 0) {
                            if (faceResp.getResult() != null && faceResp.getResult().getMerge_image() != null) {
                                bitmap = ImageUtils.stringToBitmap(faceResp.getResult().getMerge_image());
                                ivItemImage.setImageBitmap(bitmap);
                                tvSave.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // This branch is also reached when faceResp is null, so its fields are
                            // only logged when it exists.
                            if (faceResp != null) {
                                Log.i("faceResp.getError_msg()", "faceResp.getError_msg()==" + faceResp.getError_code() + faceResp.getError_msg());
                            }
                            // This toast appears for any parse failure and for any non-zero
                            // error_code.
                            ToastUtils.s(FaceImageDetailActivity.this, "图片不符合标准，可能是脸型过大或者其他原因，请重新上传制作");
                        }
                    }
                    loadView.setVisibility(View.GONE);
                });
            }
        });

    }
}
