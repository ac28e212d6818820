package com.valvalin.kapic.vip;

import android.content.Context;

/**
 * Stand-in for the payment service, which is not rebuilt here: nothing is ever paid.
 */
public class BillingService {
    public static final String UNPAID = "支付未完成";

    /** Tries to buy VIP; the stand-in always answers unpaid and returns the reason. */
    public static String pay(Context context) {
        return UNPAID;
    }
}
