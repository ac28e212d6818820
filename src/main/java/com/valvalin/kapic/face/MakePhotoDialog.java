/*
 * A centered XPopup dialog that gets one image either by gallery pick or by camera capture and
 * hands its compressed file path to an OnDismissPop listener. Both flows configure PictureSelector
 * the same way apart from gallery versus camera. The listener is called only when the first result
 * has a non-empty compressed path and a listener has been set. The close view dismisses the
 * dialog; a successful pick does not.
 */
package com.valvalin.kapic.face;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.lxj.xpopup.core.CenterPopupView;
import com.valvalin.kapic.GlideEngine;
import com.valvalin.kapic.R;

import java.util.List;

public class MakePhotoDialog extends CenterPopupView {

    /**
     * Kept so PictureSelector can be created from it. It is cast to Activity, so the dialog must
     * be built with an Activity context.
     */
    private Context mContext;
    private ImageView ivPai;
    private ImageView ivSelect;
    private View ivClose;
    /**
     * Optional receiver of the picked path; while it is null, picks are dropped.
     */
    OnDismissPop dismissPop;

    public MakePhotoDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    // 返回自定义弹窗的布局
    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_make_layout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // Looked up here because the views exist only after the popup inflates getImplLayoutId.
        ivPai = findViewById(R.id.ivPai);
        ivSelect = findViewById(R.id.ivSelect);
        ivClose = findViewById(R.id.ivClose);

        ivSelect.setOnClickListener(v -> {
            selectImg();
        });

        ivPai.setOnClickListener(v -> {
            takePhoto();
        });

        ivClose.setOnClickListener(view -> dismiss());
    }

    /**
     * Read when a pick result arrives, so it can be set any time before the user finishes picking.
     */
    public void setDismissPop(OnDismissPop dismissPop) {
        this.dismissPop = dismissPop;
    }

    private void selectImg() {
        PictureSelector.create((Activity) mContext)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {

                            // Skips an empty compressed path and a missing listener, so the
                            // receiver only ever gets a non-empty path.
                            if (!TextUtils.isEmpty(result.get(0).getCompressPath()) && dismissPop != null) {

                                dismissPop.onResult(result.get(0).getCompressPath());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Same as selectImg, but captures a new photo with the camera instead of opening the gallery.
     */
    private void takePhoto() {
        PictureSelector.create((Activity) mContext)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result != null && result.size() > 0) {

                            if (!TextUtils.isEmpty(result.get(0).getCompressPath()) && dismissPop != null) {

                                dismissPop.onResult(result.get(0).getCompressPath());
                            }
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }


    /**
     * Receives the compressed image path. The dialog stays open afterward, so the receiver decides
     * whether to dismiss it.
     */
    public interface OnDismissPop {
        void onResult(String imgURL);
    }
}
