/*
 * Each tap on the bound view toggles the field between the password and the plain transformation
 * method.
 */
package com.sk.weichat.helper;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

/**
 * A tap on the eye shows or hides the password; the eye is selected while it shows.
 */
public class PasswordVisibilityHelper {

    public static void bind(EditText passwordEdit, View eye) {
        eye.setOnClickListener(v -> {
            // If the text is currently masked, this tap should show it.
            boolean show = passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
            passwordEdit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            v.setSelected(show);
            // The cursor goes to the end, so typing continues after the last character.
            passwordEdit.setSelection(passwordEdit.length());
        });
    }
}
