/*
 * Shows a horizontal list of blend-mode choices and reports each pick to an OnMixedModeListener.
 * The list has a "none" entry at index 0 and ten blend modes after it. Adapter positions are
 * therefore one higher than the matching index in mBlendParameters. mOldBlend is the mode in force
 * when editing began and mNewBlend is the current pick; setOldBlend can be called before or after
 * the view exists. Going back compares the two and asks for confirmation before a changed pick is
 * dropped, while the sure button only notifies the listener.
 */
package com.lannovo.uisdk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannovo.uisdk.R;
import com.lannovo.uisdk.adapter.ImageTextAdapter;
import com.lannovo.uisdk.bean.model.CoverInfo;
import com.lannovo.uisdk.layoutmanager.WrapContentLinearLayoutManager;
import com.lannovo.uisdk.listener.OnItemClickListener;
import com.lannovo.uisdk.widget.SysAlertDialog;
import com.alvaza.models.BlendParameters;

import java.util.ArrayList;

/**
 * 混叠模式Fragment
 */
@Deprecated
public class MixedModeFragment extends BaseFragment {
    private RecyclerView mRvData;
    private ImageTextAdapter mAdapter;
    /**
     * Display entries, with "none" first, so this list holds one more element than
     * mBlendParameters.
     */
    private ArrayList<CoverInfo> mInfos = new ArrayList<>();
    private ArrayList<BlendParameters> mBlendParameters = new ArrayList<>();
    private OnMixedModeListener mListener;
    /**
     * Blend in force when editing began; it is handed back through onCancel when changes are
     * discarded.
     */
    private BlendParameters mOldBlend;
    /**
     * Current pick; null means no blend.
     */
    private BlendParameters mNewBlend;

