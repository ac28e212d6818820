/*
 * Reads a type id from the "id" extra, posts it to the content server's tagList endpoint, and on a
 * usable reply builds one pager page per returned tab. The reply body is Base64 text wrapping a
 * JSON NetResponse; decoding and parsing happen on OkHttp's callback thread, and only the pager
 * setup is posted to the UI thread. A network, decoding or parsing failure leaves the screen with
 * its title and back button but no tabs.
 */
package com.valvalin.kapic.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.common.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.face.TabTitle;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;
import com.zenrolin.mycommon.widget.tab.TabLayout;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Avatars: the content server's tabs of the given type, each a HeadAEFragment grid whose pictures
 * are saved on a tap.
 */
public class HeadListActivity extends BaseActivity {
    /**
     * Set in onCreate from the launching intent and read later by every page the adapter creates.
     */
    private String typeId;

    /**
     * The id goes under the "id" extra, which onCreate reads back.
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, HeadListActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_make_ae;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.tvTitle)).setText("头像");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        // OkHttp's FormBody.Builder.add rejects a null value, so launching without the "id" extra
        // throws here.
        FormBody body = new FormBody.Builder().add("typeId", typeId).build();
        Request request = new Request.Builder().url(ServerConfig.URL + "/appsystem/app/mito/u/tagList").post(body).build();
        // A new client per call; the callbacks below run on OkHttp's background thread, not the
        // main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status ends here with nothing shown; the response is closed because its
                // body is never read.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                byte[] data;
                try {
                    // The body is Base64 text. Malformed input makes decode throw
                    // IllegalArgumentException, which is caught as a RuntimeException so the
                    // callback ends quietly.
                    data = Base64.decode(response.body().string());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                // An empty body decodes to an empty array, which is dropped before parsing.
                if (data == null || data.length == 0) {
                    return;
                }
                NetResponse<List<TabTitle>> tabs;
                try {
                    // new String(data) uses the platform charset, which is UTF-8 on Android.
                    tabs = new Gson().fromJson(new String(data), new TypeToken<NetResponse<List<TabTitle>>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    return;
                }
                // Only statusCode 1 with at least one tab builds the pager; anything else leaves
                // it empty.
                if (tabs != null && tabs.getStatusCode() == 1 && tabs.getData() != null && !tabs.getData().isEmpty()) {
                    // initPager touches views, so it is posted to the UI thread.
                    runOnUiThread(() -> initPager(tabs.getData()));
                }
            }
        });
    }

    /**
     * Builds an adapter over the tab list, then ties the tab strip to the pager, so the tab labels
     * come from getPageTitle.
     */
    private void initPager(List<TabTitle> list) {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // FragmentStatePagerAdapter keeps fragments only for nearby pages, saves the state of the
        // rest, and recreates them through getItem.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // HeadAEFragment sends typeId and tagId under each other's keys, so they go in swapped.
                return HeadAEFragment.newInstance(list.get(i).getId(), typeId);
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
        // setupWithViewPager creates one tab per adapter page, labelled with its page title, and
        // keeps tab and page selection in step both ways.
        tabLayout.setupWithViewPager(viewPager);
    }
}
