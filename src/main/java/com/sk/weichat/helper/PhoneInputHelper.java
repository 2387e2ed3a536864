/*
 * Switches the account field's keyboard and hint between user name entry and phone entry.
 */
package com.sk.weichat.helper;

import android.text.InputType;
import android.widget.EditText;

import com.sk.weichat.R;

/**
 * The account field takes a user name when the server logs in by name, else a phone number.
 */
public class PhoneInputHelper {

    public static void setup(EditText editText, boolean usernameLogin) {
        // TYPE_CLASS_PHONE brings up the dial pad; TYPE_CLASS_TEXT brings up the full keyboard.
        editText.setInputType(usernameLogin ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_PHONE);
        editText.setHint(usernameLogin ? R.string.hint_username : R.string.hint_phone);
    }
}
