/*
 * First step of adding a bank card. It collects the holder's name, ID number and phone, checks
 * them and the agreement box, and posts them with the access token to the card-open endpoint. When
 * the server result passes Result.checkSuccess, the record's id and certNo from the response and
 * the typed phone are passed to AddCard2Activity, and this screen closes. On a network error the
 * user sees the exception message, or a generic network string when there is none.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.CardOpen;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.account.AgreeActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddCard1Activity extends BaseActivity {
    private EditText nameInput;
    private EditText phoneInput;
    private EditText idNumberInput;
    private CheckBox agreeCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card1);
        setupTitleBar();
        initViews();
    }

    /**
     * The back arrow only finishes the activity, so anything typed into the form is discarded.
     */
    private void setupTitleBar() {
        View backButton = findViewById(R.id.iv_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.tv_title_center);
        titleText.setText("添加银行卡");
    }

    private void initViews() {
        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);
        idNumberInput = findViewById(R.id.et_id);
        agreeCheck = findViewById(R.id.check);
        // The agreement link opens AgreeActivity with isRegister set to false. This form stays
        // underneath with its fields intact, so the user can return and tick the box.
        TextView linkText = findViewById(R.id.tv_link);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCard1Activity.this, AgreeActivity.class);
                intent.putExtra("isRegister", false);
                startActivity(intent);
            }
        });
        TextView nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCardInfo();
            }
        });
    }

    /**
     * The checks run in a fixed order: name, ID number, phone, then agreement. Each stops at the
     * first failure with a single toast, so filling one field may reveal the next message. Fields
     * are only tested for emptiness, so whitespace-only text passes.
     */
    private void submitCardInfo() {
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtil.showToast(this, "姓名不能为空");
        } else if (TextUtils.isEmpty(idNumberInput.getText().toString())) {
            ToastUtil.showToast(this, "身份证不能为空");
        } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
        } else if (!agreeCheck.isChecked()) {
            ToastUtil.showToast(this, "请先同意用户协议");
        } else {
            // Each field is read once at submit time. The keys mobile, userName and certNo are the
            // parameter names the card-open endpoint receives.
            Map<String, String> params = new HashMap<>();
            params.put("access_token", getAccessToken());
            params.put("mobile", phoneInput.getText().toString());
            params.put("userName", nameInput.getText().toString());
            params.put("certNo", idNumberInput.getText().toString());
            OkHttpRequest.builder().url(ApiUrls.getConfig().cardOpenUrl).params(params).build().execute(new ObjectResultCallback(CardOpen.class) {
                @Override
                public void onResponse(Object o) {
                    handleResult((ObjectResult) o);
                }

                // On success the server-issued id and certNo are forwarded, not the typed ID
                // number. The phone is read again from the input, which still exists because
                // finish() has not run yet.
                public void handleResult(ObjectResult<CardOpen> result) {
                    LoadingDialogHelper.dismissProgressDialog();
                    if (Result.checkSuccess(AddCard1Activity.this, result)) {
                        Intent intent = new Intent(AddCard1Activity.this, AddCard2Activity.class);
                        intent.putExtra("id", result.getData().getId());
                        intent.putExtra("certNo", result.getData().getCertNo());
                        intent.putExtra("phone", phoneInput.getText().toString());
                        startActivity(intent);
                        // Calling finish() after startActivity removes this step from the back
                        // stack, so pressing back on the next screen does not return here.
                        finish();
                    }
                }

                @Override
                public void onError(Call call, Exception e) {
                    // When the exception carries no message (null or empty),
                    // R.string.net_exception is shown instead.
                    LoadingDialogHelper.dismissProgressDialog();
                    String msg = e.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.net_exception);
                    }
                    ToastUtil.showToast(AddCard1Activity.this, msg);
                }
            });
        }
    }
}
