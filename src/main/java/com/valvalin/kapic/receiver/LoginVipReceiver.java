/*
 * Routes the user when one broadcast action arrives: someone not logged in goes to
 * WXLoginActivity, a logged-in user without VIP goes to VipActivity, and a logged-in VIP user is
 * left where they are. A null intent or any other action is ignored.
 */
package com.valvalin.kapic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvalin.kapic.login.WXLoginActivity;
import com.valvalin.kapic.vip.VipActivity;
import com.zenrolin.mycommon.UserManager;

public class LoginVipReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		if (TextUtils.equals(intent.getAction(), "com.zenrolin.jianying.LOGIN_VIP_BROAD")) {
			if(!UserManager.getInstance().isLogin()){
				Intent oIntent = new Intent(context, WXLoginActivity.class);
				// The receiver's context is not an activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(oIntent);
			}
			else{
				if(!UserManager.getInstance().isVip()){
					Intent oIntent = new Intent(context, VipActivity.class);
					oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(oIntent);
				}
			}
		}
	}
}
