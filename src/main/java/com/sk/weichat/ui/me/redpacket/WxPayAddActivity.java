/*
 * Lets the user choose a recharge amount, from six preset buttons or by typing, and pays for it
 * with a bank card. The card button and the "recharge_go" button both open CardListActivity2 with
 * request code 1. The card id it returns starts submitRecharge, which creates an order and stores
 * its merOrderId. showSmsDialog then confirms that order with an SMS code, and queryOrderStatus
 * polls it every second through the handler until the status is final, then closes the page. Every
 * path reads the amount from moneyInput through getInputMoney. The WeChat, Alipay and cashier-page
 * buttons are wired but hidden.
 */
package com.sk.weichat.ui.me.redpacket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sk.weichat.R;
import com.sk.weichat.bean.event.EventPaySuccess;
import com.sk.weichat.bean.redpacket.IWXBalance;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.me.SandPayActivity;
import com.sk.weichat.ui.me.redpacket.alipay.AlipayHelper;
import com.sk.weichat.util.ActivityUtil;
import com.sk.weichat.util.SkinManager;
import com.sk.weichat.util.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */

public class WxPayAddActivity extends BaseActivity {
    /**
     * Preset amounts in display order. initViews reads one value for each table cell, so the table
     * must not have more cells than this list holds.
     */
    private List<BigDecimal> moneyValues = new ArrayList<>();
    /**
     * Filled in row order by initViews. When every row has the same number of cells, position i
     * here shows moneyValues[i], which is how onMoneyClick maps a clicked view back to its amount.
     */
    private List<CheckedTextView> moneyViews = new ArrayList<>();

    /**
     * The one place the amount lives. Preset clicks write into it, and every payment path reads it
     * through getInputMoney.
     */
    private EditText moneyInput;

    // 被选中的金额的下标
    private int selectedIndex = 0;

