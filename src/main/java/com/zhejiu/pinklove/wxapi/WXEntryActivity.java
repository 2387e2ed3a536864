/*
 * Handles WeChat sign-in. wxLogin sends an authorization request through the OpenSDK, WeChat later
 * opens this activity with its answer, and handleIntent passes that answer to onReq or onResp. A
 * granted answer's code is wrapped in a WXUploadResult and given to LoginActivity. Every handled
 * path ends by finishing this screen.
 */
package com.zhejiu.pinklove.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.ui.account.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's entry point for this app: it sends the auth request, and WeChat starts it again with
 * the answer.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api must exist before handleAnswer runs, because handleAnswer uses it.
        api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        handleAnswer(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest answer when this activity is reused.
        setIntent(intent);
        handleAnswer(intent);
    }

    // An intent that is not WeChat's answer only closes this screen.
    private void handleAnswer(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * A granted sign-in logs in with its code; every answer closes this screen.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or denied answers (errCode not ERR_OK) and answers other than auth only close
        // the screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WXUploadResult wxUploadResult = new WXUploadResult();
            wxUploadResult.setCode(((SendAuth.Resp) resp).code);
            LoginActivity.startFromWeChat(this, wxUploadResult);
        }
        finish();
    }
}
