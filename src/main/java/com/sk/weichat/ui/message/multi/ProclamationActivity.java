/*
 * Lets the user write or edit a group notice, prefilled from the "noticeText" extra, and hands the
 * text back to the caller as the "proclamation" result extra. Publishing rejects empty text and
 * text longer than 600 characters. If a "noticeId" extra was supplied, the result code is 2071 and
 * the id is echoed back; otherwise it is RESULT_OK. The back arrow finishes without setting any
 * result.
 */
package com.sk.weichat.ui.message.multi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;

/**
 * 群公告
 */
public class ProclamationActivity extends BaseActivity {

    private EditText editText;
    private String noticeId;
    private String noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proclamation);
        // Either extra may be absent; a null noticeId selects the RESULT_OK path on publish.
        noticeId = getIntent().getStringExtra("noticeId");
        noticeText = getIntent().getStringExtra("noticeText");
        initEditText();
        setupTitleBar();
    }

    private void setupTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(v -> onBackClicked(v));
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.group_bulletin);
        TextView tvTitleRight = findViewById(R.id.tv_title_right);
        tvTitleRight.setText(R.string.btn_public);
        tvTitleRight.setOnClickListener(v -> onSaveClicked(v));
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * 完成/发布
     */
    private void onSaveClicked(View v) {
        String proclamation = editText.getText().toString();
        // The length check runs only for non-empty text, because empty text is rejected below with
        // its own message. For example, 601 characters shows the 600 limit and keeps the screen
        // open.
        if (!TextUtils.isEmpty(proclamation)) {
            if (proclamation.length() > 600) {
                ToastUtil.showToast(mContext, getString(R.string.input_most_length, 600));
                return;
            }
        }

        if (!TextUtils.isEmpty(proclamation)) {
            Intent intent = new Intent();
            intent.putExtra("proclamation", proclamation);
            // The presence of noticeId alone picks the result code, so the caller can tell an edit
            // of an existing notice from a new one.
            if (!TextUtils.isEmpty(noticeId)) {
                intent.putExtra("noticeId", noticeId);
                setResult(2071, intent);
            } else {
                setResult(RESULT_OK, intent);
            }
            finish();
        } else {
            ToastUtil.showToast(mContext, getString(R.string.notice_cannot_null));
        }
    }

    private void initEditText() {
        editText = findViewById(R.id.et_proclamation);            // 在此处加载已有公告

        // A null or empty noticeText leaves the field blank.
        if (!TextUtils.isEmpty(noticeText)) {
            editText.setText(noticeText);
        }
    }
}
