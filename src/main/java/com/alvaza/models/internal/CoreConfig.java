/*
 * Keeps the values passed at initialisation so they can be replayed later. All fields are final,
 * set once without checks and only read afterwards.
 */
package com.alvaza.models.internal;

/**
 * The keys and switches the SDK was initialised with, kept so that a view inflated first can
 * initialise the SDK again in the same way.
 */
public class CoreConfig {

    private final String appId;
    private final String appKey;
    private final String appSecret;
    private final String licPath;
    /**
     * When true, asks for software decoding; the value is replayed exactly as given.
     */
    private final boolean forceSWDecoder;

    public CoreConfig(String appId, String appKey, String appSecret, String licPath, boolean forceSWDecoder) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.licPath = licPath;
        this.forceSWDecoder = forceSWDecoder;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicPath() {
        return licPath;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }
}
