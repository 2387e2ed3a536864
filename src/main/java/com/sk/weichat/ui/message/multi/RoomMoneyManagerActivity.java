/*
 * Lets the user switch a room's red-envelope setting between normal (0) and forbidden (1) with two
 * radio buttons. onCreate sets up the title bar, reads roomId, the current type, userId and a list
 * position from the launching intent, then checks the matching radio button. Each later change
 * posts the new type to the server. On a response the screen returns result code 2 with the
 * position and new type and closes; on a network error it only shows a toast and stays open.
 */
package com.sk.weichat.ui.message.multi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sk.weichat.ApiUrls;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.OkHttpRequest;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomMoneyManagerActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private RadioButton normalRadio;
    private RadioButton noRadio;
    private String roomId;
    private int type;
    private String userId;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_room_money_manager);
        initTitleBar();

        // Extras must be read before initRadioGroup, because the initial radio check depends on
        // type.
        readIntentExtras();
        initRadioGroup();
    }

    protected void initRadioGroup() {
        radioGroup = findViewById(R.id.rd_set);
        normalRadio = findViewById(R.id.rd_normal);
        noRadio = findViewById(R.id.rd_no);
        // Any type other than 0 or 1 leaves neither button checked. The check happens before the
        // listener is attached, so showing the current value sends no request.
        switch (type) {
            case 0:
                //正常
                radioGroup.check(R.id.rd_normal);
                break;
            case 1:
                //禁止
                radioGroup.check(R.id.rd_no);
                break;
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rd_no:
                        //禁止
                        setRoomMoneyType(1);
                        break;
                    case R.id.rd_normal:
                        setRoomMoneyType(0);
                        //正常
                        break;
                }
            }
        });
    }

    private void readIntentExtras() {
        roomId = getIntent().getStringExtra("roomId");
        type = getIntent().getIntExtra("type", 0);
        userId = getIntent().getStringExtra("userId");
        // The position is read and returned under the key "postion", so the caller must use that
        // same spelling on both sides.
        position = getIntent().getIntExtra("postion", 0);
        Log.d("roomId", roomId + "type:" + type);
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleTv = findViewById(R.id.tv_title_center);
        titleTv.setText(getString(R.string.group_money));
    }

    /**
     * Sends roomId, the new type as a string and userId. The activity only finishes from
     * onResponse, so the caller gets its result only after the server has answered.
     */
    private void setRoomMoneyType(int redEnvelopesType) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("redEnvelopesType", String.valueOf(redEnvelopesType));
        params.put("userId", userId);
        OkHttpRequest.builder().url(ApiUrls.getConfig().roomRedEnvelopesUrl)
                .params(params).build().execute(new BaseCallback() {
            @Override
            public void onResponse(Object result) {
                handleResponse((String) result);
            }

            public void handleResponse(String result) {
                Intent data = new Intent();
                data.putExtra("postion", position);
                data.putExtra("type", redEnvelopesType);
                setResult(2, data);
                finish();
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetworkError(RoomMoneyManagerActivity.this);
            }
        });
    }
}
