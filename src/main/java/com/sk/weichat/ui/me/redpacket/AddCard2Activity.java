/*
 * Second step of adding a card: it binds a card to the record id from the previous step through a
 * two-call SMS handshake. Tapping the send button checks the card number, the expiry date (only
 * when cardType is 2) and the phone. It then posts the card details to the bind endpoint, stores
 * the returned ncountOrderId in orderId and starts a 60-second countdown on the button. Tapping
 * next posts that order id, the typed SMS code and the record id to the confirm endpoint, and
 * closes the screen on success. If the bind call has not succeeded first, confirm sends an empty
 * order id.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.CardBind;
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

public class AddCard2Activity extends BaseActivity {
    private EditText cardNoInput;
    private EditText validDateInput;
    private EditText cvvInput;
    private EditText smsCodeInput;
    private EditText phoneInput;
    private String certNo;
    private LinearLayout creditLayout;
    private CheckBox agreeCheck;
    private Spinner cardTypeSpinner;
    /**
     * This timer controls when the code can be re-sent. It is created in onCreate after initViews,
     * because its callbacks write to sendSmsButton.
     */
    private CountDownTimer smsCountDown;
    private TextView sendSmsButton;
    /**
     * Read from the cardType extra, defaulting to 1. It is only used to decide whether the expiry
     * date is required.
     */
    private int cardType;
    private String cardId;
    /**
     * These are the spinner entries. With a single entry the selected position is 0, so the
     * request's cardType is "1" and creditLayout stays hidden.
     */
    private final String[] cardTypeNames = new String[]{"借记卡"};
    /**
     * Holds the ncountOrderId from the last successful bind call. It starts as an empty string and
     * each later successful bind overwrites it.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card2);
        cardType = getIntent().getIntExtra("cardType", 1);
        cardId = getIntent().getStringExtra("id");
        certNo = getIntent().getStringExtra("certNo");
        setupTitleBar();
        initViews();
        // The countdown runs 60000 ms in 1000 ms steps. onTick shows whole seconds left using
        // integer division; for example, 59400 ms becomes "59".
        smsCountDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendSmsButton.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Restoring this exact label matters, because the send button's click handler
                // compares against it to decide whether a new request is allowed.
                sendSmsButton.setText("获取验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops pending ticks from writing to the button after the activity
        // is destroyed.
        smsCountDown.cancel();
    }

    private void initViews() {
        cardNoInput = findViewById(R.id.et_card);
        validDateInput = findViewById(R.id.et_cardAvailableDate);
        cvvInput = findViewById(R.id.et_code);
        creditLayout = findViewById(R.id.ll_credit);
        agreeCheck = findViewById(R.id.check);
        smsCodeInput = findViewById(R.id.et_sms);
        sendSmsButton = findViewById(R.id.tv_send_sms);
        phoneInput = findViewById(R.id.et_phone);
        TextView nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This checks the agreement first and then the SMS code. The card fields are not
                // checked again here, because requestSmsCode already required them before a code
                // could be sent.
                if (!agreeCheck.isChecked()) {
                    ToastUtil.showToast(AddCard2Activity.this, "请先同意用户协议");
                } else if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
                    ToastUtil.showToast(AddCard2Activity.this, "验证码不能为空");
                } else {
                    confirmSmsCode();
                }
            }
        });
        TextView linkText = findViewById(R.id.tv_link);
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCard2Activity.this, AgreeActivity.class);
                intent.putExtra("isRegister", false);
                startActivity(intent);
            }
        });
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // During the countdown the button shows digits, so this equality test fails and
                // taps are ignored until onFinish restores the label.
                if (sendSmsButton.getText().toString().equals("获取验证码")) {
                    requestSmsCode();
                }
            }
        });
        cardTypeSpinner = findViewById(R.id.sp_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.support_simple_spinner_dropdown_item, cardTypeNames);
        cardTypeSpinner.setAdapter(adapter);
        cardTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position 0 hides creditLayout and any other position shows it. The visibility is
                // reapplied on every selection.
                if (position == 0) {
                    creditLayout.setVisibility(View.GONE);
                } else {
                    creditLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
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
        titleText.setText("添加银行卡");
    }


    private void confirmSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("ncountOrderId", orderId);
        params.put("smsCode", smsCodeInput.getText().toString());
        // A missing or empty id extra is sent as an empty string rather than null.
        params.put("id", TextUtils.isEmpty(getIntent().getStringExtra("id")) ? "" : getIntent().getStringExtra("id"));
        OkHttpRequest.builder().url(ApiUrls.getConfig().cardBindConfirmUrl).params(params).build().execute(new ObjectResultCallback(Void.class) {
            @Override
            public void onResponse(Object o) {
                handleResult((ObjectResult) o);
            }

            public void handleResult(ObjectResult<Void> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(AddCard2Activity.this, result)) {
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                String msg = e.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard2Activity.this, msg);
            }
        });
    }

    private void requestSmsCode() {
        if (TextUtils.isEmpty(cardNoInput.getText().toString())) {
            ToastUtil.showToast(this, "卡号不能为空");
            return;
        }
        // The expiry date is required only when cardType is 2. Otherwise an empty expiry is
        // allowed and sent as an empty string below.
        if (TextUtils.isEmpty(validDateInput.getText().toString()) && cardType == 2) {
            ToastUtil.showToast(this, "有效期不能为空");
            return;
        }
        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getAccessToken());
        params.put("id", cardId);
        params.put("cardNo", cardNoInput.getText().toString());
        // The spinner position is shifted by one, so position 0 is sent as cardType "1".
        params.put("cardType", String.valueOf(cardTypeSpinner.getSelectedItemPosition() + 1));
        params.put("mobile", phoneInput.getText().toString());
        params.put("cardAvailableDate",
                TextUtils.isEmpty(validDateInput.getText().toString()) ? "" : validDateInput.getText().toString());
        params.put("cvv2", TextUtils.isEmpty(cvvInput.getText().toString()) ? "" : cvvInput.getText().toString());
        OkHttpRequest.builder().url(ApiUrls.getConfig().cardBindUrl).params(params).build().execute(new ObjectResultCallback(CardBind.class) {
            @Override
            public void onResponse(Object o) {
                handleResult((ObjectResult) o);
            }

            public void handleResult(ObjectResult<CardBind> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(AddCard2Activity.this, result)) {
                    // The order id is saved before the countdown starts, which ties the later
                    // confirm call to this bind request. On failure, orderId and the button label
                    // are left unchanged, so the user can tap again immediately.
                    orderId = result.getData().getNcountOrderId();
                    smsCountDown.start();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
                String msg = e.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.net_exception);
                }
                ToastUtil.showToast(AddCard2Activity.this, msg);
            }
        });
    }
}
