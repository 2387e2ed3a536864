/*
 * Turns the server's ConfigBean into the ready-made addresses and on/off flags that screens read.
 * initConfig is the only builder. It makes the base address end in a slash, takes the upload and
 * avatar addresses from the bean or falls back to defaults under that base, and maps each int
 * switch to a boolean. It then joins a fixed relative path onto the base for every endpoint.
 * Fields are public and mutable, so everyone holding the same object sees the same values.
 */
package com.sk.weichat;

import android.text.TextUtils;

import com.sk.weichat.bean.ConfigBean;

/**
 * The addresses and switches the screens read, all taken from the server's config: each URL is
 * apiUrl plus its path.
 */
public class AppConfig {
    public String apiUrl;
    public String uploadUrl;
    public String downloadAvatarUrl;
    public String xmppHost;
    public int xmppPort;

    public boolean usernameLogin;
    public boolean registerEnabled;
    public boolean imageCodeEnabled;
    public boolean enableWithdraw;
    public boolean enableCashOut;

    // 登录
    public String loginUrl;
    public String smsLoginUrl;
    public String checkAuthLoginUrl;
    public String verifyPasswordUrl;
    public String imageCodeUrl;
    public String verifyTelephoneUrl;
    public String sendSmsUrl;
    // 钱包
    public String balanceUrl;
    public String wxBalanceUrl;
    public String totalUrl;
    public String rechargeTotalUrl;
    public String rechargeOrderUrl;
    public String verifySmsUrl;
    public String queryOrderUrl;
    public String checkPayPasswordUrl;
    public String transferDetailUrl;
    // 实名认证
    public String realAuthTokenUrl;
    public String realAuthResultUrl;
    public String realAuthStateUrl;
    // 银行卡
    public String bankListUrl;
    public String bankCardListUrl;
    public String unbindBankCardUrl;
    public String bindCardUrl;
    public String bindCardConfirmUrl;
    public String cardOpenUrl;
    public String cardBindUrl;
    public String cardBindConfirmUrl;
    public String cardListUrl;
    public String unbindCardUrl;
    // 群组
    public String roomRedEnvelopesUrl;
    public String redpacketPermissUrl;
    public String roomMembersUrl;
    public String updatePermissionsUrl;
    public String assistantListUrl;

    /**
     * Never returns null. With a null bean or an empty apiUrl, every field keeps its Java default,
     * so URLs come back null and flags false.
     */
    public static AppConfig initConfig(ConfigBean bean) {
        AppConfig config = new AppConfig();
        if (bean == null || TextUtils.isEmpty(bean.getApiUrl())) {
            return config;
        }
        // The slash is added only when it is missing: "base" becomes "base/" and "base/" stays as
        // it is. Either way, "base/" + "user/login" gives "base/user/login" with exactly one
        // slash.
        String api = bean.getApiUrl().endsWith("/") ? bean.getApiUrl() : bean.getApiUrl() + "/";
        config.apiUrl = api;
        // A non-empty upload address from the server is used exactly as given, with no slash
        // added. Otherwise the default path under the base applies.
        config.uploadUrl = TextUtils.isEmpty(bean.getUploadUrl()) ? api + "upload/UploadServlet" : bean.getUploadUrl();
        // Avatars follow the same rule: the server's value is taken as is, so whether it ends in a
        // slash depends on the server.
        config.downloadAvatarUrl = TextUtils.isEmpty(bean.getDownloadAvatarUrl()) ? api + "avatar/" : bean.getDownloadAvatarUrl();
        config.xmppHost = bean.getXmppHost();
        config.xmppPort = bean.getXmppPort();
        // Only exactly 1 turns a flag on; 0, 2 or -1 all read as false. The ConfigBean fields that
        // start at 1 therefore leave register, image code and withdraw on unless the bean was
        // given another value.
        config.usernameLogin = bean.getRegeditPhoneOrName() == 1;
        config.registerEnabled = bean.getIsOpenRegister() == 1;
        config.imageCodeEnabled = bean.getIsOpenImageCode() == 1;
        config.enableWithdraw = bean.getEnableWithdraw() == 1;
        config.enableCashOut = bean.getEnableCashOut() == 1;

        config.loginUrl = api + "user/login";
        config.smsLoginUrl = api + "user/smsLogin";
        config.checkAuthLoginUrl = api + "user/checkAuthLogin";
        config.verifyPasswordUrl = api + "user/verifyPassword";
        config.imageCodeUrl = api + "getImgCode";
        config.verifyTelephoneUrl = api + "verify/telephone";
        config.sendSmsUrl = api + "basic/randcode/sendSms";
        config.balanceUrl = api + "user/getUserMoeny";
        config.wxBalanceUrl = api + "user/recharge/wxAppPay";
        config.totalUrl = api + "user/recharge/total";
        config.rechargeTotalUrl = api + "user/recharge/total";
        config.rechargeOrderUrl = api + "user/recharge/order";
        config.verifySmsUrl = api + "user/recharge/verifySms";
        config.queryOrderUrl = api + "user/recharge/queryOrder";
        config.checkPayPasswordUrl = api + "user/checkPayPassword";
        config.transferDetailUrl = api + "skTransfer/getTransferInfo";
        config.realAuthTokenUrl = api + "realAuth/token";
        config.realAuthResultUrl = api + "realAuth/result";
        config.realAuthStateUrl = api + "realAuth/state";
        config.bankListUrl = api + "bank/list";
        config.bankCardListUrl = api + "newborn/cardList";
        config.unbindBankCardUrl = api + "newborn/unbindCard";
        config.bindCardUrl = api + "newborn/bindCard";
        config.bindCardConfirmUrl = api + "newborn/bindCardConfirm";
        config.cardOpenUrl = api + "card/open";
        config.cardBindUrl = api + "card/bind";
        config.cardBindConfirmUrl = api + "card/bindConfirm";
        config.cardListUrl = api + "card/list";
        config.unbindCardUrl = api + "card/unbind";
        config.roomRedEnvelopesUrl = api + "room/redEnvelopes";
        config.redpacketPermissUrl = api + "room/redPacketPermiss";
        config.roomMembersUrl = api + "room/member/list";
        config.updatePermissionsUrl = api + "room/updatePermissions";
        config.assistantListUrl = api + "assistant/list";
        return config;
    }
}
