/*
 * A view that splits its height into 27 equal cells, one per letter, and maps the y position of a
 * touch onto them. chosen holds the letter under the finger, or -1. onDraw paints the chosen
 * letter blue, letters marked in existMap dark grey and the rest light grey. The listener and hint
 * view are optional, and they are called only when the touched letter changes.
 */
package com.sk.weichat.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Vertical A–Z and # bar. Touching a letter reports it and shows it in the hint text view;
 * letters with no entries are drawn grey.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A missing key counts as absent. The map passed in is kept, not copied, so later changes show
     * on the next redraw.
     */
    private Map<String, Boolean> existMap = new HashMap<>();
    private LetterChangeListener listener;
    private TextView textView;
    /**
     * -1 means no letter is pressed.
     */
    private int chosen = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp is turned into pixels with scaledDensity, so the letters follow the user's font
        // scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnTouchingLetterChangedListener(LetterChangeListener listener) {
        this.listener = listener;
    }

    public void setExistMap(Map<String, Boolean> existMap) {
        this.existMap = existMap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 540 px bar gives 20 px cells, so letter i has its baseline at 20 * i + 16,
        // near the bottom of its cell.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean exists = Boolean.TRUE.equals(existMap.get(LETTERS[i]));
            paint.setColor(i == chosen ? Color.BLUE : exists ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y 300 on a 540 px bar gives 300 / 540 * 27 = 15, the letter P. A drag past
        // either end gives an index outside 0 to 26, and that index is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Lifting or cancelling the touch clears the choice and hides the hint, whatever the index
        // is.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textView != null) {
                textView.setVisibility(INVISIBLE);
            }
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            // The listener is called only when the index changes, so a finger resting in one cell
            // does not fire it again.
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (textView != null) {
                textView.setText(LETTERS[index]);
                textView.setVisibility(VISIBLE);
            }
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

    public interface LetterChangeListener {
        void onTouchingLetterChanged(String letter);
    }
}
