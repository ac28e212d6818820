/*
 * ID-photo screen that reuses the face screen's pick, request and save flow. Each request asks the
 * image service's body segmentation for the person as a foreground image and remembers the chosen
 * background colour. toResult then draws that foreground over a canvas filled with the colour.
 */
package com.valvalin.kapic.editimg;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.dalrivio.common.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valvalin.kapic.face.FaceChangeAgeActivity;
import com.valvalin.kapic.face.ReplaceBgResp;
import com.valvalin.kapic.utils.ImageUtils;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * ID photo: the person cut out of a picked photo by the image service's body segmentation,
 * set on a plain background of the chosen colour.
 */
public class IdentificationPhotoActivity extends FaceChangeAgeActivity {
    /**
     * Opaque ARGB colours, in the same order as the labels in getOptions, so option 0 gives
     * COLORS[0].
     */
    private static final int[] COLORS = {0xFF438EDB, 0xFFFFFFFF, 0xFFD9001B};
    private int mColor = COLORS[0];

    @Override
    protected String getTitleText() {
        return "证件照";
    }

    @Override
    protected String[] getOptions() {
        return new String[]{"蓝底", "白底", "红底"};
    }

    @Override
    protected Request buildRequest(String image, int option) {
        // The colour is stored here because toResult gets no option argument; if several requests
        // are in flight, the latest request's colour paints every reply.
        mColor = COLORS[option];
        // type=foreground asks for the cut-out person only; access_token is the inherited field
        // and stays empty until the auth thread finishes.
        FormBody body = new FormBody.Builder().add("image", image).add("type", "foreground").build();
        return new Request.Builder()
                .url(ServerConfig.URL + "/rest/2.0/image-classify/v1/body_seg?access_token=" + access_token)
                .post(body)
                .build();
    }

    @Override
    protected Bitmap toResult(String reply) {
        ReplaceBgResp resp;
        try {
            resp = new Gson().fromJson(reply, ReplaceBgResp.class);
        } catch (JsonParseException e) {
            resp = null;
        }
        // Unparseable JSON, a missing foreground and an undecodable foreground all lead to a null
        // result.
        Bitmap foreground = resp == null || resp.getForeground() == null ? null : ImageUtils.stringToBitmap(resp.getForeground());
        if (foreground == null) {
            // For unparseable JSON, mError is null, so the caller shows only its plain failure
            // text.
            mError = resp == null ? null : resp.getError_msg();
            return null;
        }
        // The photo has the foreground's size, so a 600×800 cut-out gives a 600×800 photo.
        Bitmap photo = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // The colour is painted first, and the foreground is drawn over it at the origin, so the
        // colour shows through wherever the foreground is transparent.
        canvas.drawColor(mColor);
        canvas.drawBitmap(foreground, 0, 0, null);
        return photo;
    }
}
