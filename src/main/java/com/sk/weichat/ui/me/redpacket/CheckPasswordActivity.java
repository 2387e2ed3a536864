/*
 * Takes the six-digit pay password and checks it with the server before card binding may go on.
 * Once the field holds six characters, the password is encoded with the user id and sent in a GET
 * request while a progress dialog shows. On success the screen returns result code 10 with check
 * set to true, which CardListActivity2 reads to open BindCardActivity. On a network error it shows
 * a message and closes without setting a result.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.secure.PayPasswordEncoder;
import com.sk.weichat.view.PasswordInputView;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

public class CheckPasswordActivity extends BaseActivity {
    private String payPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);
        initTitleBar();
        initPasswordInput();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_center)).setText("验证密码");
    }

    private void initPasswordInput() {
        String userId = ApiUrls.getSelf().getUserId();
        // The password is encoded with the user id, so without an id the screen closes before any
        // input listener is attached.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showToast(CheckPasswordActivity.this, R.string.tip_no_user_id);
            finish();
            return;
        }
        PasswordInputView passwordInputView = findViewById(R.id.passwordInputView);
        passwordInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // verify once all six digits are entered
                if (s.length() == 6) {
                    // A request goes out each time the text reaches exactly six characters.
                    payPassword = s.toString();
                    LoadingDialogHelper.showProgressDialog(CheckPasswordActivity.this);
                    // The plain password is not sent; PayPasswordEncoder combines it with the user
                    // id first.
                    OkHttpRequest
                            .get()
                            .url(ApiUrls.getConfig().checkPayPasswordUrl)
                            .params("access_token", getAccessToken())
                            .params("payPassword", PayPasswordEncoder.encode(ApiUrls.getSelf().getUserId(), payPassword))
                            .build()
                            .execute(new ObjectResultCallback<Void>(Void.class) {
                                @Override
                                public void onResponse(ObjectResult<Void> result) {
                                    LoadingDialogHelper.dismissProgressDialog();
                                    // The field is cleared before the success check, so after a
                                    // wrong password the user can type six new digits and try
                                    // again.
                                    passwordInputView.setText("");
                                    if (Result.checkSuccess(CheckPasswordActivity.this, result)) {
                                        Intent intent = new Intent();
                                        intent.putExtra("check", true);
                                        // The caller's onActivityResult checks for result code 10,
                                        // not RESULT_OK.
                                        setResult(10, intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    LoadingDialogHelper.dismissProgressDialog();
                                    String errMsg = e.getMessage();
                                    // Uses the generic network message when the exception carries
                                    // none.
                                    if (TextUtils.isEmpty(errMsg)) {
                                        errMsg = getString(R.string.net_exception);
                                    }
                                    ToastUtil.showToast(CheckPasswordActivity.this, errMsg);
                                    finish();
                                }
                            });
                }
            }
        });
    }
}
