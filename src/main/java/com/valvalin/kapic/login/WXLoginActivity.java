/*
 * Shows the sign-in layout, where back closes the screen and the sign-in button shows the result
 * of SignInService.signIn as a short toast.
 */
package com.valvalin.kapic.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valvalin.kapic.BaseActivity;
import com.valvalin.kapic.R;

/**
 * WeChat sign-in screen over the sign-in stand-in.
 */
public class WXLoginActivity extends BaseActivity {

    /**
     * Starts the screen from any activity; no extras are passed, so the screen needs none.
     */
    public static void startActiviy(Activity activity) {
        activity.startActivity(new Intent(activity, WXLoginActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wx_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        findViewById(R.id.tvLogin).setOnClickListener(v ->
                Toast.makeText(this, SignInService.signIn(this), Toast.LENGTH_SHORT).show());
    }
}
