package com.zhejiu.pinklove.wxapi;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's entry point for this app.
 */
public class WXEntryActivity extends Activity {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Asks WeChat to authorize a login with the user's profile.
     */
    public static void wxLogin(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_login";
        api.sendReq(req);
    }
}
