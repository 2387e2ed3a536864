/*
 * Binds a bank card in two network steps. The form collects a card number and phone, a bank picked
 * from BankListActivity and an area picked from SelectAreaActivity. sendSmsCode posts these to the
 * bind endpoint and, on success, starts a 60-second countdown on the SMS button. confirmSmsCode
 * then posts the card number with the received code to the confirm endpoint and closes the screen
 * on success. The countdown label also locks sending, because the button only sends while it shows
 * its idle text. Picker results arrive through onActivityResult and fill bankId and the area
 * fields used by later requests.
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

import androidx.annotation.Nullable;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.bean.CardBind;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.account.AgreeActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.SelectAreaActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BindCardActivity extends BaseActivity {

    private EditText cardNumberInput, validDateInput, cvv2Input, smsCodeInput, phoneInput;
    private LinearLayout chooseBankLayout, chooseAreaLayout, creditLayout;
    private TextView sendSmsButton, bankNameText, bankAreaText;
    private Spinner cardTypeSpinner;
    private CheckBox agreeCheckBox;
    private CountDownTimer smsCountDownTimer;

    /**
     * Labels for the card type spinner; position 0 maps cardType to 1 and any other position maps
     * it to 2.
     */
    private final String[] cardTypeNames = {"借记卡"};

    /**
     * Id of the bank chosen in the bank picker, set in onActivityResult and sent as bankId; it
     * stays null until a bank is picked.
     */
    private String bankId;
    /**
     * Province and city names from the area picker, shown together as "province-city".
     */
    private String provinceName, cityName;
    /**
     * Filled in bindCard with the order id the server returns.
     */
    private String orderId = "";
    /**
     * Starts from the intent extra and is then overwritten by the spinner's selection callback,
     * which Android also fires for the initial selection.
     */
    private int cardType;
    /**
     * Card record id and certificate number passed in by the caller; bindCard sends cardId as
     * "id".
     */
    private String cardId, certNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);

        // 1为借记卡，2为贷记卡
        cardType = getIntent().getIntExtra("cardType", 1);
        cardId = getIntent().getStringExtra("id");
        certNo = getIntent().getStringExtra("certNo");

        initTitleBar();
        initViews();

        // 短信验证码倒计时（60s）
        smsCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendSmsButton.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                sendSmsButton.setText("获取验证码");
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to the button of a destroyed screen.
        smsCountDownTimer.cancel();
    }

    private void initViews() {
        cardNumberInput = findViewById(R.id.et_card);
        validDateInput = findViewById(R.id.et_cardAvailableDate);
        cvv2Input = findViewById(R.id.et_code);
        creditLayout = findViewById(R.id.ll_credit);
        agreeCheckBox = findViewById(R.id.check);
        smsCodeInput = findViewById(R.id.et_sms);
        sendSmsButton = findViewById(R.id.tv_send_sms);
        phoneInput = findViewById(R.id.et_phone);
        chooseBankLayout = findViewById(R.id.btn_ll_choose_bank);
        bankNameText = findViewById(R.id.tv_bank_name);
        chooseAreaLayout = findViewById(R.id.btn_ll_choose_bank_area);
        bankAreaText = findViewById(R.id.tv_bank_area);

        // The next button only submits the SMS code for confirmation; it does not send the card
        // details again.
        findViewById(R.id.tv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSmsCode();
            }
        });

        // Shows the agreement the checkbox refers to, passing isRegister as false.
        findViewById(R.id.tv_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCardActivity.this, AgreeActivity.class);
                intent.putExtra("isRegister", false);
                startActivity(intent);
            }
        });

        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing with the idle label blocks a second send while the countdown shows a
                // number; the label returns only in onFinish.
                if (sendSmsButton.getText().toString().equals("获取验证码")) {
                    sendSmsCode();
                }
            }
        });

        chooseBankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen bank comes back through onActivityResult, which stores bankId and
                // shows the bank name.
                BankListActivity.startForResult(BindCardActivity.this);
            }
        });

        chooseAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BindCardActivity.this, SelectAreaActivity.class);
                // The picker's answer comes back under request code 4, which onActivityResult
                // matches to read the province and city names.
                intent.putExtra("area_type", 2);
                intent.putExtra("area_parent_id", 1);
                intent.putExtra("area_deep", 3);
                startActivityForResult(intent, 4);
            }
        });

        cardTypeSpinner = findViewById(R.id.sp_type);
        // With a single label the spinner starts and stays at position 0, so cardType becomes 1
        // and creditLayout is hidden.
        cardTypeSpinner.setAdapter(new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, cardTypeNames));
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sets type 1 and hides creditLayout; any other position sets type 2
                // and shows it.
                if (position == 0) {
                    cardType = 1;
                    creditLayout.setVisibility(View.GONE);
                } else {
                    cardType = 2;
                    creditLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.tv_title_center);
        titleText.setText("添加银行卡");
    }

    /**
     * Checks the agreement box, the card number and the phone in that order, and stops with a
     * toast at the first failure. bankId is sent as stored. Success starts the countdown. On
     * failure the exception message is toasted, or the generic network text if there is none.
     */
    private void sendSmsCode() {
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.showToast(this, "请先同意用户协议");
            return;
        }

        if (TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            ToastUtil.showToast(this, "卡号不能为空");
            return;
        }

        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("cardNo", cardNumberInput.getText().toString());
        map.put("cardType", cardType + "");
        map.put("mobile", phoneInput.getText().toString());
        map.put("bankId", bankId);

        OkHttpRequest.post().url(ApiUrls.getConfig().bindCardUrl).params(map).build()
                .execute(new ObjectResultCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        handleResult(response);
                    }

                    public void handleResult(ObjectResult<Void> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(BindCardActivity.this, result)) {
                            // The timer starts only after the server accepts, so after a failed
                            // request the button can be used again at once.
                            smsCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        String errMsg = e.getMessage();
                        // Falls back to the app's network-error text when the exception carries no
                        // message.
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.net_exception);
                        }
                        ToastUtil.showToast(BindCardActivity.this, errMsg);
                    }
                });
    }

    /**
     * Only the code is checked locally. The card number is read again from the field at send time.
     * Success closes the screen.
     */
    private void confirmSmsCode() {
        if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
            ToastUtil.showToast(this, "请输入验证码");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("cardNo", cardNumberInput.getText().toString());
        map.put("smsCode", smsCodeInput.getText().toString());

        OkHttpRequest.post().url(ApiUrls.getConfig().bindCardConfirmUrl).params(map).build()
                .execute(new ObjectResultCallback<Void>(Void.class) {

                    @Override
                    public void onResponse(ObjectResult<Void> response) {
                        handleResult(response);
                    }

                    public void handleResult(ObjectResult<Void> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(BindCardActivity.this, result)) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        String errMsg = e.getMessage();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.net_exception);
                        }
                        ToastUtil.showToast(BindCardActivity.this, errMsg);
                    }
                });
    }

    /**
     * Builds a fuller bind request with the caller's card id, access token, spinner card type,
     * phone, validity date and CVV2. On success it stores the returned order id and starts the SMS
     * countdown.
     */
    private void bindCard() {

        if (TextUtils.isEmpty(cardNumberInput.getText().toString())) {
            ToastUtil.showToast(this, "卡号不能为空");
            return;
        }

        // The validity date is required only when cardType is 2; for type 1 an empty field passes.
        if (TextUtils.isEmpty(validDateInput.getText().toString()) && cardType == 2) {
            ToastUtil.showToast(this, "有效期不能为空");
            return;
        }

        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
            ToastUtil.showToast(this, "手机号不能为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("id", cardId);
        map.put("access_token", getAccessToken());
        map.put("cardNo", cardNumberInput.getText().toString());
        // The card type sent here is the spinner position plus one, so position 0 sends "1".
        map.put("cardType", (cardTypeSpinner.getSelectedItemPosition() + 1) + "");
        map.put("mobile", phoneInput.getText().toString());
        // Empty validity date and CVV2 are sent as empty strings rather than left out.
        map.put("cardAvailableDate", TextUtils.isEmpty(validDateInput.getText().toString()) ? "" : validDateInput.getText().toString());
        map.put("cvv2", !TextUtils.isEmpty(cvv2Input.getText().toString()) ? cvv2Input.getText().toString() : "");

        OkHttpRequest.post().url(ApiUrls.getConfig().bindCardUrl).params(map).build()
                .execute(new ObjectResultCallback<CardBind>(CardBind.class) {

                    @Override
                    public void onResponse(ObjectResult<CardBind> response) {
                        handleResult(response);
                    }

                    public void handleResult(ObjectResult<CardBind> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(BindCardActivity.this, result)) {
                            orderId = result.getData().getNcountOrderId();
                            smsCountDownTimer.start();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        String errMsg = e.getMessage();
                        if (TextUtils.isEmpty(errMsg)) {
                            errMsg = getString(R.string.net_exception);
                        }
                        ToastUtil.showToast(BindCardActivity.this, errMsg);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result code 10 carries the picked bank's id and name; any other result
        // code is ignored.
        if (requestCode == 1) {
            if (resultCode == 10 && data != null) {
                bankId = data.getStringExtra("id");
                bankNameText.setText(data.getStringExtra("name"));
            }
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            if (data != null) {
                int country_id = data.getIntExtra("country_id", 0);
                int province_id = data.getIntExtra("province_id", 0);
                int city_id = data.getIntExtra("city_id", 0);
                int county_id = data.getIntExtra("county_id", 0);

                provinceName = data.getStringExtra("province_name");
                cityName = data.getStringExtra("city_name");

                // A province "A" and city "B" show as "A-B".
                bankAreaText.setText(provinceName + "-" + cityName);

            }
        }
    }
}
