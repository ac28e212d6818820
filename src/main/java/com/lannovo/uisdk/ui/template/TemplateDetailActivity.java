/*
 * Shows the caller's template previews as a vertical pager and turns a tapped template into an
 * edit result for the caller. newInstance passes the list and start position in an Intent.
 * onCreate reads them, registers the result launchers and builds the pager in initView. Tapping a
 * downloaded item calls onSelectMedia, which parses the template. If it has replaceable media, the
 * album picker runs first and its picks feed templateUseLauncher. onResult then returns the result
 * and finishes. mTemplateData is shared between onSelectMedia and the album callback.
 */
package com.lannovo.uisdk.ui.template;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.api.ActivityResultContract.TemplateUseContract;
import com.lannovo.bean.template.RReplaceMedia;
import com.lannovo.template.R;
import com.lannovo.uisdk.Interface.OnViewPagerListener;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.bean.template.ReplaceMedia;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.internal.SdkEntryHandler;
import com.lannovo.uisdk.layoutmanager.LinearManager;
import com.lannovo.uisdk.ui.template.adapter.TemplateDetailAdapter;
import com.lannovo.uisdk.ui.template.helper.TemplateData;
import com.lannovo.uisdk.ui.template.helper.TemplateImp;
import com.alvaza.base.lib.utils.CoreUtils;

import com.alvaza.models.PEImageObject;

import java.util.ArrayList;

public class TemplateDetailActivity extends BaseActivity {
    private static final String PARAM_DATA = "param_data";
    private static final String PARAM_POSITION = "param_ae_position";

    /**
     * @param srcActivity 上一个页面
     * @param styles      数据
     * @param position    在列表的位置
     * @param requestCode 请求
     */
    public static void newInstance(Context srcActivity, ArrayList<TemplateShowInfo> styles, int position, int requestCode) {
        // srcActivity is cast to Activity below, so passing a non-Activity context throws
        // ClassCastException.
        final Intent intent = new Intent(srcActivity, TemplateDetailActivity.class);
        intent.putExtra(PARAM_POSITION, position);
        intent.putExtra(PARAM_DATA, styles);
        ((Activity) srcActivity).startActivityForResult(intent, requestCode);
    }

    private RecyclerView mRvDetail;
    /**
     * Holds the list read from the Intent; it is handed to the adapter once in initView.
     */
    private final ArrayList<TemplateShowInfo> mAEInfoList = new ArrayList<>();
    private TemplateDetailAdapter mDetailAdapter;

    /**
     * Index of the page to show first; it is 0 when the extra is absent.
     */
    private int mPosition;
    private ActivityResultLauncher<TemplateImp> templateUseLauncher;
    private final ArrayList<ReplaceMedia> mReplaceMediaList = new ArrayList<>();

    /**
     * Stays null when the SDK supplies no album contract, and then the album step in onSelectMedia
     * is skipped.
     */
    private ActivityResultLauncher<ArrayList<RReplaceMedia>> mAlbumTemplateLauncher;

