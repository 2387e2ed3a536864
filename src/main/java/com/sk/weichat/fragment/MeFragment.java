/*
 * Shows the signed-in user's own page: avatar, nickname, account ID, wallet balance, a
 * server-supplied total, a grid of menu shortcuts and links into order lists. Views are built
 * once, on the first lazy load. After that, onResume re-reads profile text from
 * appSession.getSelf() and fires two asynchronous HTTP requests whose callbacks fill balanceTv and
 * totalTv when those views exist. A broadcast receiver, registered in initViews and unregistered
 * in onDestroy, refreshes the profile when the self-data action arrives. Recharge, withdraw and
 * bank-card entries require realAuth == 1; otherwise a dialog leads to startRealNameVerify, which
 * fetches a token, runs RPVerify and reports the outcome through submitRealAuth.
 */
package com.sk.weichat.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.snackbar.Snackbar;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.account.AccessTokenHelper;
import com.sk.weichat.bean.RPToken;
import com.sk.weichat.bean.Total;
import com.sk.weichat.bean.event.MessageEventHongdian;
import com.sk.weichat.bean.redpacket.Balance;
import com.sk.weichat.helper.AvatarLoader;
import com.sk.weichat.helper.LoadingDialogHelper;
import com.sk.weichat.ui.MallWebActivity;
import com.sk.weichat.ui.base.BaseFragment;
import com.sk.weichat.ui.circle.BusinessCircleActivity;
import com.sk.weichat.ui.circle.SendMenuPopup;
import com.sk.weichat.ui.circle.range.NewZanActivity;
import com.sk.weichat.ui.circle.range.SendAudioActivity;
import com.sk.weichat.ui.circle.range.SendFileActivity;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.ui.circle.range.SendVideoActivity;
import com.sk.weichat.ui.contacts.DeviceActivity;
import com.sk.weichat.ui.me.BasicInfoEditActivity;
import com.sk.weichat.ui.me.HelperActivity;
import com.sk.weichat.ui.me.MyCollection;
import com.sk.weichat.ui.me.SettingActivity;
import com.sk.weichat.ui.me.redpacket.CardListActivity2;
import com.sk.weichat.ui.me.redpacket.WithdrawalActivity;
import com.sk.weichat.ui.me.redpacket.WxPayAddActivity;
import com.sk.weichat.ui.me.redpacket.WxPayBlanceActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity;
import com.sk.weichat.util.ClickFilter;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.SelectionFrame;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ObjectResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.jetbrains.annotations.NotNull;

