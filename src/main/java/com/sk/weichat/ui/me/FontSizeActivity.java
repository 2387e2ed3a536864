/*
 * Lets the user choose a text size level and previews it on two text views. On open, the level is
 * read from preferences under "font_size", and the control and both previews are set to match.
 * Each point the control reports updates the level and the preview. The level is written back only
 * when the title bar's finish text is tapped. The back icon closes the screen without saving, so a
 * changed level is dropped.
 */
package com.sk.weichat.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtil;
import com.sk.weichat.view.ControlFontSize;

public class FontSizeActivity extends BaseActivity {
    private TextView previewText1;
    private TextView previewText2;
    private ControlFontSize fontSizeSeekBar;
    /**
     * A level from 0 to 5, not a text size. The preview size in sp is level + 13, so the default
     * level 1 gives 14.
     */
    private int fontSizeLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.tv_title_center)).setText(getString(R.string.font_size));

        TextView finishTv = findViewById(R.id.tv_title_right);
        finishTv.setText(getString(R.string.finish));
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the level (0 to 5) rather than the size in sp, which is the same value
                // initViews reads back and adds 13 to.
                PreferenceUtil.putInt(FontSizeActivity.this, "font_size", fontSizeLevel);
                finish();
            }
        });
    }

    private void initViews() {
        previewText1 = findViewById(R.id.tv1);
        previewText2 = findViewById(R.id.tv2);
        fontSizeSeekBar = findViewById(R.id.control_font);
        
        // The field's initial 1 is the fallback when nothing is stored, so a first visit previews
        // 14 sp.
        fontSizeLevel = PreferenceUtil.getInt(this, "font_size", fontSizeLevel);
        previewText1.setTextSize(fontSizeLevel + 13);
        previewText2.setTextSize(fontSizeLevel + 13);
        // Moves the control to the stored level so the control and the preview agree before any
        // drag.
        fontSizeSeekBar.setCurrentProgress(fontSizeLevel);

        fontSizeSeekBar.setOnPointResultListener(new ControlFontSize.OnPointResultListener() {
            @Override
            public void onPointResult(int point) {
                // Each case sets level = point and size = point + 13, the same formula used at
                // startup. For example, point 4 gives level 4 and 17 sp. A point outside 0 to 5
                // matches no case, so the level and the preview stay as they were.
                switch (point) {
                    case 0:
                        fontSizeLevel = 0;
                        updatePreviewTextSize(13);
                        break;
                    case 1:
                        fontSizeLevel = 1;
                        updatePreviewTextSize(14);
                        break;
                    case 2:
                        fontSizeLevel = 2;
                        updatePreviewTextSize(15);
                        break;
                    case 3:
                        fontSizeLevel = 3;
                        updatePreviewTextSize(16);
                        break;
                    case 4:
                        fontSizeLevel = 4;
                        updatePreviewTextSize(17);
                        break;
                    case 5:
                        fontSizeLevel = 5;
                        updatePreviewTextSize(18);
                        break;
                }
            }
        });
    }

    /**
     * Both previews always get the same size. TextView.setTextSize(float) takes the value in sp.
     */
    private void updatePreviewTextSize(int size) {
        previewText1.setTextSize(size);
        previewText2.setTextSize(size);
    }
}
