package com.sk.weichat.ui;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.fragment.MeFragment;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * The main screen, holding the "me" page.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The null check on savedInstanceState keeps a recreated screen from adding a second
        // MeFragment on top of the one the fragment manager restores. isLogin is checked again
        // because BaseActivity's gate finishes the screen but lets onCreate continue.
        if (savedInstanceState == null && coreManager.isLogin()) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, new MeFragment()).commit();
        }
    }
}