    /**
     * The argument bundle stays empty; the fragment is configured through setOldBlend and
     * setListener instead.
     */
    public static MixedModeFragment newInstance() {
        Bundle args = new Bundle();
        MixedModeFragment fragment = new MixedModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.lannovo_fragment_mixed_mode, container, false);
        // initView must run first because init uses mRvData, which initView assigns.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        mRvData.setLayoutManager(new WrapContentLinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ImageTextAdapter(Glide.with(this));
        mRvData.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Position 0 is "none" and clears the pick. Position n maps to mBlendParameters
                // index n-1, so tapping position 3 picks Overlay. A position past the list leaves
                // mNewBlend unchanged, but the listener is still told.
                if (position <= 0) {
                    mNewBlend = null;
                } else {
                    if (position <= mBlendParameters.size()) {
                        mNewBlend = mBlendParameters.get(position - 1);
                    }
                }
                if (mListener != null) {
                    // The listener receives null when "none" is tapped.
                    mListener.onChange(mNewBlend);
                }
            }
        });
        // getData fills both lists, so it must run before the search below; until then
        // mBlendParameters is empty and nothing could match.
        getData();
        // Restores the highlight when setOldBlend ran before the view existed. Matching uses
        // equals, and a match at index i checks adapter position i+1. With no match, or a null
        // mOldBlend, nothing is checked here.
        if (mOldBlend != null) {
            for (int i = 0; i < mBlendParameters.size(); i++) {
                if (mBlendParameters.get(i).equals(mOldBlend)) {
                    mAdapter.setChecked(i + 1);
                    mRvData.scrollToPosition(i + 1);
                    return;
                }
            }
        }
    }

    private void initView() {
        mRvData = (RecyclerView) $(R.id.rv_data);
        TextView tvTitle = (TextView) $(R.id.tvBottomTitle);
        tvTitle.setText(getString(R.string.lannovo_mixed_mode));

        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel goes through onBackPressed so the unsaved-change check applies.
                onBackPressed();
            }
        });
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // mOldBlend is not updated here, so any later comparison still uses the
                    // starting blend.
                    mListener.onSure();
                }
            }
        });
    }


    public void setOldBlend(BlendParameters model) {
        // Setting both fields starts the fragment with no pending change.
        mOldBlend = model;
        mNewBlend = mOldBlend;
        // While the view is not built yet, highlighting is left to init.
        if (mRvData != null) {
            if (mOldBlend != null) {
                for (int i = 0; i < mBlendParameters.size(); i++) {
                    if (mBlendParameters.get(i).equals(mOldBlend)) {
                        mAdapter.setChecked(i + 1);
                        mRvData.scrollToPosition(i + 1);
                        return;
                    }
                }
            } else {
                // A null blend highlights the "none" entry. A non-null blend with no match leaves
                // the current highlight unchanged.
                mAdapter.setChecked(0);
                mRvData.scrollToPosition(0);
            }

        }
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onSureClick() {
    }

    private void getData() {
        mInfos.clear();
        // The order here must stay in step with mBlendParameters shifted by one: the entry at
        // index k+1 labels mBlendParameters index k.
        mInfos.add(new CoverInfo(getIcon("none.jpg"), mContext.getString(R.string.lannovo_none)));
        mInfos.add(new CoverInfo(getIcon("blend_screen.jpg"), mContext.getString(R.string.lannovo_blend_screen)));
        mInfos.add(new CoverInfo(getIcon("blend_darken.jpg"), mContext.getString(R.string.lannovo_blend_darken)));
        mInfos.add(new CoverInfo(getIcon("blend_overlay.jpg"), mContext.getString(R.string.lannovo_blend_overlay)));
        mInfos.add(new CoverInfo(getIcon("blend_multiplay.jpg"), mContext.getString(R.string.lannovo_blend_multiplay)));
        mInfos.add(new CoverInfo(getIcon("blend_lighten.jpg"), mContext.getString(R.string.lannovo_blend_lighten)));
        mInfos.add(new CoverInfo(getIcon("blend_hardlight.jpg"), mContext.getString(R.string.lannovo_blend_hardlight)));
        mInfos.add(new CoverInfo(getIcon("blend_softlight.jpg"), mContext.getString(R.string.lannovo_blend_softlight)));
        mInfos.add(new CoverInfo(getIcon("blend_linearburn.jpg"), mContext.getString(R.string.lannovo_blend_linearburn)));
        mInfos.add(new CoverInfo(getIcon("blend_colorburn.jpg"), mContext.getString(R.string.lannovo_blend_colorburn)));
        mInfos.add(new CoverInfo(getIcon("blend_colordodge.jpg"), mContext.getString(R.string.lannovo_blend_colordodge)));
        mAdapter.addCoverData(mInfos, 0);

        mBlendParameters.clear();
        mBlendParameters.add(new BlendParameters.Screen());
        mBlendParameters.add(new BlendParameters.Darken());
        mBlendParameters.add(new BlendParameters.Overlay());
        mBlendParameters.add(new BlendParameters.Multiply());
        mBlendParameters.add(new BlendParameters.Lighten());
        mBlendParameters.add(new BlendParameters.HardLight());
        mBlendParameters.add(new BlendParameters.SoftLight());
        mBlendParameters.add(new BlendParameters.LinearBurn());
        mBlendParameters.add(new BlendParameters.ColorBurn());
        mBlendParameters.add(new BlendParameters.ColorDodge());
    }

    private String getIcon(String fileName) {
        return "file:///android_asset/mixed_mode/" + fileName;
    }

    @Override
    public int onBackPressed() {
        // Only a non-null pick that differs from mOldBlend counts as a change. It shows the prompt
        // and returns -1 in place of the superclass result. A switch to "none" skips the prompt
        // and goes straight to onCancel.
        if (mNewBlend != null && !mNewBlend.equals(mOldBlend)) {
            onShowAlert();
            return -1;
        }

        // With no change, the listener gets the old blend to restore, and then the base class
        // handles the back press.
        if (mListener != null) {
            mListener.onCancel(mOldBlend);
        }
        return super.onBackPressed();
    }

    private void onShowAlert() {
        SysAlertDialog
                .createAlertDialog(mContext,
                        mContext.getString(R.string.lannovo_dialog_tips),
                        mContext.getString(R.string.lannovo_cancel_all_changed),
                        mContext.getString(R.string.lannovo_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, mContext.getString(R.string.lannovo_sure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming discards the pick by handing back mOldBlend;
                                // super.onBackPressed is not called on this path.
                                dialog.dismiss();
                                if (mListener != null)
                                    mListener.onCancel(mOldBlend);

                            }
                        }, false, null)
                .show();
    }

    public void setListener(OnMixedModeListener listener) {
        this.mListener = listener;
    }

    /**
     * onChange fires on every tap, with null for "none". onCancel carries the blend to restore,
     * and onSure signals confirmation.
     */
    public interface OnMixedModeListener {

        void onChange(BlendParameters blendParameters);

        void onCancel(BlendParameters blendParameters);

        void onSure();
    }
}
