/*
 * Confirms a pending card bind with an SMS code. It shows the phone number from the phone extra.
 * On next, it posts the ncountOrderId and id extras together with the typed code to the confirm
 * endpoint, and closes the screen on success. It depends on the launching screen to supply those
 * extras, because nothing here fetches them.
 */
package com.sk.weichat.ui.me.redpacket;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class AddCard3Activity extends BaseActivity {
    private EditText codeInput;
    private TextView phoneText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card3);
        setupTitleBar();
        initViews();
    }

    private void setupTitleBar() {
        View backButton = findViewById(R.id.iv_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.tv_title_center);
        titleText.setText("填写银行卡及身份信息");
    }

    private void initViews() {
        codeInput = findViewById(R.id.et_code);
        phoneText = findViewById(R.id.tv_phone);
        // The phone is only displayed here; it is not included in the confirmation request.
        phoneText.setText(getIntent().getStringExtra("phone"));
        TextView nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSmsCode();
            }
        });
    }

    private void submitSmsCode() {
        // The code is only checked for emptiness; its length and format are left to the server.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The order id is taken directly from the extra, with no empty-string fallback, unlike id
        // on the next line.
        params.put("ncountOrderId", getIntent().getStringExtra("ncountOrderId"));
        params.put("smsCode", codeInput.getText().toString());
        params.put("id", TextUtils.isEmpty(getIntent().getStringExtra("id")) ? "" : getIntent().getStringExtra("id"));
        OkHttpRequest.builder().url(ApiUrls.getConfig().cardBindConfirmUrl).params(params).build().execute(new ObjectResultCallback(Void.class) {
            @Override
            public void onResponse(Object o) {
                handleResult((ObjectResult) o);
            }

            // Success only closes the screen, because the response carries no data (Void). When
            // the check fails, the screen stays open so another code can be entered.
            public void handleResult(ObjectResult<Void> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(AddCard3Activity.this, result)) {
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // When the exception carries no message, the generic network string from
                // R.string.net_exception is shown.
                LoadingDialogHelper.dismissProgressDialog();
                String msg = e.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard3Activity.this, msg);
            }
        });
    }
}