    /**
     * Replaced on every selection and read later by the album callback, so the callback uses the
     * most recently selected template.
     */
    private TemplateData mTemplateData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = CoreUtils.getMetrics();
        // Adding 0.0f forces float division. For example, 1080x1920 gives 0.5625 (9:16) and takes
        // the fullscreen branch, while 1080x2340 gives about 0.46 and does not.
        float hwRatio = (metrics.widthPixels) / (metrics.heightPixels + 0.0f);
        if (hwRatio >= 0.5625f) {
            //适配虚拟键高度
            if (CoreUtils.checkDeviceVirtualBar(this)) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        setContentView(R.layout.lannovo_activity_template_detail);

        final Intent intent = getIntent();
        ArrayList<TemplateShowInfo> styleList = intent.getParcelableArrayListExtra(PARAM_DATA);
        mPosition = intent.getIntExtra(PARAM_POSITION, 0);
        // A missing or empty list finishes at once, before any launcher is registered or any view
        // is built.
        if (styleList == null || styleList.size() == 0) {
            finish();
            return;
        }
        ActivityResultContract<ArrayList<RReplaceMedia>, ArrayList<RReplaceMedia>> templateAlbumContract = SdkEntryHandler.getInstance().getAlbumTemplateContract();

        if (templateAlbumContract != null) {
            // Launchers must be registered during onCreate, before the activity is started, which
            // is why both are created here.
            mAlbumTemplateLauncher = registerForActivityResult(templateAlbumContract, result -> {
                if (result != null) {
                    ArrayList<PEImageObject> list = new ArrayList<>();
                    for (RReplaceMedia media : result) {
                        list.add(media.getMediaObject());
                    }
                    // templateUseLauncher is assigned further down, but this callback only runs
                    // after onCreate has completed.
                    templateUseLauncher.launch(new TemplateImp(mTemplateData, list));
                }
            });
        }

        templateUseLauncher = registerForActivityResult(new TemplateUseContract(), this::onResult);
        mAEInfoList.addAll(styleList);
        initView();
    }

    private void onResult(String result) {
        // A null or empty result finishes without calling setResult, so the caller receives the
        // default canceled result.
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            intent.putExtra("edit_result", result);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private void initView() {
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setVisibility(View.GONE);
        $(R.id.tvTitle).setVisibility(View.GONE);
        mRvDetail = (RecyclerView) findViewById(R.id.rv_detail);
        final LinearManager layoutManager = new LinearManager(TemplateDetailActivity.this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            // Set on each page release and cleared after the next selection. Only a selection that
            // follows a release updates the checked item. The method parameter of the same name
            // shadows this field and is not used.
            boolean isNext = false;

            @Override
            public void onPageRelease(boolean isNext, int position) {
                this.isNext = true;
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                if (isNext) {
                    runOnUiThread(() -> mDetailAdapter.setChecked(position));
                    isNext = false;
                }
            }
        });
        mRvDetail.setLayoutManager(layoutManager);
        mDetailAdapter = new TemplateDetailAdapter(this, Glide.with(this));
        mDetailAdapter.setListener(new TemplateDetailAdapter.OnDetailListener() {
            @Override
            public void onShare(String msg) {
            }

            @Override
            public void onClickItem(int position, TemplateShowInfo info) {
                // Downloaded templates proceed to media selection; others start a download for
                // that adapter position.
                if (info.isExists()) {
                    onSelectMedia(info);
                } else mDetailAdapter.startDown(position);
            }
        });
        mRvDetail.setAdapter(mDetailAdapter);
        mRvDetail.scrollToPosition(mPosition);
        mDetailAdapter.addStyles(mAEInfoList);
    }

    public void onSelectMedia(TemplateShowInfo bean) {
        if (bean == null) return;
        mTemplateData = new TemplateData();
        // The callback receives whether parsing the local template succeeded.
        mTemplateData.setLocalPath(bean.getLocalPath(), result -> {
            if (result) {
                mReplaceMediaList.clear();
                mReplaceMediaList.addAll(mTemplateData.getReplaceMediaList());
                // A template with nothing to replace skips the album and is used directly with a
                // null media list.
                if (mReplaceMediaList.size() > 0) {
                    ArrayList<RReplaceMedia> replaceMedias = new ArrayList<>();
                    for (ReplaceMedia replaceMedia : mReplaceMediaList) {
                        replaceMedias.add(replaceMedia.toRReplaceMedia());
                    }
                    if (mAlbumTemplateLauncher != null) {
                        mAlbumTemplateLauncher.launch(replaceMedias);
                    }
                } else templateUseLauncher.launch(new TemplateImp(mTemplateData, null));
            } else {
                onToast(getString(R.string.lannovo_error_parsing));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDetailAdapter is null when onCreate finished early, before initView ran.
        if (mDetailAdapter != null)
            mDetailAdapter.release();
    }
}
