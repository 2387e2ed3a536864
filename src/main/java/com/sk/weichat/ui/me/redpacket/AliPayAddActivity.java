/*
 * Collects an Alipay account number and holder name and returns them to the caller; it makes no
 * server request. A tv_bind click with both fields filled sets result code 2 with number and name
 * extras and finishes. If either field is empty, a toast is shown and the screen stays open.
 */
package com.sk.weichat.ui.me.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;

public class AliPayAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText numberInput;
    private EditText nameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_pay_add);
        setupTitleBar();
        findViews();
    }

    private void findViews() {
        numberInput = findViewById(R.id.et_number);
        nameInput = findViewById(R.id.et_name);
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
        titleText.setText(getString(R.string.add_alipay_pay));
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the view with id tv_bind are handled; clicks on any other view routed
        // here do nothing.
        if (view.getId() == R.id.tv_bind) {
            if (TextUtils.isEmpty(numberInput.getText().toString())) {
                ToastUtil.showToast(this, "账号不能为空！");
            } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                ToastUtil.showToast(this, "姓名不能为空！");
            } else {
                Intent intent = new Intent();
                intent.putExtra("number", numberInput.getText().toString());
                intent.putExtra("name", nameInput.getText().toString());
                // The caller must match result code 2 in onActivityResult before reading the
                // number and name extras.
                setResult(2, intent);
                finish();
            }
        }
    }

}
