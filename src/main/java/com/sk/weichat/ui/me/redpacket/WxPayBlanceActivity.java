/*
 * Shows the user's wallet screen: a balance fetched from the server, a recharge total, recharge
 * and withdraw buttons, and a three-column grid of shortcuts to record lists, the payment center
 * and bank cards. The balance and the total are requested again on every resume, and the balance
 * also when a withdraw-success event arrives, so returning from a recharge or withdrawal page
 * refreshes them. Recharge, withdraw and bank-card actions go ahead only when the current user's
 * real-name flag is 1. Otherwise a confirm dialog starts the real-name verification SDK flow,
 * whose outcome is then read back from the server and stored on the user.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.snackbar.Snackbar;
import com.sk.weichat.R;
import com.sk.weichat.bean.RPToken;
import com.sk.weichat.bean.Total;
import com.sk.weichat.bean.event.EventNotifyByTag;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ActivityUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

public class WxPayBlanceActivity extends BaseActivity {
    public static final String EMPTY = "";
    private static final int CODE_ONE = 1;
    private static final int CODE_TWO = 2;
    private LinearLayout linearContainer;
    private RelativeLayout headerLayout;
    private TextView balanceText;
    private TextView rechargeButton;
    private TextView withdrawButton;
    private TextView totalRechargeText;
    private RecyclerView itemRecycler;

    /**
     * Views, listeners and the menu grid are wired once here, while data loading is left to
     * onResume so that it also runs each time the user comes back from a child screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_blance);
        initListeners();
        initViews();
        initMenu();
        ActivityUtil.addActivity(this);
    }

    /**
     * Runs after onCreate and after every return to this screen, so both labels are re-fetched,
     * for example after a recharge page closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
        loadTotal();
    }

    private void initListeners() {
        // 返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        // 查看记录
        findViewById(R.id.tv_xq).setOnClickListener(this::onRecordClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The header's record link opens the consume record list with type 0, a value distinct from
     * the 1 to 4 that the grid items pass for the same screen.
     */
    private void onRecordClick(View v) {
        Intent intent = new Intent(WxPayBlanceActivity.this, MyConsumeRecordNewActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
    }

    private void initViews() {
        balanceText = findViewById(R.id.myblance);
        rechargeButton = findViewById(R.id.chongzhi);
        withdrawButton = findViewById(R.id.quxian);
        totalRechargeText = findViewById(R.id.tv_money_cz_jl);

        // 两个开关都关闭时隐藏提现按钮
        boolean hideWithdrawal = !coreManager.getConfig().enableWithdraw && !coreManager.getConfig().enableCashOut;
        // The button stays visible if either switch is on; for example, enableWithdraw false with
        // enableCashOut true still shows it.
        withdrawButton.setVisibility(hideWithdrawal ? View.GONE : View.VISIBLE);

        // 充值
        rechargeButton.setOnClickListener(this::onRechargeClick);
        // 提现
        withdrawButton.setOnClickListener(this::onWithdrawClick);
    }

    /**
     * Only a realAuth value of exactly 1 lets the user through; any other value, including values
     * other than 0, leads to the verification prompt instead.
     */
    private void onRechargeClick(View v) {
        if (coreManager.getSelf().getRealAuth() == 1) {
            startActivity(new Intent(WxPayBlanceActivity.this, WxPayAddActivity.class));
        } else {
            showRealNameDialog();
        }
    }

    private void onWithdrawClick(View v) {
        if (coreManager.getSelf().getRealAuth() == 1) {
            startActivity(new Intent(WxPayBlanceActivity.this, WithdrawalActivity.class));
        } else {
            showRealNameDialog();
        }
    }

    /**
     * Unlike the balance request, this call sends no access token, and it writes the total as its
     * plain string form by concatenating it onto an empty string.
     */
    private void loadTotal() {
        OkHttpRequest.get()
                .url(coreManager.getConfig().rechargeTotalUrl)
                .build()
                .execute(new ObjectResultCallback<Total>(Total.class) {
                    @Override
                    public void onResponse(ObjectResult<Total> result) {
                        if (result.getData() != null) totalRechargeText.setText("" + result.getData().getTotal());
                    }

                    // Failures and answers without data are ignored, so the total label keeps whatever it showed before.
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Writes the balance both onto the current user held by coreManager and onto the label,
     * formatted to two decimals, and shows an error toast when the request fails or the answer is
     * unusable.
     */
    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getAccessToken());

        OkHttpRequest.get()
                .url(coreManager.getConfig().balanceUrl)
                .params(params)
                .build()
                .execute(new ObjectResultCallback<Balance>(Balance.class) {
                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        // A response needs both result code 1 and a non-null body; anything else,
                        // such as code 0 with data, is treated as bad data.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The "0.00" pattern always prints two decimals and at least one
                            // integer digit, so 12.5 shows as 12.50, 3 as 3.00 and 0.456 as 0.46.
                            DecimalFormat df = new DecimalFormat("0.00");
                            Balance balance = result.getData();
                            coreManager.getSelf().setBalance(balance.getBalance());
                            balanceText.setText(df.format(balance.getBalance()));
                        } else {
                            ToastUtil.showErrorData(WxPayBlanceActivity.this);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(WxPayBlanceActivity.this);
                    }
                });
    }

    /**
     * The six labels created here are also the keys that onMenuItemClick switches on, so a label
     * changed here without the same change there makes that cell do nothing when tapped.
     */
    private void initMenu() {
        List<MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new MenuItem("充值记录", R.mipmap.icon_item_money_cz));
        menuItems.add(new MenuItem("提现记录", R.mipmap.icon_item_money_tx));
        menuItems.add(new MenuItem("红包记录", R.mipmap.icon_item_money_hb));
        menuItems.add(new MenuItem("转账记录", R.mipmap.icon_item_money_zz));
        menuItems.add(new MenuItem("支付密码", R.mipmap.icon_item_money_password));
        menuItems.add(new MenuItem("银行卡", R.mipmap.icon_item_money_ka));

        itemRecycler = findViewById(R.id.recycler_item);
        itemRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        // A three-column grid lays out the six items as two rows of three.
        itemRecycler.setAdapter(new MenuAdapter(menuItems));

        ((MenuAdapter) itemRecycler.getAdapter()).setOnItemClickListener(this::onMenuItemClick);
    }

    /**
     * The record entries all open the same record screen and differ only in the type extra.
     * Payment password opens the payment center, and bank card is gated on real-name status like
     * recharge and withdraw.
     */
    private void onMenuItemClick(BaseQuickAdapter adapter, View view, int position) {
        MenuItem item = (MenuItem) adapter.getItem(position);
        switch (item.name) {
            case "充值记录":
            case "提现记录":
            case "红包记录":
            case "转账记录":
                // Transfer record falls through to the starting value 4, while the other three
                // overwrite it: recharge becomes 1, withdraw 2 and red packet 3.
                int type = 4;
                if ("充值记录".equals(item.name)) {
                    type = 1;
                } else if ("提现记录".equals(item.name)) {
                    type = 2;
                } else if ("红包记录".equals(item.name)) {
                    type = 3;
                }
                Intent intent = new Intent(this, MyConsumeRecordNewActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case "支付密码":
                startActivity(new Intent(this, PaymentCenterActivity.class)); // 支付中心
                break;
            case "银行卡":
                if (coreManager.getSelf().getRealAuth() == 1) {
                    Intent cardIntent = new Intent(WxPayBlanceActivity.this, CardListActivity2.class);
                    // The card list is opened with isRecharge set to true from this screen.
                    cardIntent.putExtra("isRecharge", true);
                    startActivity(cardIntent);
                } else {
                    showRealNameDialog();
                }

                break;
        }
    }

    /**
     * The dialog is given no title, only the confirm text; cancelling just closes it, and
     * confirming starts verification.
     */
    private void showRealNameDialog() {
        SelectionFrame dialog = new SelectionFrame(this);
        dialog.setData(null,
                getString(R.string.sure_real_name), new SelectionFrame.OnSelectionFrameClickListener() {
                    @Override
                    public void confirmClick() { // 确定
                        startRealNameVerify();
                    }

                    @Override
                    public void cancelClick() { // 取消
                    }
                });
        dialog.show();
    }

    /**
     * Runs on the main thread because it touches views through loadBalance; events with any other
     * tag are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onWithdrawSuccess(EventNotifyByTag event) {
        if (TextUtils.equals(event.tag, "Withdraw_Success")) {
            loadBalance();
        }
    }

    /**
     * 开始实名认证
     */
    private void startRealNameVerify() {
        // The progress dialog is closed in both the response and the error path, so a failed token
        // request does not leave it showing.
        LoadingDialogHelper.showProgressDialog(this);
        OkHttpRequest.get()
                .url(coreManager.getConfig().realAuthTokenUrl)
                .params("access_token", getAccessToken())
                .build()
                .execute(new ObjectResultCallback<RPToken>(RPToken.class) {
                    @Override
                    public void onResponse(ObjectResult<RPToken> result) {
                        LoadingDialogHelper.dismissProgressDialog();
                        // Real-name verification starts only after a successful response that
                        // carries a token; a successful response with no data does nothing more.
                        if (Result.checkSuccess(WxPayBlanceActivity.this, result, false)) {
                            if (result.getData() != null) {
                                String verifyToken = result.getData().token;
                                final String bizId = result.getData().bizId;
                                // bizId is captured here so that the later server query can look
                                // up the result of this particular verification session.
                                RPVerify.start(WxPayBlanceActivity.this, verifyToken, new RPEventListener() {
                                    @Override
                                    public void onFinish(RPResult rpResult, String code, String msg) {
                                        // Both pass and fail results are resolved by asking the
                                        // server rather than trusting the SDK's verdict, because
                                        // queryRealAuthResult both fetches the status and stores
                                        // it on the user.
                                        if (rpResult == RPResult.AUDIT_PASS || rpResult == RPResult.AUDIT_FAIL) {
                                            queryRealAuthResult(bizId);
                                        } else if (rpResult == RPResult.AUDIT_NOT) {
                                            String errorMsg;
                                            // Each SDK error code is mapped to a fixed user-facing
                                            // message, with 3204 and 3206 sharing one, and any
                                            // code not listed gets a generic failure text.
                                            switch (code) {
                                                case "3104":
                                                    errorMsg = "认证通过，重复提交！";
                                                    break;
                                                case "3204":
                                                case "3206": // 请认证本人亲自操作
                                                    errorMsg = "请认证本人亲自操作！";
                                                    break;
                                                case "3203":
                                                    errorMsg = "设备不支持刷脸！";
                                                    break;
                                                case "3001":
                                                    errorMsg = "认证token无效或已过期,请重新认证！";
                                                    break;
                                                case "3102": // 实名校验身份证号不存在
                                                    errorMsg = "实名校验身份证号不存在！";
                                                    break;
                                                case "3101":
                                                    errorMsg = "用户姓名身份证实名校验不匹配！";
                                                    break;
                                                default:
                                                    errorMsg = "未知错误，认证失败！";
                                                    break;
                                            }
                                            Snackbar.make(rootView, errorMsg, Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        LoadingDialogHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Failures, unsuccessful results and empty data leave the stored real-name flag unchanged and
     * show nothing.
     */
    private void queryRealAuthResult(String bizId) {
        OkHttpRequest.get()
                .url(coreManager.getConfig().realAuthResultUrl)
                .params("access_token", getAccessToken())
                .params("bizId", bizId)
                .build()
                .execute(new ObjectResultCallback<Integer>(Integer.class) {
                    @Override
                    public void onResponse(ObjectResult<Integer> result) {
                        if (Result.checkSuccess(WxPayBlanceActivity.this, result, false)) {
                            if (result.getData() != null) {
                                // The server's value replaces the cached flag, so a later tap on
                                // recharge, withdraw or bank card is gated on it without reopening
                                // this screen.
                                coreManager.getSelf().setRealAuth(result.getData());
                                String msg;
                                // Only 0 is reported as failure; any other value, including ones
                                // other than 1, produces the success message, although the tap
                                // gates still require exactly 1.
                                if (result.getData() == 0) {
                                    msg = "认证失败，请重试！";
                                } else {
                                    msg = "认证成功！";
                                }
                                Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Holds one grid cell's label and icon resource; the label is both the displayed text and the
     * value the click handler dispatches on.
     */
    private class MenuItem {
        private String name;
        private int iconRes;

        public MenuItem() {
        }

        public MenuItem(String name, int iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    /**
     * Binds each MenuItem to the item_me_item layout, setting its icon and its label text.
     */
    private class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {
        public MenuAdapter(List<MenuItem> data) {
            super(R.layout.item_me_item, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder holder, MenuItem item) {
            // The drawable id is boxed as an Integer so that Glide loads it as an Android resource
            // id and not as a model of some other type.
            Glide.with(getContext())
                    .load(Integer.valueOf(item.iconRes))
                    .into((ImageView) holder.getView(R.id.item_iv));
            holder.setText(R.id.item_tv, item.name);
        }
    }
}
