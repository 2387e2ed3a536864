/*
 * Number-only text field for a pay password.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Six-digit pay password input; the digits are masked.
 */
public class PasswordInputView extends AppCompatEditText {

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A number class with the password variation gives a numeric keyboard and hides the typed
        // digits.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps the text at six characters, including pasted text. setFilters replaces any filters
        // set in XML.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
    }
}
