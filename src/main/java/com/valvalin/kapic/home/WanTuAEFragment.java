/*
 * Shows one tab's images as a two-column staggered grid with pull-to-refresh and paged loading.
 * newInstance stores two ids as arguments, and initView reads them, builds the grid and adapter,
 * and calls load. load posts a form request for one page of 20, decodes the Base64 JSON reply on
 * the UI thread, and hands the items to WanTuAEAdapter. nRepeatCount is the shared page counter:
 * refresh resets it to 1, each non-empty page advances it, and page 1 replaces the list while
 * later pages append.
 */
package com.valvalin.kapic.home;

import com.dalrivio.common.ServerConfig;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valvalin.kapic.BaseFragment;
import com.valvalin.kapic.R;
import com.valvalin.kapic.face.AEImageBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenrolin.mycommon.model.NetPageResponse;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WanTuAEFragment extends BaseFragment {

    @BindView(R.id.aeRy)
    RecyclerView aeRy;
    @BindView(R.id.swpRefresh)
    SmartRefreshLayout mSrl;

    WanTuAEAdapter adapter;
    /**
     * Null until initView reads the arguments; load sends both with every request.
     */
    private String typeId, tagId;

    /**
     * Both values travel in the fragment's arguments Bundle, so they survive the pager recreating
     * the fragment.
     */
    public static WanTuAEFragment newInstance(String typeId, String tagId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("typeId", typeId);
        bundle.putSerializable("tagId", tagId);
        WanTuAEFragment fragment = new WanTuAEFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_face_main;
    }

    @Override
    public void initView(View view) {
        ButterKnife.bind(this, view);
        adapter = new WanTuAEAdapter(requireContext());
        // Two vertical columns; GAP_HANDLING_NONE stops the layout from moving items to fill gaps
        // between uneven columns.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        aeRy.setLayoutManager(layoutManager);
        aeRy.setAdapter(adapter);
        if (getArguments() != null) {
            typeId = getArguments().getString("typeId");
            tagId = getArguments().getString("tagId");
        }
        // The first load runs with nRepeatCount at 1, so it fetches page 1 and replaces the list.
        load();
        mSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                // Goes back to page 1 so the reply replaces the current items.
                nRepeatCount = 1;
                load();
            }
        });
        mSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                // Requests page nRepeatCount, which the last non-empty reply advanced.
                load();
            }
        });
        // Load more asks for the next page when the grid is scrolled to its end.
        mSrl.setEnableLoadMore(true);
        // While the items don't fill the screen, load more stays off, so a short first page does
        // not start page requests on its own.
        mSrl.setEnableLoadMoreWhenContentNotFull(false);
        mSrl.setEnableOverScrollDrag(true);
        mSrl.setEnableAutoLoadMore(true);
        mSrl.setEnableOverScrollBounce(false);
        mSrl.setEnableFooterFollowWhenLoadFinished(true);
    }

    /**
     * Next page number to request, starting at 1. For example, page 1 returns 20 items and the
     * counter becomes 2; load more then sends pageNo 2 and appends; pull-to-refresh sets it back
     * to 1. It grows only after a non-empty page, so an empty reply leaves it unchanged.
     */
    int nRepeatCount = 1;

    public void load() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // Callers pass (tab id, type id), so the stored values are sent under crossed keys
        formBody.add("typeId", tagId);
        formBody.add("tagId", typeId);
        // pageNo is sent as a decimal string built from the counter.
        formBody.add("pageNo", "" + nRepeatCount);
        formBody.add("pageSize", "20");
        FormBody body = formBody.build();
        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/appsystem/app/mito/u/queryList")
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSrl != null) {
                            // A delay of 0 stops the spinners at once; both are finished because
                            // the failed request may have come from either gesture.
                            mSrl.finishRefresh(0);
                            mSrl.finishLoadMore(0);
                        }
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read on the OkHttp worker thread before switching to the UI thread.
                final String responseText = response.body().string();
                if (TextUtils.isEmpty(responseText)) {
                    return;
                }
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The response body is Base64-encoded JSON
                    byte[] decode;
                    try {
                        decode = Base64.decode(responseText);
                    } catch (IllegalArgumentException e) {
                        // An undecodable reply stops both indicators and leaves the list as it
                        // was.
                        mSrl.finishRefresh(0);
                        mSrl.finishLoadMore(0);
                        return;
                    }
                    if (decode != null && decode.length > 0) {
                        String data = new String(decode);
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        Log.i("WanTuAEFragment", data);
                        Type type = new TypeToken<NetResponse<NetPageResponse<AEImageBean>>>() {
                        }.getType();
                        NetResponse<NetPageResponse<AEImageBean>> netResponse;
                        try {
                            netResponse = new Gson().fromJson(data, type);
                        } catch (JsonParseException e) {
                            netResponse = null;
                        }
                        // Success needs status code 1 and isSuccess; otherwise only the indicators
                        // are stopped, and nothing is shown or logged.
                        if (netResponse == null || netResponse.getStatusCode() != 1 || !netResponse.isSuccess()) {
                            mSrl.finishRefresh(0);
                            mSrl.finishLoadMore(0);
                        } else {
                            if (netResponse.getData().getDataList() != null && netResponse.getData().getDataList().size() > 0) {
                                if (adapter != null) {
                                    // replace is true only for page 1, so a refresh swaps the list
                                    // and later pages append.
                                    adapter.addAll(netResponse.getData().getDataList(), nRepeatCount == 1);
                                }
                                // Advanced even when adapter is null, so the next load asks for
                                // the following page.
                                nRepeatCount++;
                                mSrl.finishLoadMore(0);
                                mSrl.finishRefresh();
                            } else {
                                // An empty first page just stops the indicators. An empty later
                                // page marks the end, so setNoMoreData(true) stops the footer from
                                // asking for more.
                                if (nRepeatCount == 1) {
                                    mSrl.finishRefresh(0);
                                    mSrl.finishLoadMore(0);
                                } else {
                                    mSrl.setNoMoreData(true);
                                    mSrl.finishRefresh(0);
                                    mSrl.finishLoadMore(0);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
}
