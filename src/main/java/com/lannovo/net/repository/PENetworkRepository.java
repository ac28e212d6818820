/*
 * Calls the template server through TemplateApi and returns plain results or null. Every public
 * call builds a fresh Retrofit client, fills the shared form fields and runs the request with a
 * blocking execute on the calling thread. The two list calls go through data(), which unwraps the
 * reply's data only when its code is 0. The upload returns the server's body as it is. An IO
 * failure gives null in both paths.
 */
package com.lannovo.net.repository;

import com.dalrivio.common.ServerConfig;
import com.lannovo.bean.DataBean;
import com.lannovo.bean.SortBean;
import com.lannovo.bean.UploadResult;
import com.lannovo.net.api.TemplateApi;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Template server calls, run in the calling thread; null when the call or its reply fails.
 */
public class PENetworkRepository {
    public static final String TYPE_TEMPLATE = "templateApiImage";
    private static final String APP_KEY = "";

    /**
     * Gson fills this from the JSON reply; the code checks only code, where 0 means success.
     */
    public static class Response<T> {
        public int code;
        public String msg;
        public T data;
    }

    public static String getAppkey() {
        return APP_KEY;
    }

    /**
     * A new OkHttpClient and Retrofit are built on each call, so no state is shared between
     * requests; both the read and connect timeouts are 30 seconds. Retrofit needs a base URL that
     * ends in a slash, hence the appended one.
     */
    private static TemplateApi api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(ServerConfig.URL + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TemplateApi.class);
    }

    /**
     * A LinkedHashMap keeps the fields in the order they are put; a null category leaves the
     * category field out entirely.
     */
    private static Map<String, String> getMap(String category) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("appkey", getAppkey());
        map.put("os", "android");
        map.put("type", TYPE_TEMPLATE);
        if (category != null) {
            map.put("category", category);
        }
        return map;
    }

    /**
     * Returns null for three cases: an IO failure, a missing body (as Retrofit gives for a non-2xx
     * reply), or a code other than 0. For example, code 0 with a list of three gives that list,
     * and code 1 gives null.
     */
    private static <T> T data(retrofit2.Call<Response<T>> call) {
        try {
            Response<T> response = call.execute().body();
            return response != null && response.code == 0 ? response.data : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Asks with no category, so the request carries only the appkey, os and type fields.
     */
    public static List<SortBean> getSort() {
        return data(api().getSort(getMap(null)));
    }

    /**
     * The templates of one sort; an empty sort id asks for all of them.
     */
    public static List<DataBean> getData(String category) {
        return data(api().getData(getMap(category)));
    }

    /**
     * No code check is made here; the caller reads the UploadResult itself, and gets null on an IO
     * failure or an empty body.
     */
    public static UploadResult upload(List<MultipartBody.Part> parts, MultipartBody.Part file, MultipartBody.Part cover) {
        try {
            return api().upload(parts, file, cover).execute().body();
        } catch (IOException e) {
            return null;
        }
    }
}
