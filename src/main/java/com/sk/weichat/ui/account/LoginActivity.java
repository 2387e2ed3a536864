/*
 * Drives the sign-in screen: the user picks password or SMS mode, can fetch an image captcha and
 * an SMS code, and sends the login through LoginSecureHelper, whose result goes to
 * handlePasswordLoginResult or handleSmsLoginResult. A result carrying an auth key starts
 * AuthKeyPoller, which polls every 3 seconds and repeats the login when the server answers 101987.
 * Otherwise handleLoginResult may ask for a password to unlock secure-chat keys, and then
 * onLoginSuccess saves the session and hands over to DataDownloadActivity. The fields areaCode,
 * isPasswordLogin, testLogin and thirdToken carry state between these steps. Every click first
 * requires a configured apiUrl and offers fetchConfig when it is missing.
 */
package com.sk.weichat.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.AppConfigUrls;
import com.sk.weichat.AppLog;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.Code;
import com.sk.weichat.bean.ConfigBean;
import com.sk.weichat.bean.LoginAuto;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.QQLoginResult;
import com.sk.weichat.bean.WXUploadResult;
import com.sk.weichat.bean.event.MessageLogin;
import com.sk.weichat.helper.CaptchaLoader;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.helper.LoginSecureHelper;
import com.sk.weichat.helper.LoginSessionHelper;
import com.sk.weichat.helper.LoginSettingsHelper;
import com.sk.weichat.helper.PasswordVisibilityHelper;
import com.sk.weichat.helper.PhoneInputHelper;
import com.sk.weichat.helper.QqLoginHelper;
import com.sk.weichat.helper.WalletHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.ConfigCacheHelper;
import com.sk.weichat.util.ActivityUtil;
import com.sk.weichat.util.AppInstallUtil;
import com.sk.weichat.util.AppUtil;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.util.TimeSyncUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.WindowStyleUtil;
import com.sk.weichat.util.secure.HashUtil;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.VerifyDialog;
import com.tencent.tauth.Tencent;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;
import com.zhejiu.pinklove.wxapi.WXEntryActivity;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