    /**
     * Used only for the WeChat version check. launchWxMiniProgram builds its own API object from
     * the app id the server returns.
     */
    private IWXAPI wxApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_add);
        //初始化APPID
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //将应用的appid注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        initTitleBar();
        // Must run before initViews, which reads moneyValues while labelling the cells.
        initMoneyList();
        initViews();
        ActivityUtil.addActivity(this);
    }

    /**
     * Closes the page whenever an EventPaySuccess is delivered, on the main thread, so an external
     * payment flow can end this screen.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onPaySuccess(EventPaySuccess event) {
        finish();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(getString(R.string.recharge));
    }

    /**
     * Six fixed amounts; with rows of three cells they fill a two-row table.
     */
    private void initMoneyList() {
        moneyValues.add(new BigDecimal("10"));
        moneyValues.add(new BigDecimal("30"));
        moneyValues.add(new BigDecimal("100"));
        moneyValues.add(new BigDecimal("500"));
        moneyValues.add(new BigDecimal("1000"));
        moneyValues.add(new BigDecimal("2000"));
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        TableLayout tableLayoutRechargeMoney = findViewById(R.id.tableLayoutRechargeMoney);
        SkinManager.SkinItem skinItem = SkinManager.getSkinItem(this);
        ColorStateList textColorStateList = skinItem.getTextColorStateList();
        View.OnClickListener moneyClick = this::onMoneyClick;
        // Walks the table row by row and binds each cell's CheckedTextView to the preset at the
        // same flat position.
        for (int i = 0; i < tableLayoutRechargeMoney.getChildCount(); i++) {
            TableRow row = (TableRow) tableLayoutRechargeMoney.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                CheckedTextView moneyView = row.getChildAt(j).findViewById(R.id.tvRechargeMoney);
                moneyView.setOnClickListener(moneyClick);
                moneyView.setTextColor(textColorStateList);
                // 隐藏等于0的数字
                int indexOfMoneyValues = i * row.getChildCount() + j;
                // A value that rounds to 0.00 at two decimals is hidden. None of the current
                // presets does.
                if (moneyValues.get(indexOfMoneyValues).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().equals("0.00")) {
                    moneyView.setVisibility(View.GONE);
                }
                // Shown with two decimals, for example "30.00" followed by the yuan string.
                moneyView.setText(moneyValues.get(indexOfMoneyValues).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + getString(R.string.yuan));
                moneyViews.add(moneyView);
            }
        }

        moneyInput = findViewById(R.id.select_money_tv);
        moneyInput.setTextColor(skinItem.getTextColor());
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //限制输入小数后两位
                if (s.toString().contains(".")) {
                    // Counts the digits after the point. For "12.345" the point is at 2 and the
                    // length is 6, so 6 - 1 - 2 = 3 > 2 and the text is cut to "12.34". setText
                    // runs this watcher again, and that second pass keeps the text because it has
                    // only two decimals.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(s);
                        moneyInput.setSelection(s.length());
                    }
                }
                //如果首字段为.自动补0
                if (!TextUtils.isEmpty(s) && s.toString().trim().substring(0, 1).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(2);
                }
                //如果第一位为0。就看第二位，如果不是.就改成第一位 ，防止输入类似01234这样子的非小数点数字
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typed text is shown large with no hint. An empty field goes back to small text
                // with the hint.
                if (!TextUtils.isEmpty(s)) {
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f);
                    moneyInput.setHint(null);
                } else {
                    moneyInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                    moneyInput.setHint(R.string.need_input_money);
                }
            }
        });

        findViewById(R.id.recharge_wechat).setVisibility(View.GONE);
        findViewById(R.id.recharge_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //判断微信的版本，版本过低不能进入小程序
                // Below the first WeChat version that supports pay, a toast replaces the mini
                // program launch, and no amount check or request happens.
                if (wxApi.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
                    Toast.makeText(getApplicationContext(), R.string.tip_no_wechat, Toast.LENGTH_SHORT).show();
                } else {
                    //能进入小程序
                    //判断输入的金额是否为空
                    if (!TextUtils.isEmpty(getInputMoney())) {
                        launchWxMiniProgram(getInputMoney());
                    } else {
                        ToastUtil.showToast(WxPayAddActivity.this, "请选择充值金额");
                    }
                }

            }
        });

        // Hidden. When shown, it hands the normalized amount to AlipayHelper.recharge instead of
        // the card flow.
        findViewById(R.id.recharge_alipay).setVisibility(View.GONE);
        findViewById(R.id.recharge_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(getInputMoney())) {
                    ToastUtil.showToast(WxPayAddActivity.this, "请选择充值金额");
                    return;
                }
                AlipayHelper.recharge(WxPayAddActivity.this, coreManager, getInputMoney());
            }
        });

        // The only payment button left visible. It starts the same card-selection step as
        // onRechargeGoClick.
        findViewById(R.id.recharge_card).setVisibility(View.VISIBLE);
        findViewById(R.id.recharge_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(getInputMoney())) {
                    ToastUtil.showToast(WxPayAddActivity.this, "请选择充值金额");
                    return;
                }
                Intent intent = new Intent(WxPayAddActivity.this, CardListActivity2.class);
                intent.putExtra("isRecharge", true);
                startActivityForResult(intent, 1);
            }
        });

        // Hidden. It opens SandPayActivity at a fixed cashier address and passes no amount from
        // this page.
        findViewById(R.id.shande_pay).setVisibility(View.GONE);
        findViewById(R.id.shande_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SandPayActivity.start(WxPayAddActivity.this, "https://cashier.sandpay.com.cn/gw/web/order/toIndex?p=UHWOtxlSetutYWgr7QORxC75yVooDCigMgIA3i1eL6EXbSnAIQHQo70IWQRXSmcZIqisK7dCQZOagm9SzmcUu7NgMoJr4G1I%2F7%2F6Vcn3W9xoSrh4eBGO1wYAlEo55GlTWhv8NPza5LZWAeV7Pat0a1SXbQiFRPiY");
            }
        });
        findViewById(R.id.recharge_go).setOnClickListener(this::onRechargeGoClick);
    }

    /**
     * Checks only the clicked cell and unchecks all others. It writes the preset, for example
     * "30.00", into moneyInput, which passes through the input watcher unchanged.
     */
    private void onMoneyClick(View view) {
        selectedIndex = -1;
        int length = moneyViews.size();
        for (int i = 0; i < length; i++) {
            CheckedTextView tv = moneyViews.get(i);
            if (tv == view) {
                selectedIndex = i;
                moneyInput.setText(moneyValues.get(i).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
                tv.setChecked(true);
            } else {
                tv.setChecked(false);
            }
        }
    }

    /**
     * Request code 1 here must match the check in onActivityResult, or the chosen card is ignored.
     */
    private void onRechargeGoClick(View view) {
        if (TextUtils.isEmpty(getInputMoney())) {
            ToastUtil.showToast(this, "请选择充值金额");
            return;
        }
        Intent intent = new Intent(this, CardListActivity2.class);
        intent.putExtra("isRecharge", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Order id shared by submitRecharge, which sets it, showSmsDialog, which sends it, and the
     * handler, which re-polls with it.
     */
    private String merOrderId;

    /**
     * Creates a recharge order for the chosen card and the normalized amount. The server data is a
     * JSON string, and optString gives "" when "merOrderId" is absent.
     */
    private void submitRecharge(String cardId) {
        LoadingDialogHelper.showProgressDialog(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("cardId", cardId);
        params.put("tranAmount", getInputMoney());
        OkHttpRequest.builder().url(coreManager.getConfig().rechargeOrderUrl)
                .params(params)
                .build()
                .execute(new ObjectResultCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(mContext, result)) {
                            try {
                                JSONObject object = new JSONObject(result.getData());
                                merOrderId = object.optString("merOrderId");
                                // The SMS step runs only after merOrderId is set, because it sends
                                // that id.
                                showSmsDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoadingDialogHelper.dismissProgressDialog();
                                ToastUtil.showToast(WxPayAddActivity.this, "解析出错");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        ToastUtil.showNetworkError(WxPayAddActivity.this);
                    }
                });
    }

    /**
     * Asks for the SMS code. Its callback opens a progress dialog that stays up across
     * verification and polling until queryOrderStatus reaches a final result.
     */
    private void showSmsDialog() {
        DialogHelper.showInputDialog(this, "支付验证", "请输入验证码", getInputMoney(), new DialogHelper.InputCallback<String>() {
            @Override
            public void apply(String content) {
                LoadingDialogHelper.showProgressDialog(mContext);

                Map<String, String> params = new HashMap<>();
                params.put("orderId", merOrderId);
                params.put("smsCode", content);
                OkHttpRequest.builder().url(coreManager.getConfig().verifySmsUrl)
                        .params(params)
                        .build()
                        .execute(new ObjectResultCallback<Void>(Void.class) {
                            @Override
                            public void onResponse(ObjectResult<Void> result) {
                                // On success the progress dialog is left open; queryOrderStatus
                                // dismisses it when the order settles.
                                if (Result.checkSuccess(mContext, result)) {
                                    queryOrderStatus(merOrderId);
                                } else {
                                    Toast.makeText(mContext, result.getResultMsg(), Toast.LENGTH_SHORT).show();
                                    LoadingDialogHelper.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                ToastUtil.showNetworkError(WxPayAddActivity.this);
                                LoadingDialogHelper.dismissProgressDialog();
                            }
                        });
            }
        });
    }

    /**
     * Bound to the thread that creates the activity. Message 0 is the only one used, and it means
     * "query the current merOrderId again".
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                queryOrderStatus(merOrderId);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A status query still scheduled for this page is dropped with it.
        handler.removeMessages(0);
    }

    /**
     * One status query for the order. Each "still paying" answer schedules message 0, so polling
     * continues once a second with no cap until another status, a failed result or a network error
     * ends it.
     */
    private void queryOrderStatus(String merOrderId) {
        Map<String, String> params = new HashMap<>();
        params.put("tradeNo", merOrderId);
        OkHttpRequest.builder().url(coreManager.getConfig().queryOrderUrl)
                .params(params)
                .build()
                .execute(new ObjectResultCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (Result.checkSuccess(mContext, result)) {
                            String data = result.getData();
                            try {
                                JSONObject object = new JSONObject(data);
                                String status = object.optString("status");
                                // Status "0" ends polling as success and "2" (still being paid)
                                // schedules another query in one second. Any other status, such as
                                // a failed or closed order or a missing key, ends it as a failure.
                                switch (status) {
                                    case "0":
                                        // 支付成功
                                        LoadingDialogHelper.dismissProgressDialog();
                                        ToastUtil.showToast(WxPayAddActivity.this, "充值成功");
                                        handler.removeMessages(0);
                                        finish();
                                        break;

                                    case "2":
                                        // 未完成，一秒后再次查询
                                        handler.sendEmptyMessageDelayed(0, 1000);
                                        break;

                                    default:
                                        LoadingDialogHelper.dismissProgressDialog();
                                        ToastUtil.showToast(WxPayAddActivity.this, "充值失败");
                                        finish();
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LoadingDialogHelper.dismissProgressDialog();
                            ToastUtil.showToast(WxPayAddActivity.this, "查询订单失败，正在返回。");
                            handler.removeMessages(0);
                            finish();
                        }
                    }

                    // A network error also ends polling and closes the page instead of retrying.
                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        ToastUtil.showNetworkError(WxPayAddActivity.this);

                        ToastUtil.showToast(WxPayAddActivity.this, "查询订单失败，正在返回。");
                        handler.removeMessages(0);
                        finish();
                    }
                });
    }

    /**
     * Runs only for the card picker (request 1) when it returned RESULT_OK with data. The card id
     * comes from the "id" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            submitRecharge(data.getStringExtra("id"));
        }
    }

    /**
     * Returns "" when nothing is entered; callers treat that as no amount chosen. Otherwise it
     * normalizes the text through BigDecimal, for example "30.00" gives "30", "0.50" gives "0.5",
     * and "100" gives "100", because toPlainString avoids "1E+2".
     */
    private String getInputMoney() {
        if (TextUtils.isEmpty(moneyInput.getText())) {
            return "";
        }
        return new BigDecimal(moneyInput.getText().toString()).stripTrailingZeros().toPlainString();
    }

    /**
     * Asks the server for a mini-program order with the amount and payType "2". It then launches
     * the release mini program the server names, adding the returned token to its path.
     */
    private void launchWxMiniProgram(String money) {
        LoadingDialogHelper.showProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getAccessToken());
        params.put("price", money);
        params.put("payType", "2");
        OkHttpRequest.builder().url(coreManager.getConfig().wxBalanceUrl)
                .params(params)
                .build()
                .execute(new ObjectResultCallback<IWXBalance>(IWXBalance.class) {


                    @Override
                    public void onResponse(ObjectResult<IWXBalance> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        if (Result.checkSuccess(mContext, result)) {

                            String appId = result.getData().getApp_id(); // 服务端返回的app_id
                            IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = result.getData().getOrigin_app_id(); // 小程序原始id
                            req.path = result.getData().getPath() + "?token=" + result.getData().getToken();                  // 拉起小程序页面的可带参路径
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
                            api.sendReq(req);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                        ToastUtil.showNetworkError(WxPayAddActivity.this);
                    }
                });
    }

}
