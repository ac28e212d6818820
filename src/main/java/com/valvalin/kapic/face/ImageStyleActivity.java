/*
 * Supplies the parent activity's title, option labels and request for style transfer. The picked
 * image and the chosen style's server name are posted as a form to the image service, with the
 * inherited access_token in the query string.
 */
package com.valvalin.kapic.face;

import com.dalrivio.common.ServerConfig;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Redraws a picked photo in a chosen style through the image service's style transfer.
 */
public class ImageStyleActivity extends FaceChangeAgeActivity {
    /**
     * Server style names, indexed by the option number; kept in the same order as the labels
     * returned by getOptions.
     */
    private static final String[] STYLES = {"cartoon", "pencil"};

    @Override
    protected String getTitleText() {
        return "图像风格";
    }

    @Override
    protected String[] getOptions() {
        return new String[]{"卡通画", "铅笔画"};
    }

    @Override
    protected Request buildRequest(String image, int option) {
        // option indexes STYLES directly, so only 0 and 1 are valid; any other value throws
        // ArrayIndexOutOfBoundsException before a request is built.
        FormBody body = new FormBody.Builder().add("image", image).add("option", STYLES[option]).build();
        return new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-process/v1/style_trans?access_token=" + access_token)
                .post(body)
                .build();
    }
}
