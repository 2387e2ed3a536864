/*
 * Records in preferences, under "wallet_opened", whether the wallet is open.
 */
package com.sk.weichat.helper;

import android.content.Context;

import com.sk.weichat.util.PreferenceUtil;

public class WalletHelper {

    // 钱包是否已开户
    public static void saveWalletOpened(Context context, boolean opened) {
        PreferenceUtil.putBoolean(context, "wallet_opened", opened);
    }
}