/**
 * Implements View.OnClickListener so that bindClickListeners can pass this for the settings, info
 * row, copy and four order-status views; onClick then dispatches on the view id.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * avatarImg also serves as the marker that initViews has run: onDestroy and refreshUserInfo
     * test it for null before touching the views or the receiver.
     */
    private ImageView avatarImg;
    private TextView nickNameTv;
    private TextView phoneNumberTv;
    private TextView balanceTv;
    private TextView totalTv;

    /**
     * Holds the most recent publish popup created by the tv_publish listener, so menuClickListener
     * can dismiss it before launching a screen. It stays null until the first tap and is replaced
     * on each tap.
     */
    private SendMenuPopup sendMenuPopup;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void onLazyLoad(Bundle savedInstanceState, boolean isFirstLoad) {
        // Because of this check, the receiver registration, menu setup and listener binding happen
        // once per fragment instance. Later lazy loads reuse the existing views.
        if (isFirstLoad) {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The views are created only in initViews on the first lazy load, and onResume can run
        // before that. So refreshUserInfo and the balance and total answers check their views for
        // null instead of assuming they exist.
        refreshUserInfo();


        // Both requests run on every resume, so returning from the recharge or withdraw screens
        // shows fresh values. They complete asynchronously, and their callbacks null-check the
        // view fields.
        loadBalance();
        loadTotal();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initViews registers on the first lazy load, so the two
        // calls stay paired; a fragment destroyed before that load has none.
        if (avatarImg != null) {
            this.getActivity().unregisterReceiver(selfDataReceiver);
        }
    }

    private void initViews() {
        avatarImg = findViewById(R.id.avatar_img);
        nickNameTv = findViewById(R.id.nick_name_tv);
        phoneNumberTv = findViewById(R.id.phone_number_tv);
        // The avatar and nickname are taken from the session at creation time; later changes reach
        // the views only through refreshUserInfo.
        AvatarLoader.getInstance().displayNamedAvatar(appSession.getSelf().getNickName(), appSession.getSelf().getUserId(), avatarImg, false);
        nickNameTv.setText(appSession.getSelf().getNickName());

        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one checked in selfDataReceiver.onReceive. If only one
        // of them changes, the receiver stays registered but never refreshes.
        intentFilter.addAction("com.zhejiu.pinklovesync_self_data_notify");
        this.getActivity().registerReceiver(this.selfDataReceiver, intentFilter);
        // These three helpers all call findViewById on the inflated layout, and bindClickListeners
        // uses avatarImg, which was assigned above, so they must run after the lookups.
        initBalanceViews();
        initMenu();
        bindClickListeners();
    }

    private void initBalanceViews() {
        balanceTv = findViewById(R.id.tv_money_ye);
        totalTv = findViewById(R.id.tv_money_cz_jl);

        // These two views use method references to the real-name-gated handlers instead of this,
        // so their taps do not pass through ClickFilter in onClick.
        findViewById(R.id.tv_money_cz).setOnClickListener(this::onRechargeClick);
        findViewById(R.id.tv_money_tx).setOnClickListener(this::onWithdrawClick);

    }

    private void onRechargeClick(View view) {

        // Only a realAuth of exactly 1 opens the recharge screen; any other value shows the
        // real-name dialog instead.
        if (appSession.getSelf().getRealAuth() == 1) {
            startActivity(new Intent(getContext(), WxPayAddActivity.class));
        } else {

            showRealNameDialog();
        }


    }

    private void onWithdrawClick(View view) {

        if (appSession.getSelf().getRealAuth() == 1) {
            startActivity(new Intent(getContext(), WithdrawalActivity.class));
        } else {
            showRealNameDialog();
        }


    }


    private void initMenu() {
        // Each entry is a title/icon pair. The click handler switches on the title string, so a
        // title here must match a case label exactly, or tapping that cell does nothing.
        List<MenuItem> data = new ArrayList<>();


        data.add(new MenuItem("我的钱包", R.mipmap.icon_my_item_money));

        data.add(new MenuItem("我的动态", R.mipmap.icon_my_item_dt));
        data.add(new MenuItem("我的收藏", R.mipmap.icon_my_item_sc));
        data.add(new MenuItem("我的设备", R.mipmap.icon_my_item_sb));
        data.add(new MenuItem("实名认证", R.mipmap.icon_my_item_sm));
        data.add(new MenuItem("帮助中心", R.mipmap.icon_my_item_help));
        data.add(new MenuItem("银行卡", R.mipmap.icon_my_item_yhk));
        data.add(new MenuItem("二维码", R.mipmap.icon_my_item_er));
        RecyclerView recyclerView = findViewById(R.id.recycler_item);
        // A grid of four columns, so the eight entries fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(new MenuAdapter(data));

//列表项点击事件
//第一个参数 RecyclerView 的适配器
//第二个参数 被点击的那个View
//第三个参数 被点击的position，这里就是对应的数据下标[0，1...]
        ((MenuAdapter) recyclerView.getAdapter()).setOnItemClickListener((adapter, view, position) -> {
            // BaseQuickAdapter.getItem returns the element of the list passed to MenuAdapter at
            // that position, cast back to MenuItem to reach its title.
            MenuItem item = (MenuItem) adapter.getItem(position);

            switch (item.title) {
                case "我的钱包":
                    startActivity(new Intent(requireContext(), WxPayBlanceActivity.class));
                    break;
                case "我的动态":
                    Intent circleIntent = new Intent(getActivity(), BusinessCircleActivity.class);
                    circleIntent.putExtra("circle_type", 1);
                    startActivity(circleIntent);

                    break;
                case "我的收藏":
                    startActivity(new Intent(getActivity(), MyCollection.class));
                    break;
                case "我的设备":
                    // The device list opens only when multi-login is enabled app-wide; otherwise a
                    // toast explains why it is unavailable.
                    if (MyApplication.multiLoginEnabled) {
                        startActivity(new Intent(getContext(), DeviceActivity.class));
                    } else {
                        ToastUtil.showToast(getContext(), R.string.tip_disable_multi_login);
                    }
                    break;
                case "实名认证":

                    // Verification starts only when realAuth is 0; any other value shows the
                    // already-verified toast.
                    if (appSession.getSelf().getRealAuth() == 0) {
                        startRealNameVerify();
                    } else {

                        Toast.makeText(getActivity(), "已认证成功，请勿重复认证！", Toast.LENGTH_SHORT)
                                .show();
                    }


                    break;
                case "帮助中心":
                    startActivity(new Intent(getContext(), HelperActivity.class));
                    break;
                case "银行卡":
                    // Uses the same realAuth == 1 gate as recharge and withdraw. The isRecharge
                    // extra tells CardListActivity2 which mode to open in.
                    if (appSession.getSelf().getRealAuth() == 1) {
                        Intent intent = new Intent(getContext(), CardListActivity2.class);
                        intent.putExtra("isRecharge", true);
                        startActivity(intent);
                    } else {

                        showRealNameDialog();
                    }

                    break;
                case "二维码":
                    Intent intent = new Intent(getContext(), QRcodeActivity.class);
                    intent.putExtra("isgroup", false);
                    // Prefers the account for the QR code. TextUtils.isEmpty treats null and ""
                    // alike, so both fall back to the user ID.
                    if (!TextUtils.isEmpty(appSession.getSelf().getAccount())) {

                        intent.putExtra("userid", appSession.getSelf().getAccount());

                    } else {
                        intent.putExtra("userid", appSession.getSelf().getUserId());
                    }

                    // The userAvatar extra is also given the user ID, the same value onAvatarClick
                    // passes as image_uri.
                    intent.putExtra("userAvatar", appSession.getSelf().getUserId());
                    intent.putExtra("nickName", appSession.getSelf().getNickName());
                    intent.putExtra("sex", appSession.getSelf().getSex());
                    startActivity(intent);
                    break;
            }


        });
    }

    /**
     * Confirm starts startRealNameVerify; cancelClick runs no code.
     */
    private void showRealNameDialog() {
        final SelectionFrame selectionFrame = new SelectionFrame(getContext());
        selectionFrame.setData(null, getString(R.string.sure_real_name), new SelectionFrame.OnSelectionFrameClickListener() {
            @Override
            public void confirmClick() {
                startRealNameVerify();
            }

            @Override
            public void cancelClick() {

            }
        });

        selectionFrame.show();
    }


    /**
     * Binds each MenuItem into item_me_item: Glide loads iconRes into item_iv, and the title goes
     * into item_tv.
     */
    private class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

        public MenuAdapter(List<MenuItem> list) {
            super(R.layout.item_me_item, list);
        }


        //视图绑定
        @Override
        protected void convert(@NotNull BaseViewHolder holder, MenuItem bean) {

            Glide.with(getContext())//使用Glide加载图片
                    .load(bean.iconRes)//图片资源id
                    .into((ImageView) holder.getView(R.id.item_iv));//图片显示的容器
            holder.setText(R.id.item_tv, bean.title);
        }
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the enclosing fragment. The
     * title is both the visible label and the key the grid click switch matches on.
     */
    private class MenuItem {
        private String title;
        private int iconRes;

        public MenuItem() {
        }

        public MenuItem(String title, int iconRes) {
            this.title = title;
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIconRes() {
            return iconRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }
    }

    private BroadcastReceiver selfDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter holds only this one; refreshUserInfo
            // null-checks each view itself.
            if (TextUtils.equals(intent.getAction(), "com.zhejiu.pinklovesync_self_data_notify")) {
                refreshUserInfo();
            }

        }
    };

    /**
     * 动态发布菜单的点击事件
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses the popup first, so it does not stay over the fragment while the new
            // screen opens.
            if (sendMenuPopup != null) {
                sendMenuPopup.dismiss();
            }
            // One Intent is shared by the four send branches, each setting its own target class.
            // The new-comment branch builds its own Intent because it needs the OpenALL extra.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.new_comment:
                    Intent intent2 = new Intent(getActivity(), NewZanActivity.class);
                    intent2.putExtra("OpenALL", true);
                    startActivity(intent2);
                    //去掉小红点
                    EventBus.getDefault().post(new MessageEventHongdian(0));
                    break;
                case R.id.btn_send_picture:
                    intent.setClass(getActivity(), SendShuoshuoActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_file:
                    intent.setClass(getActivity(), SendFileActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_voice:
                    intent.setClass(getActivity(), SendAudioActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_send_video:
                    intent.setClass(getActivity(), SendVideoActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void bindClickListeners() {
        avatarImg.setOnClickListener(this::onAvatarClick);
        findViewById(R.id.info_rl).setOnClickListener(this);
        findViewById(R.id.img_setting).setOnClickListener(this);
        findViewById(R.id.ll_wait_pay).setOnClickListener(this);
        findViewById(R.id.ll_wait_send).setOnClickListener(this);
        findViewById(R.id.ll_wait_recive).setOnClickListener(this);
        findViewById(R.id.ll_wait_evaluate).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        // Each tap creates a new SendMenuPopup and stores it in the field before showing it below
        // the publish view, so menuClickListener always dismisses the popup the user is looking
        // at.
        findViewById(R.id.tv_publish).setOnClickListener(v -> (sendMenuPopup = new SendMenuPopup(getActivity(), menuClickListener)).showAsDropDown(v));
    }

    /**
     * Opens the image preview with the user ID as image_uri rather than a file or URL.
     */
    private void onAvatarClick(View view) {
        Intent intent = new Intent(getActivity(), SingleImagePreviewActivity.class);
        intent.putExtra("image_uri", appSession.getSelf().getUserId());
        startActivity(intent);

    }

    @Override
    public void onClick(View view) {
        // ClickFilter decides whether this view may react right now; rejected taps return before
        // any Intent is built.
        if (!ClickFilter.canClick(view)) {
            return;
        }

        // Built for every click, but only the four order-status branches use it. They pass type 1
        // to 4 to MallWebActivity: pay 1, send 2, receive 3, evaluate 4.
        Intent intent = new Intent(getActivity(), MallWebActivity.class);

        switch (view.getId()) {
            case R.id.img_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.info_rl:
                // Request code 1 is the value onActivityResult tests before refreshing the
                // profile.
                startActivityForResult(new Intent(getActivity(), BasicInfoEditActivity.class), 1);
                break;
            case R.id.tv_copy:
                // Copies the account, the same value refreshUserInfo shows after the ID: prefix.
                ClipboardManager clipboard = (ClipboardManager)
                        getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                //创建剪贴板内容
                ClipData clip = ClipData.newPlainText("Label", appSession.getSelf().getAccount());
                // 将剪贴内容放入到系统剪贴板里。
                clipboard.setPrimaryClip(clip);
                ToastUtil.showToast(getActivity(), "复制成功");
                break;

            case R.id.ll_wait_pay:
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.ll_wait_send:
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.ll_wait_recive:
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.ll_wait_evaluate:
                intent.putExtra("type", 4);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The test uses OR, so any result for request code 1 refreshes, and so does RESULT_OK from
        // any request. For example, requestCode 1 with RESULT_CANCELED still calls
        // refreshUserInfo.
        if (requestCode == 1 || resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }
    }

    private void loadTotal() {
        // Errors are ignored silently. On success the total is turned into text by string
        // concatenation, with no number formatting. Nothing changes if the data is null or the
        // view is missing.
        OkHttpRequest.get().url(appSession.getConfig().totalUrl).build()
                .execute(new ObjectResultCallback<Total>(Total.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(ObjectResult<Total> result) {
                        if (result.getData() != null && totalTv != null) totalTv.setText(result.getData().getTotal() + "");
                    }
                });
    }

    /**
     * Reads straight from appSession.getSelf(). onResume and the broadcast receiver can call this
     * before initViews has run, so each view is null-checked separately. The ID line shows "ID:"
     * followed by the account, e.g. an account of abc gives ID:abc.
     */
    private void refreshUserInfo() {
        if (avatarImg != null) {
            AvatarLoader.getInstance().updateAvatar(appSession.getSelf().getUserId(), avatarImg, true);
        }
        if (nickNameTv != null) {
            nickNameTv.setText(appSession.getSelf().getNickName());
        }
        if (phoneNumberTv != null) {

            phoneNumberTv.setText("ID:" + appSession.getSelf().getAccount());


        }
    }

    /**
     * Asks the server for the current realAuth value, stores it in the session and shows a
     * Snackbar: 0 gives the failure text, any other value the success text. Errors are ignored.
     */
    private void loadRealAuthStatus() {
        OkHttpRequest.get().url(appSession.getConfig().realAuthStateUrl).params("access_token", AccessTokenHelper.getInstance(getActivity()).getAccessToken())
                .build().execute(new ObjectResultCallback<Integer>(Integer.class) {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.checkSuccess(getActivity(), result, false)) {
                    appSession.getSelf().setRealAuth(result.getData());
                    Snackbar.make(rootView, result.getData() == 0 ? "认证失败，请重试！" : "认证成功！"
                            , Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends the bizId from the token step to the result URL. The server's answer is written to the
     * session, so later realAuth == 1 gates reflect it without a reload. 0 shows the failure
     * Snackbar; any other value shows the success one.
     */
    private void submitRealAuth(String bizId) {
        OkHttpRequest.get().url(appSession.getConfig().realAuthResultUrl).params("access_token", AccessTokenHelper.getInstance(getActivity()).getAccessToken())
                .params("bizId", bizId).build().execute(new ObjectResultCallback<Integer>(Integer.class) {
            @Override
            public void onError(Call call, Exception e) {
                // Only this request reports network failures to the user; loadTotal and
                // loadRealAuthStatus ignore them.
                ToastUtil.showNetworkError(getContext());
            }

            @Override
            public void onResponse(ObjectResult<Integer> result) {
                if (Result.checkSuccess(getActivity(), result, false) && result.getData() != null) {
                    appSession.getSelf().setRealAuth(result.getData());
                    Snackbar.make(rootView, result.getData() == 0 ? "认证失败，请重试！" : "认证成功！"
                            , Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }

    private void startRealNameVerify() {
        // The progress dialog is dismissed in both callbacks, before any result check, so it
        // closes whether the token request fails or succeeds.
        LoadingDialogHelper.showProgressDialog(getActivity());
        OkHttpRequest.get().url(appSession.getConfig().realAuthTokenUrl).params("access_token", AccessTokenHelper.getInstance(getActivity()).getAccessToken())
                .build().execute(new ObjectResultCallback<RPToken>(RPToken.class) {
            @Override
            public void onError(Call call, Exception e) {
                LoadingDialogHelper.dismissProgressDialog();
            }

            @Override
            public void onResponse(ObjectResult<RPToken> result) {
                LoadingDialogHelper.dismissProgressDialog();
                if (Result.checkSuccess(getActivity(), result, false) && result.getData() != null) {
                    // The token goes to RPVerify.start. bizId is captured as final so that the SDK
                    // listener can send it to the server after the user finishes.
                    String token = result.getData().token;
                    final String bizId = result.getData().bizId;
                    RPVerify.start(getActivity(), token, new RPEventListener() {
                        @Override
                        public void onFinish(RPResult auditResult, String code, String msg) {
                            String errorStr = "";
                            switch (auditResult) {
                                // Pass and fail both submit bizId, so the stored realAuth and the
                                // Snackbar come from the server's answer, not from the SDK's
                                // verdict.
                                case AUDIT_PASS:    //认证通过
                                    submitRealAuth(bizId);
                                    break;
                                case AUDIT_FAIL:    //认证不通过
                                    submitRealAuth(bizId);
                                    break;
                                // In this case nothing is submitted and realAuth stays as it was;
                                // the SDK code is only turned into a message. 3204 and 3206 share
                                // one message, and unlisted codes fall to the default text.
                                case AUDIT_NOT:
                                    switch (code) {
                                        case "3001":
                                            errorStr = "认证token无效或已过期,请重新认证！";
                                            break;
                                        case "3101":
                                            errorStr = "用户姓名身份证实名校验不匹配！";
                                            break;
                                        case "3102":
                                            errorStr = "实名校验身份证号不存在！";
                                            break;
                                        case "3104":
                                            errorStr = "认证通过，重复提交！";
                                            break;
                                        case "3203":
                                            errorStr = "设备不支持刷脸！";
                                            break;
                                        case "3204":
                                        case "3206":
                                            errorStr = "请认证本人亲自操作！";
                                            break;
                                        default:
                                            errorStr = "未知错误，认证失败！";
                                    }
                                    // Shown on the fragment's rootView, like the other real-name
                                    // result messages.
                                    Snackbar.make(rootView, errorStr, Snackbar.LENGTH_LONG)
                                            .show();
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadBalance() {


        // The map is left empty, so this request adds no parameters of its own beyond what
        // OkHttpRequest supplies.
        HashMap<String, String> params = new HashMap<>();

        OkHttpRequest.get().url(appSession.getConfig().balanceUrl).params(params).build()
                .execute(new ObjectResultCallback<Balance>(Balance.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetworkError(getContext());
                    }

                    @Override
                    public void onResponse(ObjectResult<Balance> result) {
                        // Only resultCode 1 with non-null data counts as success; anything else
                        // shows the error toast. The balance is saved to the session even when
                        // balanceTv is still null.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // The 0.00 pattern always prints two decimals, e.g. a balance of 12.5
                            // shows as 12.50 and 7 as 7.00.
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");//格式化小数


                            Balance balance = result.getData();
                            appSession.getSelf().setBalance(balance.getBalance());
                            if (balanceTv != null) {
                                balanceTv.setText(decimalFormat.format(balance.getBalance()));
                            }
                        } else {
                            ToastUtil.showErrorData(getContext());
                        }
                    }
                });
    }


}
