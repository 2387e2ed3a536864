package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;

import com.sk.weichat.R;
import com.sk.weichat.ui.tool.SimpleScreenActivity;

/**
 * Declares the screen_register screen through SimpleScreenActivity with the flag false.
 */
public class RegisterActivity extends SimpleScreenActivity {

    public RegisterActivity() {
        super(R.string.screen_register, false);
    }

    /**
     * Each of the five values goes under an extra key matching its parameter name. Null strings
     * are stored as null extras.
     */
    public static void start(Context context, int areaCode, String phone, String password, String thirdToken, String thirdTokenType) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("areaCode", areaCode);
        intent.putExtra("phone", phone);
        intent.putExtra("password", password);
        intent.putExtra("thirdToken", thirdToken);
        intent.putExtra("thirdTokenType", thirdTokenType);
        context.startActivity(intent);
    }
}
