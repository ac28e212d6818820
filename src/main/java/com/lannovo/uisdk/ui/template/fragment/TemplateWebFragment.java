/*
 * Shows the templates of one SortBean category, loaded through TemplateActivityVM. The category
 * travels in the fragment arguments from newInstance and is read back in onAttach. onCreateView
 * observes the view model, builds the views and starts the first load. Results arrive in
 * handleData, which fills the adapter or shows the mask, tells the page listener and stops the
 * refresh spinner.
 */
package com.lannovo.uisdk.ui.template.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.lannovo.bean.SortBean;
import com.lannovo.template.R;
import com.lannovo.uisdk.bean.template.TemplateShowInfo;
import com.lannovo.uisdk.data.vm.template.TemplateActivityVM;
import com.lannovo.uisdk.fragment.AbsBaseFragment;
import com.lannovo.uisdk.ui.template.TemplateDetailActivity;
import com.lannovo.uisdk.ui.template.adapter.TemplateAdapter;

import java.util.ArrayList;
import java.util.List;

public class TemplateWebFragment extends AbsBaseFragment {

    private static final String ISORTAPI = "ISortApi";
    private SortBean mISortApi;
    /**
     * Minimum gap of 5000 ms between the start of a load, kept in mLoadTime, and a pull-to-refresh
     * that is allowed to reload.
     */
    private static final long LOAD_TIME = 5 * 1000L;
    private long mLoadTime;
    private AEPageListener mListener;
    private TemplateActivityVM model;
    private SwipeRefreshLayout mRefreshLayout;

    public static TemplateWebFragment newInstance(SortBean iSortApi) {

        TemplateWebFragment fragment = new TemplateWebFragment();
        Bundle args = new Bundle();
        args.putParcelable(ISORTAPI, iSortApi);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mISortApi = getArguments().getParcelable(ISORTAPI);
        }
    }

    /**
     * An empty result leaves the adapter's earlier items in place and only shows the mask over
     * them. The spinner is stopped in both cases.
     */
    private void handleData(List<TemplateShowInfo> data) {
        if (data.size() > 0) {
            mTemplateAdapter.addStyles(data);
            $(R.id.mask).setVisibility(View.GONE);
        } else {
            $(R.id.mask).setVisibility(View.VISIBLE);
        }
        if (mListener != null) {
            mListener.onComplete();
        }
        mRefreshLayout.setRefreshing(false);
    }

    private TemplateAdapter mTemplateAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment. The observer is tied to the view lifecycle,
        // so it stops with the view, and a recreated view registers a new one.
        model = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(TemplateActivityVM.class);

        model.getData().observe(getViewLifecycleOwner(), this::handleData);
        mRoot = inflater.inflate(R.layout.lannovo_fragment_template_web, container, false);
        // initView must run before initData: a result reaching handleData uses the adapter and
        // mRefreshLayout that initView sets.
        initView();
        initData();
        return mRoot;
    }

    private void initData() {
        // Without a context or a category nothing is loaded, the mask is shown and mLoadTime keeps
        // its old value.
        if (getContext() == null || mISortApi == null) {
            $(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        mLoadTime = System.currentTimeMillis();
        model.loadData(mISortApi);
    }


    private void initView() {
        RecyclerView recyclerView = $(R.id.rv_ae);
        recyclerView.setAdapter(mTemplateAdapter = new TemplateAdapter(getContext(), Glide.with(this)));
        mTemplateAdapter.setListener(new TemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TemplateShowInfo info) {
                // The detail screen gets a copy of the adapter's current list together with the
                // tapped index.
                ArrayList<TemplateShowInfo> list = new ArrayList<>();
                list.addAll(mTemplateAdapter.getList());
                TemplateDetailActivity.newInstance(mContext, list, position, 102);
            }

            @Override
            public void onDelete(int position) {

            }
        });
        mRefreshLayout = $(R.id.swipe_ae);
        mRefreshLayout.setOnRefreshListener(() -> {
            // Example: a load started at 10000 ms and a pull at 13000 ms gives 3000 < 5000, so the
            // spinner is just stopped. A visible mask also blocks the pull, so an empty page is
            // not reloaded this way.
            if (System.currentTimeMillis() - mLoadTime < LOAD_TIME || $(R.id.mask).getVisibility() == View.VISIBLE) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            initData();
        });
    }

    public void setListener(AEPageListener listener) {
        mListener = listener;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    public interface AEPageListener {
        void onComplete();
    }
}
