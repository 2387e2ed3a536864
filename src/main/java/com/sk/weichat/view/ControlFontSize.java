/*
 * A SeekBar limited to six steps that reports each new level to one optional listener.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider with six font levels, 0 to 5; the listener gets the level the user moves to.
 */
public class ControlFontSize extends SeekBar {
    private OnPointResultListener listener;

    public ControlFontSize(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Progress runs from 0 to 5; ProgressBar clamps values outside this range.
        setMax(5);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // fromUser is ignored, so changes made by setCurrentProgress reach the
                    // listener too.
                    listener.onPointResult(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setCurrentProgress(int progress) {
        setProgress(progress);
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    public interface OnPointResultListener {
        void onPointResult(int point);
    }
}
