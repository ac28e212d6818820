/*
 * Shows a three-column grid of face pictures fetched through two chained posts. tagList with the
 * fixed type id returns the tabs, and queryList for the first tab's id returns the first page of
 * 20 pictures. Both replies are Base64-wrapped JSON decoded by post on OkHttp's thread; only
 * adding the items to the adapter is moved to the UI thread. Tapping a picture opens
 * FaceImageDetailActivity with its path and name as the "imgUrl" and "title" extras.
 */
package com.valvalin.kapic.wantu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.common.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;
import com.valvalin.kapic.face.AEImageBean;
import com.valvalin.kapic.face.FaceImageDetailActivity;
import com.valvalin.kapic.face.TabTitle;
import com.valvalin.kapic.tool.HeadAEAdapter;
import com.zenrolin.mycommon.model.NetPageResponse;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;

import java.io.IOException;
import java.util.List;

import androidx.core.util.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Face-change gallery: the content server's face pictures; a tap opens the picture in
 * FaceImageDetailActivity, where the user's face is merged into it.
 */
public class ChangeFaceNewActivity extends BaseActivity {
    /**
     * Fixed type id, sent as typeId in both the tagList and queryList posts.
     */
    static final String TYPE_ID = "b4e6464111c74a18aabb2c7fb70b01f3";

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_face_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tvTitle)).setText("AI换脸");
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        HeadAEAdapter adapter = new HeadAEAdapter(this);
        RecyclerView aeRy = findViewById(R.id.aeRy);
        aeRy.setLayoutManager(new GridLayoutManager(this, 3));
        aeRy.setAdapter(adapter);
        adapter.setOnItemClickListener((position, obj) -> {
            // The cast relies on the adapter holding only AEImageBean items, which is all this
            // screen adds.
            AEImageBean bean = (AEImageBean) obj;
            Intent intent = new Intent(this, FaceImageDetailActivity.class);
            intent.putExtra("imgUrl", bean.getPath());
            intent.putExtra("title", bean.getName());
            startActivity(intent);
        });
        // Runs on OkHttp's thread; the second request starts only after this reply parses with
        // statusCode 1 and a non-empty tab list.
        post("tagList", new FormBody.Builder().add("typeId", TYPE_ID).build(), tags -> {
            NetResponse<List<TabTitle>> tabs;
            try {
                tabs = new Gson().fromJson(tags, new TypeToken<NetResponse<List<TabTitle>>>() {
                }.getType());
            } catch (JsonParseException e) {
                return;
            }
            // Any unusable reply stops the chain here and leaves the grid empty.
            if (tabs == null || tabs.getStatusCode() != 1 || tabs.getData() == null || tabs.getData().isEmpty()) {
                return;
            }
            // Only the first tab's pictures are requested, page 1 with 20 items; this screen never
            // asks for other tabs or pages.
            FormBody body = new FormBody.Builder().add("typeId", TYPE_ID).add("tagId", tabs.getData().get(0).getId())
                    .add("pageNo", "1").add("pageSize", "20").build();
            post("queryList", body, items -> {
                NetResponse<NetPageResponse<AEImageBean>> page;
                try {
                    page = new Gson().fromJson(items,
                            new TypeToken<NetResponse<NetPageResponse<AEImageBean>>>() {
                            }.getType());
                } catch (JsonParseException e) {
                    return;
                }
                if (page != null && page.getStatusCode() == 1 && page.getData() != null) {
                    // addAll changes what the RecyclerView shows, so it is posted to the UI
                    // thread.
                    runOnUiThread(() -> adapter.addAll(page.getData().getDataList(), true));
                }
            });
        });
    }

    /** Posts a form to the content server and hands on its decoded reply, on OkHttp's thread. */
    private void post(String path, FormBody body, Consumer<String> onReply) {
        // path is appended to the common prefix, so "queryList" posts to ServerConfig.URL +
        // /appsystem/app/mito/u/queryList.
        Request request = new Request.Builder().url(ServerConfig.URL + "/appsystem/app/mito/u/" + path).post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed status closes the unread response and drops the reply, so onReply is
                // never called and the caller sees nothing.
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                byte[] data;
                try {
                    // Malformed Base64 throws IllegalArgumentException, which is caught here so
                    // the callback simply ends.
                    data = Base64.decode(response.body().string());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return;
                }
                // An empty decoded body is not passed on; onReply gets the text decoded in the
                // platform charset, UTF-8 on Android.
                if (data != null && data.length > 0) {
                    onReply.accept(new String(data));
                }
            }
        });
    }
}
