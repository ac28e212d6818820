/*
 * Requests an access token with the client-credentials grant in one blocking OkHttp call. The
 * token is taken from the access_token field of the JSON reply.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;
import com.google.gson.JsonObject;
import com.zenrolin.mycommon.util.GsonUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the image service's access token (client credentials). Blocking: call it off the main
 * thread. Returns "" when no token comes back.
 */
public class AuthService {

    public static String getAuth() {
        // Shortcut that calls getAuth with the built-in key pair.
        return getAuth("YOUR_API_KEY", "YOUR_SECRET_KEY");
    }

    public static String getAuth(String ak, String sk) {
        String url = ServerConfig.URL + "/oauth/2.0/token?grant_type=client_credentials&client_id=" + ak + "&client_secret=" + sk;
        // try-with-resources closes the response even when reading or parsing throws.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            JsonObject json = GsonUtils.toObject(response.body().string(), JsonObject.class);
            // A reply without access_token gives "", just as a failure does.
            return json != null && json.has("access_token") ? json.get("access_token").getAsString() : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
