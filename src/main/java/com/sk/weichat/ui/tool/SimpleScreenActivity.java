/*
 * Base screen that its subclasses configure only through the constructor: a title resource and
 * whether a login is required. onCreate sets the shared layout, wires the back button and prints
 * the launching intent's extras. When the intent is replaced, the text is rebuilt from the new
 * extras.
 */
package com.sk.weichat.ui.tool;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.TreeSet;

/**
 * Plainest form of a screen that is only opened: a title bar and the extras it was handed, one "key: value" a line.
 */
public abstract class SimpleScreenActivity extends BaseActivity {
    private final int titleId;
    private final boolean loginRequired;

    protected SimpleScreenActivity(int titleId, boolean loginRequired) {
        this.titleId = titleId;
        this.loginRequired = loginRequired;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // noLoginRequired is called before super.onCreate, so it takes effect before
        // BaseActivity's onCreate runs.
        if (!loginRequired) {
            noLoginRequired();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(titleId);
        showExtras(getIntent());
    }

    // A screen reused on top of the stack shows what the new intent hands it.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the new intent, not the one that first started the
        // screen.
        setIntent(intent);
        showExtras(intent);
    }

    private void showExtras(Intent intent) {
        StringBuilder text = new StringBuilder();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A TreeSet sorts the keys, so the lines always come out in the same order.
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_content)).setText(text.toString().trim());
    }
}
