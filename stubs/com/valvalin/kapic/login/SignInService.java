package com.valvalin.kapic.login;

import android.content.Context;

/**
 * Stand-in for the WeChat sign-in service, which is not rebuilt here: every sign-in is refused,
 * so the user stays signed out.
 */
public class SignInService {
    public static final String REFUSED = "微信登录服务不可用";

    /** Tries to sign in; the stand-in always refuses and returns the reason. */
    public static String signIn(Context context) {
        return REFUSED;
    }
}
