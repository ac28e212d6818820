/*
 * Shows template categories as a horizontal tab strip above a pager that holds one web fragment
 * per category. A ViewModel loads the categories, and onSortResult prepends an "all" entry, fills
 * the tab adapter and builds the pager, or shows a load error when nothing came back. Tab taps and
 * page swipes keep the tab and page selection in step, and tab taps also pause the old fragment
 * and resume the new one. An OK result from either child request code is passed back to this
 * activity's own caller, which then closes.
 */
package com.lannovo.uisdk.ui.template;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lannovo.bean.SortBean;
import com.lannovo.template.R;
import com.lannovo.uisdk.adapter.SortAdapter;
import com.lannovo.uisdk.base.BaseActivity;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.listener.OnItemClickListener;
import com.lannovo.uisdk.ui.template.fragment.TemplateWebFragment;
import com.lannovo.uisdk.widget.ExtViewPager;
import com.lannovo.widget.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends BaseActivity {

    /**
     * Request codes handled in onActivityResult; each forwards an OK result and finishes.
     */
    public static final int RC_EDIT = 102;
    public static final int CODE_DETAIL = 200;
    /**
     * Category list shared by the tab adapter and the pager adapter; index i in each refers to the
     * same entry, with "all" at 0.
     */
    private final ArrayList<SortBean> mISortList = new ArrayList<>();
    private RecyclerView mRvSort;
    private SortAdapter mSortAdapter;
    private ExtViewPager mViewPager;
    private TemplatePageAdapter mMyPagerAdapter;
    private CustomLoadingView mLoadingView;
    //Fragment显示当前数据ftl列表下标
    private int mCurFragmentItem = 0;

    private TemplateActivityVM model;

    public static Intent createIntent(Context context) {
        return new Intent(context, TemplateActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lannovo_activity_template);
        TemplateActivity activity = this;
        ViewModelProvider.AndroidViewModelFactory factory = new ViewModelProvider.AndroidViewModelFactory(getApplication());
        model = new ViewModelProvider(this, factory).get(TemplateActivityVM.class);
        // onSortResult runs on each emission of the sort data while this activity is at least
        // started.
        model.getSortData().observe(activity, sortBeans -> activity.onSortResult(sortBeans));

        // initView creates the loading view and tab adapter that onSortResult uses.
        initView();
        model.loadSort();
    }

    private void onSortResult(List<SortBean> calendarList) {
        // Cleared first, so a repeated emission replaces the list instead of appending to it.
        mISortList.clear();

        if (calendarList != null && calendarList.size() > 0) {
            // An entry with an empty id and the "all" title goes to index 0, ahead of the loaded
            // categories; a null or empty result shows the error instead.
            mISortList.add(new SortBean("", getString(R.string.lannovo_template_select_media_title_all)));
            mISortList.addAll(calendarList);

            mLoadingView.setVisibility(View.GONE);

            mSortAdapter.addAll(mISortList, 0);

            initViewPager();
        } else {
            mLoadingView.loadError(getString(R.string.common_pe_loading_error));
        }
    }

    private void initView() {
        mRvSort = $(R.id.rv_sort);
        mViewPager = $(R.id.viewpager);
        mLoadingView = $(R.id.loading);
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setVisibility(View.GONE);

        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.lannovo_template));


        mLoadingView.setHideCancel(true);
        mLoadingView.setBackground(ContextCompat.getColor(this, R.color.lannovo_white));
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public boolean reloadLoading() {
                return false;
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRvSort.setLayoutManager(layoutManager);
        mSortAdapter = new SortAdapter(this);
        mRvSort.setAdapter(mSortAdapter);
        // Tab taps go through setCheck, which also moves the pager.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<SortBean>) (position, item) -> {
            setCheck(position);
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
        // With a single entry, the tab strip is hidden.
        if (mISortList.size() < 2) {
            mRvSort.setVisibility(View.GONE);
        }
        mMyPagerAdapter = new TemplatePageAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mMyPagerAdapter);
        // An offscreen limit equal to the page count keeps every created fragment alive instead of
        // destroying it when it leaves the screen.
        mViewPager.setOffscreenPageLimit(mISortList.size());
        mCurFragmentItem = 0;

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSortAdapter.setChecked(position);
                mRvSort.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRvSort.scrollToPosition(0);
    }

    /**
     * Order matters: mCurFragmentItem must still hold the old index when it is passed to
     * setChecked, and it is updated only afterwards.
     */
    private void setCheck(int position) {
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, true);
        }
        if (mMyPagerAdapter != null) {
            mMyPagerAdapter.setChecked(mCurFragmentItem, position);
        }
        mCurFragmentItem = position;
        mSortAdapter.setChecked(position);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs when the pager is not built yet or when the adapter returns
        // -1.
        if (mMyPagerAdapter == null || mMyPagerAdapter.onBackPressed(mCurFragmentItem) == -1)
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == RC_EDIT) {
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == CODE_DETAIL) {
                setResult(RESULT_OK, data);
                // For the detail request, the transition animation is turned off before finishing.
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Fragment管理器ViewPager适配器
     */
    public class TemplatePageAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();
        private int mLoadNum = 0;

        public TemplatePageAdapter(FragmentManager fm) {

            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is resumed and the
            // others are held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

            for (SortBean bean : mISortList) {
                TemplateWebFragment fragment = TemplateWebFragment.newInstance(bean);

                // Each fragment reports loads through this listener, which hides the loading view
                // once the count exceeds two thirds of the pages or exceeds size - 1; with 4 pages
                // the limit is 2.67, so the third load hides it.
                fragment.setListener(() -> {
                    mLoadNum++;
                    if (mLoadNum > mISortList.size() * 2f / 3 || mLoadNum > (mISortList.size() - 1)) {
                        mLoadingView.setVisibility(View.GONE);
                    }

                });


                mFragmentList.add(fragment);
            }

        }

        public void setChecked(int oldPosition, int newPosition) {
            // Both indices are bounds-checked, and an out-of-range call does nothing; the fragment
            // lifecycle methods are called directly here.
            if (oldPosition >= 0 && oldPosition < mFragmentList.size() && newPosition >= 0 && newPosition < mFragmentList.size()) {
                Fragment fragment = mFragmentList.get(oldPosition);

                if (fragment != null) {
                    fragment.onPause();
                }
                fragment = mFragmentList.get(newPosition);
                if (fragment != null) {
                    fragment.onResume();
                }
            }
        }


        @Override
        public int getCount() {
            // One fragment was made per list entry at construction, so the page count equals the
            // number of categories at that time.
            return mFragmentList.size();
        }

        public int onBackPressed(int position) {
            if (position >= 0 && position < mFragmentList.size()) {
                Fragment fragment = mFragmentList.get(position);

            }
            return -1;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

    }
}
