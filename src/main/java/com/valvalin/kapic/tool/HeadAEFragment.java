/*
 * Shows one tag's images in a three-column grid with pull-to-refresh and load-more paging, and
 * saves an image to storage when it is tapped. initView reads the two ids and calls load. load
 * posts the ids with the page counter, decodes the Base64 JSON reply on the UI thread, and
 * replaces or extends the adapter's list. nRepeatCount is the next page to request. The refresh
 * handler, the load-more handler and the reply handler all share it, and the reply handler
 * advances it only when a page brings items.
 */
package com.valvalin.kapic.tool;

import com.dalrivio.common.ServerConfig;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.ToastUtils;
import com.valvalin.kapic.BaseFragment;
import com.valvalin.kapic.R;
import com.valvalin.kapic.adapter.OnItemClickListener;
import com.valvalin.kapic.face.AEImageBean;
import com.valvalin.kapic.utils.DownloadImgUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zenrolin.mycommon.model.NetPageResponse;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;
import com.zenrolin.mycommon.util.FileUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HeadAEFragment extends BaseFragment {
    HeadAEAdapter adapter;

    private String typeId;
    private String tagId;

    @BindView(R.id.aeRy)
    RecyclerView aeRy;
    @BindView(R.id.swpRefresh)
    SmartRefreshLayout mSrl;
    /**
     * It is created in the static initializer, so it posts to the looper of the thread that first
     * initializes the class, and the image-saving code runs there.
     */
    private static Handler handler = new Handler();

    /**
     * The next page to request, counted from 1. Refresh resets it to 1, and it goes up by one
     * after each non-empty page.
     */
    int nRepeatCount = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_face_main;
    }

    public static HeadAEFragment newInstance(String typeId, String tagId) {
        Bundle bundle = new Bundle();
        // The ids are stored as Serializable but read back with getString; since the stored values
        // are Strings, that lookup returns them.
        bundle.putSerializable("typeId", typeId);
        bundle.putSerializable("tagId", tagId);
        HeadAEFragment fragment = new HeadAEFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View rootView) {
        ButterKnife.bind(this, rootView);
        adapter = new HeadAEAdapter(requireContext());
        aeRy.setLayoutManager(new GridLayoutManager(requireContext(), 3));
        aeRy.setAdapter(adapter);
        // The ids must be read before load, which sends them.
        if (getArguments() != null) {
            typeId = getArguments().getString("typeId");
            tagId = getArguments().getString("tagId");
        }
        load();
        mSrl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts at page 1, so the reply replaces the list instead of appending
                // to it.
                nRepeatCount = 1;
                load();
            }
        });
        mSrl.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                load();
            }

        });
        mSrl.setEnableLoadMore(true);
        // Load-more stays off while the grid is not full, and automatic load-more fires when
        // scrolling reaches the end.
        mSrl.setEnableLoadMoreWhenContentNotFull(false);
        mSrl.setEnableOverScrollDrag(true);
        mSrl.setEnableAutoLoadMore(true);
        mSrl.setEnableOverScrollBounce(false);
        mSrl.setEnableFooterFollowWhenLoadFinished(true);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                // The download runs off the UI thread, and the save and the toast are posted
                // through handler.
                new Thread(() -> {
                    try {
                        AEImageBean bean = (AEImageBean) obj;
                        final boolean[] done = {false};
                        // done is an array so the lambda can set it. The save runs only if the
                        // callback given to getImage has run by the time getImage returns.
                        final Bitmap img = DownloadImgUtil.getImage(bean.getPath(), () -> done[0] = true);
                        if (done[0]) {
                            handler.post(() -> {
                                // The file is named after the current time in milliseconds
                                // followed by _download.png.
                                FileUtils.saveImg(img, System.currentTimeMillis() + "_download.png", requireContext());
                                ToastUtils.s(requireContext(), "下载成功");
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        });
    }

    /**
     * 加载数据
     */
    public void load() {
        // Each call sends one asynchronous POST for page nRepeatCount with 20 items per page. The
        // counter is read when the body is built, not when the reply arrives.
        OkHttpClient client = new OkHttpClient();
        //构建请求体
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("typeId", tagId);
        builder.add("tagId", typeId);
        builder.add("pageNo", nRepeatCount + "");
        builder.add("pageSize", "20");
        FormBody body = builder.build();//表单请求体
        Request request = new Request.Builder().url(ServerConfig.URL + "/appsystem/app/mito/u/queryList").post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FragmentActivity activity = getActivity();
                // The fragment may be detached by the time the call fails; with no activity there
                // is no UI thread to post to, so nothing is done.
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSrl != null) {
                            // Both indicators are stopped because the same load serves refresh and
                            // load-more.
                            mSrl.finishRefresh(0);
                            mSrl.finishLoadMore(0);
                        }
                        e.printStackTrace();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread because reading it blocks.
                String mResult = response.body().string();
                if (TextUtils.isEmpty(mResult)) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // the response body is Base64-encoded JSON
                    byte[] data;
                    try {
                        data = Base64.decode(mResult);
                    } catch (IllegalArgumentException e) {
                        // A body that is not valid Base64 stops both indicators before giving up.
                        mSrl.finishRefresh(0);
                        mSrl.finishLoadMore(0);
                        return;
                    }
                    if (data == null || data.length <= 0) {
                        return;
                    }
                    String s = new String(data);
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    Log.i("HeadAEFragment", s);
                    final Gson gson = new Gson();
                    NetResponse<NetPageResponse<AEImageBean>> netResponse;
                    try {
                        netResponse = gson.fromJson(s, new TypeToken<NetResponse<NetPageResponse<AEImageBean>>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        netResponse = null;
                    }
                    // Both status code 1 and isSuccess must hold; any other reply only stops the
                    // indicators.
                    if (netResponse != null && netResponse.getStatusCode() == 1 && netResponse.isSuccess()) {
                        if (netResponse.getData().getDataList() != null && netResponse.getData().getDataList().size() > 0) {
                            if (adapter != null) {
                                // Page 1 replaces the list and later pages append. Refresh sets
                                // the counter to 1, this reply clears and fills the list, and the
                                // counter becomes 2, so the next load-more asks for page 2.
                                adapter.addAll(netResponse.getData().getDataList(), nRepeatCount == 1);
                            }
                            nRepeatCount++;
                            mSrl.finishLoadMore(0);
                            mSrl.finishRefresh();
                        } else {
                            // An empty first page only stops the indicators. An empty later page
                            // also marks that there is no more data, which stops further
                            // load-more.
                            if (nRepeatCount == 1) {
                                mSrl.finishRefresh(0);
                                mSrl.finishLoadMore(0);
                            } else {
                                mSrl.setNoMoreData(true);
                                mSrl.finishRefresh(0);
                                mSrl.finishLoadMore(0);
                            }
                        }
                    } else {
                        mSrl.finishRefresh(0);
                        mSrl.finishLoadMore(0);
                    }
                });
            }
        });
    }
}