/**
 * Serves as both the activity and the click listener for the screen's buttons; onClick routes each
 * click by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These values go into thirdTokenType through startFromWeChat and startFromQq, and are passed
     * on with the token to LoginSecureHelper and RegisterActivity.
     */
    public static final String LOGIN_TYPE_WECHAT = "2";
    public static final String LOGIN_TYPE_QQ = "1";

    // QQ/微信登录token
    private String thirdToken;
    // QQ/微信登录tokenType
    private String thirdTokenType;

    /**
     * Set by switchLoginMode and read by performLogin to choose between loginWithPassword and
     * loginWithSms. initViews starts the screen in password mode by clicking password_layout.
     */
    private boolean isPasswordLogin = true;

    /**
     * Overwritten on each performLogin call. handleLoginResult reads it to decide whether
     * secure-chat key unlocking may be asked for, and AuthKeyPoller passes it back to performLogin
     * when it repeats the login.
     */
    private boolean testLogin;

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText imageCodeEdit;
    private ImageView captchaImage;
    private ImageView captchaRefresh;
    private EditText authCodeEdit;
    private TextView sendSmsButton;
    private TextView registerButton;
    private TextView forgetPasswordButton;
    private Button loginButton;
    private TextView prefixText;
    private CheckBox agreeCheckBox;
    private RadioButton passwordRadio;
    private RadioButton smsRadio;

    /**
     * Holds the dialling prefix without the plus sign. It is restored from the "areCode"
     * preference in initViews, replaced by the SelectPrefixActivity result, and written back
     * before each login attempt.
     */
    private int areaCode = 86;

    /**
     * Kept as a field so the callback in unlockSecureKeys can dismiss the dialog once the password
     * check succeeds.
     */
    private VerifyDialog verifyDialog;

    /**
     * Holds the seconds left on the SMS resend button; countdownHandler counts it down and sets it
     * back to 60 when it finishes.
     */
    private int countdown = 60;

    /**
     * Because it is called in the constructor, it takes effect before any lifecycle method of the
     * activity runs.
     */
    public LoginActivity() {
        noLoginRequired();
    }

    /**
     * Every entry point goes through this method, and onCreate reads the extras back under the
     * same keys. When testLogin is true and the token is non-empty, onCreate logs in at once.
     */
    public static void start(Context context, String thirdToken, String thirdTokenType, boolean testLogin) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("thirdTokenType", thirdTokenType);
        intent.putExtra("testLogin", testLogin);
        context.startActivity(intent);
    }

    public static void start(Context context, String thirdToken, String thirdTokenType) {
        start(context, thirdToken, thirdTokenType, false);
    }

    /**
     * Serializes the WeChat result to JSON with fastjson and uses that JSON as the token.
     * testLogin is set to true so the login starts without any user input.
     */
    public static void startFromWeChat(Context context, WXUploadResult wxUploadResult) {
        start(context, com.alibaba.fastjson.JSON.toJSONString(wxUploadResult), LOGIN_TYPE_WECHAT, true);
    }

    public static void startFromQq(Context context, QQLoginResult qqLoginResult) {
        start(context, com.alibaba.fastjson.JSON.toJSONString(qqLoginResult), LOGIN_TYPE_QQ, true);
    }

    /**
     * Closes this screen when a "CHANGE_CONFIG" broadcast arrives. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private String configUrl = "http://www.app.example:8092/config";
    private String fallbackConfigUrl = "http://www.app.example:8092/config";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        WindowStyleUtil.setStatusBarStyle(this, 1);
        // The token is read before initViews because that method uses it to hide the register and
        // forgot-password buttons and to decide whether to wire the WeChat and QQ buttons.
        thirdToken = getIntent().getStringExtra("thirdToken");
        thirdTokenType = getIntent().getStringExtra("thirdTokenType");

        initData();
        // This must run before initViews, because initViews ends by clicking password_layout,
        // whose listener and radio buttons are set up here.
        initLoginModeViews();
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_CONFIG");
        registerReceiver(finishReceiver, intentFilter);

        // An entry with a third-party token and testLogin set skips the form. The phone field is
        // cleared and the password path, which initViews just selected, runs at once with
        // testLogin true.
        if (!TextUtils.isEmpty(thirdToken) && getIntent().getBooleanExtra("testLogin", false)) {
            phoneEdit.setText("");
            performLogin(true);
        }
        ActivityUtil.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A location fix is requested only if none has been obtained yet. Both login methods send
        // latitude and longitude only when they are non-zero.
        if (!MyApplication.getInstance().getLocationHelper().isLocationUpdated()) {
            MyApplication.getInstance().getLocationHelper().requestLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // Removing the pending countdown messages stops the handler from updating sendSmsButton
        // after the activity has been destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void initData() {
    }

    private void initLoginModeViews() {
        passwordRadio = findViewById(R.id.rbt_password);
        smsRadio = findViewById(R.id.rbt_sms);
        findViewById(R.id.password_layout).setOnClickListener(this::onPasswordModeClick);
        findViewById(R.id.sms_login_btn).setOnClickListener(this::onSmsModeClick);
    }

    private void onPasswordModeClick(View view) {
        switchLoginMode(true);
    }

    private void onSmsModeClick(View view) {
        switchLoginMode(false);
    }

    /**
     * Shows one set of views and hides the other. Password mode shows view_password and
     * layout_password, and SMS mode shows view_code and layout_sms. The method also records the
     * mode and keeps the two radio buttons opposite to each other.
     */
    private void switchLoginMode(boolean isPasswordLogin) {
        int passwordVisible = isPasswordLogin ? View.VISIBLE : View.GONE;
        int codeVisible = isPasswordLogin ? View.GONE : View.VISIBLE;
        findViewById(R.id.view_password).setVisibility(passwordVisible);
        findViewById(R.id.view_code).setVisibility(codeVisible);
        findViewById(R.id.layout_password).setVisibility(passwordVisible);
        findViewById(R.id.layout_sms).setVisibility(codeVisible);
        this.isPasswordLogin = isPasswordLogin;
        passwordRadio.setChecked(isPasswordLogin);
        smsRadio.setChecked(!isPasswordLogin);
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.phone_numer_edit);
        passwordEdit = findViewById(R.id.password_edit);
        captchaImage = findViewById(R.id.image_iv);
        captchaRefresh = findViewById(R.id.image_iv_refresh);
        sendSmsButton = findViewById(R.id.send_again_btn);
        imageCodeEdit = findViewById(R.id.image_tv);
        authCodeEdit = findViewById(R.id.auth_code_edit);
        PasswordVisibilityHelper.bind(passwordEdit, findViewById(R.id.tbEye));
        prefixText = findViewById(R.id.tv_prefix);
        // With username login, the area-code prefix is hidden and not clickable, so areaCode keeps
        // its stored or default value.
        if (coreManager.getConfig().usernameLogin) {
            prefixText.setVisibility(View.GONE);
        } else {
            prefixText.setOnClickListener(this);
        }
        // The "areCode" key must match the one written by loginWithPassword and loginWithSms, or
        // the saved prefix is not found on the next start.
        areaCode = PreferenceUtil.getInt(this, "areCode", areaCode);
        prefixText.setText("+" + areaCode);
        captchaRefresh.setOnClickListener(this);
        sendSmsButton.setOnClickListener(this);

        loginButton = findViewById(R.id.login_btn);
        agreeCheckBox = findViewById(R.id.is_login);
        loginButton.setOnClickListener(this);

        registerButton = findViewById(R.id.register_account_btn);
        // Register is offered only when the config enables it and no third-party token is present.
        // In every other case the button is hidden.
        if (coreManager.getConfig().registerEnabled) {
            if (TextUtils.isEmpty(thirdToken)) {
                registerButton.setOnClickListener(this);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        } else {
            registerButton.setVisibility(View.GONE);
        }

        forgetPasswordButton = findViewById(R.id.forget_password_btn);
        // The button is hidden for third-party and username login, but its listener is attached in
        // every case.
        if (!TextUtils.isEmpty(thirdToken) || coreManager.getConfig().usernameLogin) {
            forgetPasswordButton.setVisibility(View.GONE);
        }
        forgetPasswordButton.setOnClickListener(this);

        PhoneInputHelper.setup(phoneEdit, coreManager.getConfig().usernameLogin);

        loginButton.setText(getString(R.string.login));

        registerButton.setText(Html.fromHtml("还没账号？<font color='#FF449F'>立即注册</font>"));
        forgetPasswordButton.setText(getString(R.string.forget_password));
        // The WeChat and QQ buttons get listeners only for a plain login; during a third-party
        // login they have no handler.
        if (TextUtils.isEmpty(thirdToken)) {
            findViewById(R.id.wx_login_btn).setOnClickListener(this);
            findViewById(R.id.qq_login_btn).setOnClickListener(this);
        }

        findViewById(R.id.main_content).setOnClickListener(this);

        if (coreManager.getConfig().usernameLogin) {
            findViewById(R.id.sms_login_btn).setVisibility(View.GONE);
        }
        TextView agreementText = findViewById(R.id.tv_xy);
        agreementText.setText(Html.fromHtml("登录即表示您同意<font color='#FF449F'>《用户协议》</font>和<font color='#FF449F'>《隐私协议》</font>"));
        agreementText.setOnClickListener(this);
        // Simulates a tap so the screen opens in password mode through switchLoginMode(true).
        findViewById(R.id.password_layout).performClick();
    }

    @Override
    public void onClick(View v) {
        // Every click, including the one that hides the keyboard, is blocked until the config has
        // an apiUrl. The dialog then offers to fetch the config again or to leave.
        if (TextUtils.isEmpty(coreManager.getConfig().apiUrl)) {
            showConfigErrorDialog();
            return;
        }
        switch (v.getId()) {
            case R.id.send_again_btn:
                // The image code must be typed first. The phone is passed trimmed but without a
                // prefix, because the request methods add areaCode as a separate parameter.
                String phone = phoneEdit.getText().toString().trim();
                String code = imageCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(mContext, getString(R.string.tip_verification_code_empty));
                    return;
                }
                this.sendSmsCode(phone, code);
                break;
            case R.id.image_iv_refresh:
                requestCaptcha();
                break;
            case R.id.forget_password_btn:
                startActivity(new Intent(mContext, FindPwdActivity.class));
                break;
            case R.id.register_account_btn:
                goToRegister();
                break;
            case R.id.login_btn:
                // A login is attempted only after the agreement box is ticked, and a manual login
                // always uses testLogin false.
                if (agreeCheckBox.isChecked()) {
                    performLogin(false);
                } else {
                    ToastUtil.showToast(mContext, R.string.tip_privacy_not_agree);
                }
                break;
            case R.id.tv_prefix:
                // Request code 11123 is matched in onActivityResult, which accepts the new prefix
                // only when the result code is 110.
                startActivityForResult(new Intent(this, SelectPrefixActivity.class), 11123);
                break;
            case R.id.wx_login_btn:
                // Checks that the WeChat package is installed before starting its login flow; QQ
                // is checked the same way through QqLoginHelper.
                if (!AppInstallUtil.isInstalled(mContext, "com.tencent.mm")) {
                    Toast.makeText(this.mContext, getString(R.string.tip_no_wx_chat), Toast.LENGTH_SHORT).show();
                    return;
                }
                WXEntryActivity.wxLogin(this);
                break;
            case R.id.qq_login_btn:
                if (!QqLoginHelper.isQqInstalled(mContext)) {
                    Toast.makeText(this.mContext, getString(R.string.tip_no_qq_chat), Toast.LENGTH_SHORT).show();
                    return;
                }
                QqLoginHelper.login(this);
                break;
            case R.id.tv_xy:
                AgreeActivity.start(mContext, true);
                break;
            case R.id.main_content:
                // Tapping the background hides the soft keyboard, using the root view's window
                // token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.main_content).getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Cancel closes this screen, and confirm calls fetchConfig to load the server config again.
     */
    private void showConfigErrorDialog() {
        SelectionFrame selectionFrame = new SelectionFrame(this);
        selectionFrame.setData("系统提示", "获取服务器资源失败，请重新请求……", "退出", "确定", new SelectionFrame.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
                finish();
            }

            @Override
            public void confirmClick() {
                fetchConfig();
            }
        });
        selectionFrame.show();
    }

    /**
     * Passes on the typed phone and password, the area code and any third-party token to the
     * register screen.
     */
    private void goToRegister() {
        RegisterActivity.start(this, areaCode, phoneEdit.getText().toString(), passwordEdit.getText().toString(), thirdToken, thirdTokenType);
    }

    // 请求图像验证码
    private void requestCaptcha() {
        // Does nothing when the activity is finishing, when username login is on, or when the
        // config disables image codes. The phone is required because the captcha is requested for
        // telephone = areaCode + number; for example, 86 and 12345 give 8612345.
        if (isFinishing()) {
            return;
        }
        if (coreManager.getConfig().usernameLogin) {
            return;
        } else {
            if (coreManager.getConfig().imageCodeEnabled) {
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    ToastUtil.showToast(this.mContext, getString(R.string.tip_no_phone_number_get_v_code));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("telephone", areaCode + phoneEdit.getText().toString().trim());
                String url = OkHttpRequest.get().url(coreManager.getConfig().imageCodeUrl).params(params).buildUrl();
                // The URL is built with the query parameters included, and CaptchaLoader loads it
                // as a bitmap. Success goes to showCaptcha and failure goes to showCaptchaError.
                CaptchaLoader.loadImage(this.mContext, url, this::showCaptcha, this::showCaptchaError);
            }
        }
    }

    // 显示验证码
    private void showCaptcha(Bitmap bitmap) {
        captchaImage.setImageBitmap(bitmap);
    }

    // 显示验证码错误
    private void showCaptchaError(Exception e) {
        Toast.makeText(this, R.string.tip_verification_code_load_failed, Toast.LENGTH_SHORT).show();
    }


    /**
     * Two steps: the number is checked first (verifyTelephoneThen), and the SMS is requested only
     * if that check returns result code 1.
     */
    private void sendSmsCode(String phone, String authCode) {
        verifyTelephoneThen(phone, () -> {
            verifyCaptchaThenSms(phone, authCode);
        });
    }

    /**
     * Passes straight to requestSmsCode, so the image code is sent with the SMS request instead of
     * being checked in a separate call.
     */
    private void verifyCaptchaThenSms(String phone, String authCode) {
        requestSmsCode(phone, authCode);
    }

    /**
     * Sends telephone and areaCode as separate parameters, with verifyType 1. Result code 1 runs
     * the next step. Any other code refreshes the captcha and shows the server message or a
     * generic error, and a null result shows a data error.
     */
    private void verifyTelephoneThen(String phone, Runnable runnable) {
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phone);
        params.put("areaCode", areaCode + "");
        params.put("verifyType", "1");

        OkHttpRequest.get().url(coreManager.getConfig().verifyTelephoneUrl).params(params).build()
                .execute(new ObjectResultCallback<Void>(Void.class) {
                    @Override
                    public void onResponse(ObjectResult<Void> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (result == null) {
                            ToastUtil.showToast(LoginActivity.this, R.string.data_exception);
                        } else if (result.getResultCode() == 1) {
                            runnable.run();
                        } else {
                            requestCaptcha();
                            if (!TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtil.showToast(LoginActivity.this, result.getResultMsg());
                            } else {
                                ToastUtil.showToast(LoginActivity.this, R.string.tip_server_error);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        ToastUtil.showNetworkError(LoginActivity.this);
                    }
                });
    }

    // 发送验证码
    private void requestSmsCode(String phone, String authCode) {
        // The request carries the device language, the prefix, the phone, the image code,
        // isRegister 0 and version 1.
        Map<String, String> params = new HashMap<>();
        params.put("language", Locale.getDefault().getLanguage());    // 手机语言
        params.put("areaCode", String.valueOf(areaCode));
        params.put("telephone", phone);
        params.put("imgCode", authCode);
        params.put("isRegister", String.valueOf(0));
        params.put("version", "1");
        LoadingDialogHelper.showProgressDialog(this);
        OkHttpRequest.get().url(coreManager.getConfig().sendSmsUrl).params(params).build()
                .execute(new ObjectResultCallback<Code>(Code.class) {
                    @Override
                    public void onResponse(ObjectResult<Code> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        // On success, the send button is disabled and message 1 starts the
                        // countdown in countdownHandler.
                        if (Result.checkSuccess(mContext, result)) {
                            sendSmsButton.setEnabled(false);
                            countdownHandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        ToastUtil.showNetworkError(mContext);
                    }
                });
    }

    /**
     * Message 1 shows the remaining seconds and posts itself again one second later, and message 2
     * resets the button. Starting from 60, the text runs from 60 S down to 0 S, which is 61 ticks,
     * and then message 2 is sent at once. AppConfigUrls.update() is called on the tick that shows
     * 30.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                sendSmsButton.setText(countdown + " S");
                if (countdown == 30) {
                    AppConfigUrls.update();
                }
                countdown --;
                if (countdown < 0) {
                    countdownHandler.sendEmptyMessage(2);
                } else {
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if(msg.what == 2) {
                // When the countdown ends, a new captcha is requested, the button text and enabled
                // state are restored, and the counter goes back to 60.
                requestCaptcha();
                sendSmsButton.setText(getString(R.string.send_sms));
                sendSmsButton.setEnabled(true);
                countdown = 60;
            }
        }
    };

    private void performLogin(boolean testLogin) {
        // The value is stored in the field so that later steps, handleLoginResult and the poller's
        // repeated login, use the same value.
        this.testLogin = testLogin;
        if (isPasswordLogin) {
            loginWithPassword();
        } else {
            loginWithSms();
        }
    }

    private void loginWithPassword() {
        // The prefix is saved before validation, so the chosen prefix is kept even if this attempt
        // is rejected.
        PreferenceUtil.putInt(this, "areCode", areaCode);
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The empty-field checks apply only without a third-party token. With a token, the account
        // and the password may both be empty.
        if (TextUtils.isEmpty(thirdToken)) {
            if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(password)) {
                Toast.makeText(this.mContext, getString(R.string.please_input_account_and_password), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this.mContext, getString(R.string.please_input_account), Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this.mContext, getString(R.string.input_pass_word), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The hashed form is kept for handlePasswordLoginResult and the session data, while the
        // plain password goes to LoginSecureHelper.
        String toLoginPass = HashUtil.hash(password);
        LoadingDialogHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("xmppVersion", "1");
        params.put("model", AppUtil.getModel());
        params.put("osVersion", AppUtil.getOsVersion());
        params.put("serial", AppUtil.getSerial(this.mContext));
        // A coordinate of exactly 0 is treated as unknown and left out of the request.
        double latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getLocationHelper().getLongitude();
        if (latitude != 0)
            params.put("latitude", String.valueOf(latitude));
        if (longitude != 0)
            params.put("longitude", String.valueOf(longitude));
        // When clustering is on, the area that fetchConfig saved under "cluster_area" is sent
        // along with the request.
        if (MyApplication.isOpenCluster) {
            String area = PreferenceUtil.getString(this, "cluster_area");
            if (!TextUtils.isEmpty(area)) {
                params.put("area", area);
            }
        }
        // Errors come back through showSecureLoginError, and results come back through
        // handlePasswordLoginResult, which also receives the phone and the hashed password.
        LoginSecureHelper.secureLogin(this, coreManager, String.valueOf(areaCode), phone, password, thirdToken, thirdTokenType, testLogin, params, this::showSecureLoginError, result -> handlePasswordLoginResult(phone, toLoginPass, result));
    }

    private void showSecureLoginError(Throwable throwable) {
        LoadingDialogHelper.dismissProgressDialog();
        ToastUtil.showToast(LoginActivity.this, getString(R.string.tip_login_secure_place_holder, throwable.getMessage()));
    }

    /**
     * A non-empty auth key shows a waiting text and starts AuthKeyPoller; without one,
     * handleLoginResult continues the login. On failure, result code 1040306 opens registration,
     * and 1040305 opens registration and closes this screen. Any other error stops here.
     */
    private void handlePasswordLoginResult(String phone, String toLoginPass, ObjectResult<LoginRegisterResult> result) {
        LoadingDialogHelper.dismissProgressDialog();
        if (Result.checkSuccess(getApplicationContext(), result)) {
            if (!TextUtils.isEmpty(result.getData().getAuthKey())) {
                LoadingDialogHelper.showProgressWithText(this.mContext, getString(R.string.tip_need_auth_login));
                startAuthPolling(new AuthKeyPoller(result.getData().getAuthKey(), phone, toLoginPass));
            } else {
                handleLoginResult(result, phone, toLoginPass);
            }
        } else {
            if (Result.checkError(result, 1040306)) {
                goToRegister();
            } else if (Result.checkError(result, 1040305)) {
                goToRegister();
                finish();
            }
        }
    }

    /**
     * Unlike password login, nothing is checked locally. The phone and the SMS code are sent as
     * typed, with loginType 1 added to the common device and location parameters.
     */
    private void loginWithSms() {
        PreferenceUtil.putInt(this, "areCode", areaCode);
        String phone = phoneEdit.getText().toString().trim();
        LoadingDialogHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("xmppVersion", "1");

        params.put("model", AppUtil.getModel());
        params.put("osVersion", AppUtil.getOsVersion());
        params.put("serial", AppUtil.getSerial(this.mContext));
        params.put("loginType", "1");
        double latitude = MyApplication.getInstance().getLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getLocationHelper().getLongitude();
        if (latitude != 0)
            params.put("latitude", String.valueOf(latitude));
        if (longitude != 0)
            params.put("longitude", String.valueOf(longitude));
        if (MyApplication.isOpenCluster) {
            String area = PreferenceUtil.getString(this, "cluster_area");
            if (!TextUtils.isEmpty(area)) {
                params.put("area", area);
            }
        }
        // The SMS code is taken from authCodeEdit, and the result and error are routed the same
        // way as in the password path.
        LoginSecureHelper.secureSmsLogin(this, coreManager, authCodeEdit.getText().toString().trim(), String.valueOf(areaCode), phone, params, this::showSmsLoginError, result -> handleSmsLoginResult(phone, result));
    }

    private void showSmsLoginError(Throwable throwable) {
        LoadingDialogHelper.dismissProgressDialog();
        ToastUtil.showToast(LoginActivity.this, getString(R.string.tip_login_secure_place_holder, throwable.getMessage()));
    }

    /**
     * Uses the same auth-key branch as the password path, but passes an empty hashed password
     * because none was typed.
     */
    private void handleSmsLoginResult(String phone, ObjectResult<LoginRegisterResult> result) {
        LoadingDialogHelper.dismissProgressDialog();
        if (!Result.checkSuccess(getApplicationContext(), result)) {
            return;
        }
        if (!TextUtils.isEmpty(result.getData().getAuthKey())) {
            LoadingDialogHelper.showProgressWithText(this.mContext, getString(R.string.tip_need_auth_login));
            startAuthPolling(new AuthKeyPoller(result.getData().getAuthKey(), phone, ""));
        } else {
            handleLoginResult(result, phone, "");
        }
    }

    /**
     * A password is asked for only on a testLogin where secure chat is supported by the app and
     * getIsSupportSecureChat is 1. In every other case the login goes straight to onLoginSuccess
     * with the password field's text.
     */
    private void handleLoginResult(ObjectResult<LoginRegisterResult> result, String phone, String toLoginPass) {
        if (testLogin) {
            if (!MyApplication.isSupportSecureChat || result.getData().getIsSupportSecureChat() != 1) {
                onLoginSuccess(passwordEdit.getText().toString().trim(), result, phone, toLoginPass);
            } else {
                verifyDialog = new VerifyDialog(this.mContext);
                verifyDialog.setVerifyClickListener(getString(R.string.input_password_to_decrypt_keys),
                        new VerifyDialog.VerifyClickListener() {
                            @Override
                            public void cancel() {
                                verifyDialog.dismiss();
                                // The forget-password action strips the account's area code from
                                // the front of its telephone; for example, 86 and 8612345 give
                                // 12345. It then opens FindPwdActivity with those values, or opens
                                // the plain screen when the account has no phone.
                                String accountAreaCode = result.getData().getAreaCode();
                                String accountPhone = result.getData().getTelephone();
                                if (!TextUtils.isEmpty(accountPhone)) {
                                    String phoneWithoutAreaCode;
                                    if (!TextUtils.isEmpty(accountAreaCode) && accountPhone.startsWith(accountAreaCode)) {
                                        phoneWithoutAreaCode = accountPhone.substring(accountAreaCode.length());
                                    } else {
                                        phoneWithoutAreaCode = accountPhone;
                                    }
                                    // An empty account area code falls back to the screen's
                                    // areaCode.
                                    FindPwdActivity.start(mContext, TextUtils.isEmpty(accountAreaCode) ? areaCode : Integer.valueOf(accountAreaCode), phoneWithoutAreaCode);
                                } else {
                                    startActivity(new Intent(mContext, FindPwdActivity.class));
                                }
                            }

                            @Override
                            public void send(String password) {
                                unlockSecureKeys(password, result, phone, toLoginPass);
                            }
                        });
                // Auto dismiss is turned off so the dialog stays open until unlockSecureKeys
                // confirms the password.
                verifyDialog.setAutoDismiss(false);
                verifyDialog.setCancelButton(R.string.forget_password);
                verifyDialog.show();
            }
        } else {
            onLoginSuccess(passwordEdit.getText().toString().trim(), result, phone, toLoginPass);
        }
    }

    /**
     * 等待鉴权
     */
    private class AuthKeyPoller implements Runnable {
        /**
         * Each poller posts itself on its own Handler, which is bound to the looper of the thread
         * that creates the poller, so startAuthPolling can post it again.
         */
        private Handler handler = new Handler();
        /**
         * The counter is decremented before each repeat. Starting at 10, an answer of 101988 is
         * retried 9 times, so at most 10 polls are sent before the final answer is shown.
         */
        private int retryCount = 10;

        public AuthKeyPoller(String authKey, String phone, String toLoginPass) {
            this.authKey = authKey;
            this.phone = phone;
            this.toLoginPass = toLoginPass;
        }

        private final String phone;
        private final String toLoginPass;
        private String authKey;

        @Override
        public void run() {
            // Asks checkAuthLoginUrl about the auth key. Answer 101987 clears the dialog and
            // repeats the whole login with the same testLogin, and 101988 schedules another poll
            // while retries remain. Anything else, including 101988 with no retries left, shows
            // the server message or a generic error.
            OkHttpRequest.get().url(coreManager.getConfig().checkAuthLoginUrl).params("authKey", authKey).build().
                    execute(new ObjectResultCallback<LoginRegisterResult>(LoginRegisterResult.class) {
                        @Override
                        public void onResponse(ObjectResult<LoginRegisterResult> result) {
                            if (Result.checkError(result, 101987)) {
                                LoadingDialogHelper.dismissProgressDialog();
                                performLogin(testLogin);
                            } else if (Result.checkError(result, 101988) && --retryCount > 0) {
                                startAuthPolling(AuthKeyPoller.this);
                            } else {
                                LoadingDialogHelper.dismissProgressDialog();
                                if (!TextUtils.isEmpty(result.getResultMsg())) {
                                    ToastUtil.showToast(mContext, result.getResultMsg());
                                } else {
                                    ToastUtil.showToast(mContext, R.string.tip_server_error);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            LoadingDialogHelper.dismissProgressDialog();
                            ToastUtil.showNetworkError(mContext);
                        }
                    });
        }
    }

    private void startAuthPolling(AuthKeyPoller authKeyPoller) {
        // Each poll starts 3000 ms later on the poller's own Handler; an answer of 101988 calls
        // this again with the same poller until its retryCount runs out, then shows the answer.
        authKeyPoller.handler.postDelayed(authKeyPoller, 3000);
    }

    /**
     * Called from the VerifyDialog with the typed password. The login data is set before
     * getAccessToken is read for this request.
     */
    private void unlockSecureKeys(String password, ObjectResult<LoginRegisterResult> result, String phone, String toLoginPass) {
        // 设置需要的数据
        LoginSessionHelper.setLoginData(this.mContext, coreManager, phone, toLoginPass, result);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", getAccessToken());
        // The typed password is hashed with the same HashUtil used for the login before it is sent
        // for checking.
        params.put("password", HashUtil.hash(password));

        LoadingDialogHelper.showProgressDialog(mContext);
        OkHttpRequest.get().url(coreManager.getConfig().verifyPasswordUrl).params(params).build().execute(new ObjectResultCallback<Void>(Void.class) {
            @Override
            public void onResponse(ObjectResult<Void> response) {
                LoadingDialogHelper.dismissProgressDialog();
                // Only a successful check closes the dialog and completes the login with the typed
                // password. On a failed check the dialog stays open for another try.
                if (Result.checkSuccess(mContext, response)) {
                    verifyDialog.dismiss();
                    onLoginSuccess(password, result, phone, toLoginPass);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                ToastUtil.showNetworkError(mContext);
            }
        });
    }

    /**
     * Saves the session and applies the account settings: the pay password, the wallet flag and
     * the server-driven settings. It then runs initAfterLogin, passes the update flag and the
     * password to DataDownloadActivity, and closes this screen.
     */
    private void onLoginSuccess(String password, ObjectResult<LoginRegisterResult> result, String phone, String toLoginPass) {
        // 保存需要的数据
        LoginSessionHelper.saveLoginData(this.mContext, coreManager, phone, toLoginPass, result);

        // 服务端控制移动端的一些设置
        LoginAuto.Settings loginAutoSetting = result.getData().getSettings();
        MyApplication.getInstance().initPayPassword(result.getData().getUserId(), result.getData().getPayPassword());
        // The wallet counts as opened only when getWalletUserNo is exactly 1.
        WalletHelper.saveWalletOpened(this.mContext, result.getData().getWalletUserNo() == 1);
        LoginSettingsHelper.apply(this, loginAutoSetting);

        MyApplication.getInstance().initAfterLogin();

        DataDownloadActivity.start(mContext, result.getData().getIsupdate(), password);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 10102 and 11101 are passed to the Tencent SDK together with
        // QqLoginHelper's listener.
        if ((requestCode == 10102) || (requestCode == 11101)) {// QQ登录
            Tencent.onActivityResultData(requestCode, resultCode, data, QqLoginHelper.getUiListener(this.mContext));
        } else if (requestCode == 11123) {// 修改手机区号
            // Any result code other than 110 leaves areaCode unchanged. If the extra is missing,
            // the prefix falls back to 86.
            if (resultCode != 110) {
                return;
            }
            areaCode = data.getIntExtra("MOBILE_PREFIX", 86);
            prefixText.setText("+" + areaCode);
        }
    }

    /**
     * Closes this screen when a MessageLogin event is posted; the event is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onLoginMessage(MessageLogin event) {
        finish();
    }

    /**
     * 远程配置
     */
    private void fetchConfig() {
        String url = AppConfigUrls.getConfigUrl(mContext);
        LoadingDialogHelper.showProgressDialog(mContext);
        HashMap<String, String> params = new HashMap<>();

        AppLog.log("configUrl", url);

        // The start time is taken before the request so TimeSyncUtil can use both ends of the
        // round trip with the server's current time.
        long startTime = System.currentTimeMillis();
        OkHttpRequest.get().url(url).params(params).build().execute(new ObjectResultCallback<ConfigBean>(ConfigBean.class) {
            @Override
            public void onResponse(ObjectResult<ConfigBean> result) {
                ConfigBean config;
                if (result != null) {
                    long endTime = System.currentTimeMillis();
                    TimeSyncUtil.sync(startTime, result.getCurrentTime(), result.getCurrentTime(), endTime);
                }
                // A null result, missing data or any result code other than 1 falls back to the
                // saved config. On success, the new config is saved, its cluster address is
                // stored, and isOpenCluster is set when getIsOpenCluster is 1.
                if (result == null || result.getData() == null || result.getResultCode() != 1) {
                    Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                    config = coreManager.readConfigBean();
                    Toast.makeText(mContext, "配置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("zq", "获取网络配置成功，使用服务端返回的配置并更新本地配置");
                    config = result.getData();
                    if (!TextUtils.isEmpty(config.getAddress())) {
                        // 集群地址
                        PreferenceUtil.putString(LoginActivity.this, "cluster_area", config.getAddress());
                    }
                    coreManager.saveConfigBean(config);
                    MyApplication.isOpenCluster = config.getIsOpenCluster() == 1;
                    Toast.makeText(mContext, "配置成功！", Toast.LENGTH_SHORT).show();
                }

                // applyConfig runs after both branches and also in onError, so a null config gets
                // the bundled default whenever one exists.
                applyConfig(config);
                LoadingDialogHelper.dismissProgressDialog();
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                Toast.makeText(mContext, "配置失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                Log.e("zq", "获取网络配置失败，使用已经保存了的配置");
                applyConfig(coreManager.readConfigBean());
            }
        });
    }

    /**
     * Acts only on a null config: it loads ConfigCacheHelper's default and saves it, or shows a
     * failure message if the default is also null. A non-null config is left unchanged.
     */
    private void applyConfig(ConfigBean config) {
        if (config == null) {
            config = ConfigCacheHelper.loadDefaultConfig(this);
            if (config == null) {
                LoadingDialogHelper.showMessageDialog(this, getString(R.string.tip_get_config_failed));
                return;
            }
            coreManager.saveConfigBean(config);
        }
    }

}
