/*
 * Text view that turns web addresses into tappable links.
 */
package com.sk.weichat.util.link;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose web addresses open on tap.
 */
public class HttpTextView extends AppCompatTextView {

    public HttpTextView(Context context) {
        super(context);
    }

    public HttpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows text with its links made clickable; the text's other spans stay.
    public void setUrlText(CharSequence text) {
        // Copying into a SpannableString keeps the spans already on text and leaves the caller's
        // object untouched.
        SpannableString span = new SpannableString(text);
        // The movement method is set only when a link was found. With no link, any earlier
        // movement method is left in place.
        if (Linkify.addLinks(span, Linkify.WEB_URLS)) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        setText(span);
    }
}
