/*
 * Holds the recharge entry point, which for any activity and amount only shows a short
 * alipay_unavailable toast and starts no payment.
 */
package com.sk.weichat.ui.me.redpacket.alipay;

import android.app.Activity;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;

/**
 * Alipay recharge. The Alipay payment SDK is not part of this build, so the user is told it is
 * not available.
 */
public class AlipayHelper {

    public static void recharge(Activity activity, CoreManager coreManager, String money) {
        Toast.makeText(activity, R.string.alipay_unavailable, Toast.LENGTH_SHORT).show();
    }
}
