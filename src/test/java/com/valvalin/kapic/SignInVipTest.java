/*
 * Robolectric tests for the sign-in and VIP screens. The first test sends the app's login/VIP
 * broadcast from the application context and follows the screen it starts. The second test taps
 * pay on the VIP screen and checks the toast it shows.
 */
package com.valvalin.kapic;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.valvalin.kapic.login.WXLoginActivity;
import com.valvalin.kapic.vip.VipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in and VIP: the app's login/VIP broadcast leads a signed-out user to sign-in, which the
 * stand-in refuses; the VIP screen lists the privileges and the purchase stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInVipTest {

    @Test
    public void loginVipBroadcastLeadsToSignInWhichIsRefused() {
        AppImpl app = ApplicationProvider.getApplicationContext();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent("com.zenrolin.jianying.LOGIN_VIP_BROAD").setPackage(app.getPackageName()));
        // Broadcasts are delivered on the main looper, so it is idled before the started screen is
        // read.
        ShadowLooper.idleMainLooper();
        // The screen is started from the application context, so the app's shadow records it
        // rather than an activity's shadow.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WXLoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(WXLoginActivity.class, next).setup().get();
        login.findViewById(R.id.tvLogin).performClick();
        // The toast is read straight after the click, so the refusal must be shown synchronously.
        assertEquals("微信登录服务不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipShowsThePrivilegesAndStaysUnpaid() {
        Activity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        assertEquals(3, ((ViewGroup) vip.findViewById(R.id.llPrivilege)).getChildCount());
        vip.findViewById(R.id.tvPay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }
}
