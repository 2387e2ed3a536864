/*
 * Declares the screen_answer screen through SimpleScreenActivity with the flag true.
 */
package com.sk.weichat.ui.me;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

public class AnswerActivity extends SimpleScreenActivity {

    public AnswerActivity() {
        super(R.string.screen_answer, true);
    }

    // assistant: the question as JSON.
    public static void start(Context context, String assistant) {
        Intent intent = new Intent(context, AnswerActivity.class);
        // The string is passed through unchanged under the extra key "assistant".
        intent.putExtra("assistant", assistant);
        context.startActivity(intent);
    }
}
