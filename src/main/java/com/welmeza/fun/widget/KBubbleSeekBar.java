/*
 * Wraps a SeekBar whose integer range, 0 to 500, stands for 0.00 to 5.00; floats are scaled by 100
 * on the way in and out. The bar listens to itself and forwards each change to a single
 * OnProgressChangedListener, both as a whole part and as a float.
 */
package com.welmeza.fun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A slider from 0 to 5 in steps of 0.01. setProgress reports onProgressChanged with fromUser
 * false; a drag reports it with fromUser true, and the release reports getProgressOnActionUp and
 * then getProgressOnFinally.
 */
public class KBubbleSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    private static final int STEPS = 100;
    private OnProgressChangedListener mListener;

    public KBubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A max of 5 × STEPS gives the 0 to 5 range at any resolution; STEPS sets only how fine
        // the steps are.
        setMax(5 * STEPS);
        super.setOnSeekBarChangeListener(this);
    }

    public void setProgress(float progress) {
        // Rounds to the nearest step: 2.504 becomes 250, which reads back as 2.5.
        super.setProgress(Math.round(progress * STEPS));
    }

    private float getProgressFloat() {
        return getProgress() / (float) STEPS;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mListener != null) {
            // progress / STEPS is integer division, so a raw 349 reports 3 as progress and 3.49 as
            // progressFloat.
            mListener.onProgressChanged(this, progress / STEPS, getProgressFloat(), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mListener != null) {
            // On release, both callbacks get the same values, with ActionUp first and fromUser
            // true.
            mListener.getProgressOnActionUp(this, getProgress() / STEPS, getProgressFloat());
            mListener.getProgressOnFinally(this, getProgress() / STEPS, getProgressFloat(), true);
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(KBubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
