/*
 * Activity that sets its layout in BaseActivity, then binds its views with ButterKnife, wires the
 * back button to finish and links the tab bar to the pager.
 */
package com.valvalin.kapic.face;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.zenrolin.mycommon.widget.tab.TabLayout;

/**
 * Face video screen: a back button over tabs and their pager, bound by FaceVideoAEActivity_ViewBinding.
 */
public class FaceVideoAEActivity extends BaseActivity {
    ImageView ivBack;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_face_video_ae;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate because the layout is set there; the three view fields stay
        // null until this call.
        ButterKnife.bind(this);
        ivBack.setOnClickListener(v -> finish());
        // The tabs follow the pager's adapter pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
