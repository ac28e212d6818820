/*
 * Shows a tabbed screen whose tabs come from the server. start() opens it with a type id, and
 * onCreate binds the views and calls getTab, which posts that id. The Base64-wrapped JSON reply is
 * parsed on the UI thread, and its tag list goes to initPager. initPager builds one
 * WanTuAEFragment page per tag and links the pager and the tab bar in both directions. typeId is
 * the state shared by the request and every page.
 */
package com.valvalin.kapic.tool;

import com.dalrivio.common.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.face.TabTitle;
import com.valvalin.kapic.home.WanTuAEFragment;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;
import com.zenrolin.mycommon.util.ScreenUtils;
import com.zenrolin.mycommon.widget.tab.TabLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AEMakeActivity extends BaseActivity {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.back)
    View back;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    private String typeId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_make_ae;
    }

    /**
     * The "id" extra set here is the value onCreate reads into typeId.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, AEMakeActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    private void getTab() {
        // Each call builds its own client and sends one asynchronous form POST carrying typeId,
        // and the callback runs on an OkHttp thread.
        OkHttpClient client = new OkHttpClient();
        //构建请求体
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("typeId", typeId);
        FormBody body = builder.build();//表单请求体
        Request request = new Request.Builder().url(ServerConfig.URL + "/appsystem/app/mito/u/tagList").post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread before switching to the UI thread, because
                // reading it blocks on the network.
                String mResult = response.body().string();
                if (TextUtils.isEmpty(mResult)) {
                    return;
                }
                runOnUiThread(() -> {
                    // the response body is Base64-encoded JSON
                    byte[] data;
                    try {
                        // A malformed Base64 body throws IllegalArgumentException here, and the
                        // reply is then dropped without touching any view.
                        data = Base64.decode(mResult);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    if (data == null || data.length <= 0) {
                        return;
                    }
                    // The decoded bytes are turned into text with the platform default charset.
                    String s = new String(data);
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    Log.i("AEMakeActivity", s);
                    Gson gson = new Gson();
                    NetResponse<List<TabTitle>> netResponse;
                    try {
                        netResponse = gson.fromJson(s, new TypeToken<NetResponse<List<TabTitle>>>() {
                        }.getType());
                    } catch (JsonParseException e) {
                        netResponse = null;
                    }
                    // Only status code 1 with a non-empty tag list builds the pager. An empty list
                    // is ignored, and any other reply is only logged.
                    if (netResponse != null && netResponse.getStatusCode() == 1 && netResponse.getData() != null) {
                        if (netResponse.getData() != null && netResponse.getData().size() > 0) {
                            initPager(netResponse.getData());
                        }
                    } else {
                        Log.i("AEMakeActivity", "请求失败");
                    }
                });

            }
        });

    }

    /**
     * Runs on the UI thread with a non-empty tag list. Page i shows tag i, and the page-change
     * listener keeps the tab indicator in step while the user swipes.
     */
    final void initPager(List<TabTitle> list) {
        tabLayout.setIndicatorWidth(ScreenUtils.dp2px(40));
        //指定TabLayout监听ViewPager的滑动事件
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //指定ViewPager监听TabLayout的滑动事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //设置ViewPager选中为TabLayout选中的位置
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Each page is created from its tag's id plus the activity's typeId. For a tag list [A, B]
        // there are two pages, and their titles come from each tag's getTitle.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return WanTuAEFragment.newInstance(list.get(i).getId(),typeId);
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return list.get(position).getTitle();
            }

        });
        // The tabs are linked after the adapter is set, so the tab bar can read the adapter's page
        // count and titles.
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before getTab because its reply fills tabLayout and viewPager.
        ButterKnife.bind(this);
        if (getIntent() != null) {
            // typeId stays null when there is no intent, and it has to be set before getTab posts
            // it.
            typeId = getIntent().getStringExtra("id");
        }
        getTab();
        back.setOnClickListener(view -> finish());
        tvTitle.setText("祝福语");
        ImmersionBar.with(this).fitsSystemWindows(true).keyboardEnable(false)
                .statusBarDarkFont(true).statusBarColor(R.color.white)
                .navigationBarColor(R.color.picture_color_transparent)
                .init();
    }
}
