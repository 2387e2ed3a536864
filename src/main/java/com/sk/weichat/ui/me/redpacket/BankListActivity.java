/*
 * Lists the supported banks so the user can pick one. The list is fetched from the bank-list
 * endpoint with the access token on every onResume and on every pull-to-refresh. Each successful
 * response replaces the adapter's data. Tapping a row returns that bank's id and full name with
 * result code 10 and finishes the screen. startForResult launches it with request code 1.
 */
package com.sk.weichat.ui.me.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.adapter.BankAdapter;
import com.sk.weichat.bean.Bank;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.ArrayResultCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BankListActivity extends BaseActivity {
    /**
     * Request code 1 and result code 10 together identify a bank pick in the caller's
     * onActivityResult.
     */
    public static void startForResult(Activity context) {
        Intent intent = new Intent(context, BankListActivity.class);
        context.startActivityForResult(intent, 1);
    }

    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    BankAdapter bankAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);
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
        titleText.setText("支持银行");
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        bankAdapter = new BankAdapter();
        recyclerView.setAdapter(bankAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadBanks();
                // The refresh indicator closes after a fixed 1500 ms delay, whether or not
                // loadBanks has returned by then.
                refreshLayout.finishRefresh(1500);
            }
        });
        bankAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The position indexes the adapter's current list, so the returned bank comes from
                // the last successful load.
                Bank selectedBank = (Bank) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("id", selectedBank.getId());
                intent.putExtra("name", selectedBank.getBankFullName());
                setResult(10, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBanks();
    }

    private void loadBanks() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", getAccessToken());
        OkHttpRequest.builder().url(ApiUrls.getConfig().bankListUrl).params(params).build().execute(new ArrayResultCallback(Bank.class) {
            @Override
            public void onResponse(Object o) {
                handleResult((ArrayResult) o);
            }

            public void handleResult(ArrayResult<Bank> result) {
                // setList replaces the data instead of appending it, so repeated loads from
                // refresh and onResume do not duplicate rows. On failure the previous list stays
                // on screen.
                if (Result.checkSuccess(BankListActivity.this, result)) {
                    bankAdapter.setList(result.getData());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Unlike the card screens, there is no progress dialog to dismiss here; only the
                // message, or the generic network string, is shown.
                String msg = e.getMessage();
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.net_exception);
                }
                ToastUtil.showToast(BankListActivity.this, msg);
            }
        });
    }
}
