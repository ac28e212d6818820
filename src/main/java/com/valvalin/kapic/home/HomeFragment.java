/*
 * Builds the home screen: a row of feature buttons and a tabbed pager of image grids. Once the
 * view is bound, getTab posts a form request for the tag list and decodes the Base64 reply into
 * JSON. Back on the UI thread, initPager then makes one WanTuAEFragment page per returned tab. Two
 * buttons open a single-image gallery picker and store in type which screen the chosen image goes
 * to; the other four start their screens directly. unbind in onDestroyView nulls the bound views,
 * so a late network reply checks tabLayout before touching them.
 */
package com.valvalin.kapic.home;

import com.dalrivio.common.ServerConfig;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.valvalin.kapic.BaseFragment;
import com.valvalin.kapic.GlideEngine;
import com.valvalin.kapic.R;
import com.valvalin.kapic.face.FaceChangeSexActivity;
import com.valvalin.kapic.face.FaceImageZengQiangActivity;
import com.valvalin.kapic.face.FaceResultActivity;
import com.valvalin.kapic.face.ImageStyleActivity;
import com.valvalin.kapic.face.RepairPictureActivity;
import com.valvalin.kapic.face.ReplaceBackgroundActivity;
import com.valvalin.kapic.face.TabTitle;
import com.zenrolin.mycommon.model.NetResponse;
import com.zenrolin.mycommon.util.Base64;
import com.zenrolin.mycommon.util.ScreenUtils;
import com.zenrolin.mycommon.widget.tab.TabLayout;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HomeFragment extends BaseFragment {

    /**
     * Set in initView and released in onDestroyView; unbinding nulls tabLayout and viewPager.
     */
    Unbinder unbinder;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Which picker flow is open: 1 sends the picked image to FaceResultActivity, 2 to
     * FaceImageZengQiangActivity. It is a field rather than a parameter because the picker result
     * arrives later, in a callback.
     */
    private int type = 0;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Fetches the tab list asynchronously, building a new OkHttpClient for each call. Replies
     * arrive off the main thread, so all view work is moved onto the activity's UI thread. If the
     * fragment is detached (getActivity returns null), the result is dropped.
     */
    private void getTab() {
        final OkHttpClient okHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // The same fixed id is passed to every pager page in initPager.
        formBody.add("typeId", "cdc86bb7c7194f54811a86cec05e4850");
        FormBody body = formBody.build();
        Request request = new Request.Builder()
                .url(ServerConfig.URL + "/appsystem/app/mito/u/tagList")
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
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here on the OkHttp worker thread, before switching threads;
                // string() consumes it, so it can be read only once.
                final String responseText = response.body().string();
                final Activity activity = getActivity();
                if (TextUtils.isEmpty(responseText) || activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // The response body is Base64-encoded JSON
                    byte[] decode;
                    try {
                        // A reply that is not valid Base64 is ignored without logging.
                        decode = Base64.decode(responseText);
                    } catch (IllegalArgumentException e) {
                        return;
                    }
                    if (decode != null && decode.length > 0) {
                        String data = new String(decode);
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        Log.i("HomeFragment", data);
                        // TypeToken keeps the full generic type, so Gson builds TabTitle objects
                        // inside the list rather than plain maps.
                        Type type = new TypeToken<NetResponse<List<TabTitle>>>() {
                        }.getType();
                        NetResponse<List<TabTitle>> netResponse;
                        try {
                            // Malformed JSON is treated the same as a failed status.
                            netResponse = new Gson().fromJson(data, type);
                        } catch (JsonParseException e) {
                            netResponse = null;
                        }
                        // Status code 1 is the only value treated as success here.
                        if (netResponse == null || netResponse.getStatusCode() != 1 || netResponse.getData() == null) {
                            Log.i("HomeFragment", "请求失败");
                        } else {
                            // An empty list leaves the pager without an adapter. tabLayout is null
                            // once the view has been unbound, so a reply that arrives after
                            // onDestroyView is dropped.
                            if (netResponse.getData() != null && netResponse.getData().size() > 0 && tabLayout != null) {
                                initPager(netResponse.getData());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Links tabs and pager both ways: swiping updates the selected tab through the page-change
     * listener, and tapping a tab smooth-scrolls the pager to that page.
     */
    final void initPager(List<TabTitle> list) {
        // The indicator width is 40 dp, converted to pixels for the screen density.
        tabLayout.setIndicatorWidth(ScreenUtils.dp2px(40.0F));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // FragmentStatePagerAdapter saves page state and lets off-screen page fragments be
        // destroyed. It reads the captured list on demand, so that list must not change while the
        // adapter is in use.
        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TabTitle info = list.get(position);
                // The tab's own id is the first argument and the fixed id from getTab is the
                // second.
                return WanTuAEFragment.newInstance(info.getId(), "cdc86bb7c7194f54811a86cec05e4850");
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                TabTitle info = list.get(position);
                // Tab titles come from each TabTitle, in list order.
                return info.getTitle();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the tab strip is linked to the adapter just set.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Four buttons open their screens at once. face_manhua and face_znengqiang first set type and
     * then open the gallery picker, and type picks the target screen once an image is chosen.
     */
    @OnClick({R.id.face_nianqing, R.id.face_sex, R.id.face_manhua, R.id.face_xiufu, R.id.face_pinjie, R.id.face_znengqiang})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.face_nianqing:
                startActivity(new Intent(requireActivity(), ReplaceBackgroundActivity.class));
                break;
            case R.id.face_sex:
                startActivity(new Intent(requireActivity(), FaceChangeSexActivity.class));
                break;
            case R.id.face_manhua:
                type = 1;
                selectImg();
                break;
            case R.id.face_xiufu:
                startActivity(new Intent(requireActivity(), RepairPictureActivity.class));
                break;
            case R.id.face_pinjie:
                startActivity(new Intent(requireActivity(), ImageStyleActivity.class));
                break;
            case R.id.face_znengqiang:
                type = 2;
                selectImg();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        // Binding must happen before getTab, because the reply handler reads tabLayout and
        // viewPager.
        unbinder = ButterKnife.bind(this, view);
        getTab();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views and removes the click listeners; a second unbind throws
        // IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Opens the gallery for a single compressed image, with Glide drawing the thumbnails and 50
     * passed as cutOutQuality.
     */
    private void selectImg() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .cutOutQuality(50)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Only the first picked item is used: its getAndroidQToPath value goes as
                        // imgUrl and type goes as actionType. For example, tapping face_znengqiang
                        // sets type to 2, so FaceImageZengQiangActivity opens with actionType 2.
                        // An empty result or a cancel starts nothing.
                        if (result != null && result.size() > 0) {
                            if (type == 1) {
                                startActivity(new Intent(requireContext(), FaceResultActivity.class)
                                        .putExtra("imgUrl", result.get(0).getAndroidQToPath())
                                        .putExtra("actionType", type));
                            }
                            if (type == 2) {
                                startActivity(new Intent(requireContext(), FaceImageZengQiangActivity.class)
                                        .putExtra("imgUrl", result.get(0).getAndroidQToPath())
                                        .putExtra("actionType", type));
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }
}
