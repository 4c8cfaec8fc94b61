/*
 * Draws the speed as a 270 degree gauge. A light grey track starts at 135 degrees; over it lies an
 * arc from the same start whose sweep grows with the speed and whose colour comes from the
 * gradient at the same fraction. The speed is drawn as a whole number in the centre. setProgress
 * clamps the value and asks for a redraw, and every size is worked out from the view's width and
 * height at draw time.
 */
package com.welmeza.fun.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welmeza.fun.utils.LinearGradientUtil;

/**
 * The speed dial: an arc filled to the speed, 0 to 99, in a colour from blue to red, with the
 * speed in its centre.
 */
public class ProgressView extends View {
    private static final float MAX = 99;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final LinearGradientUtil mGradient = new LinearGradientUtil(Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0xE5, 0x39, 0x35));
    private float mProgress;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Clamping turns -5 into 0 and 120 into 99, so the coloured arc never sweeps past the
        // track.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by it so the thick stroke
        // stays inside the view: a 240 px wide view gets a 20 px stroke.
        float stroke = getWidth() / 12f;
        mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 135, 270, false, mPaint);
        // The fraction is speed / 99: at 60 it is about 0.61, which also gives a sweep of 270 × 60
        // / 99, about 164 degrees.
        mPaint.setColor(mGradient.getColor(mProgress / MAX));
        canvas.drawArc(mOval, 135, 270 * mProgress / MAX, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(getHeight() / 4f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The int cast drops the fraction, so 49.9 shows as 49; the baseline is moved down by a
        // twelfth of the height to bring the text near the middle.
        canvas.drawText(String.valueOf((int) mProgress), getWidth() / 2f, getHeight() / 2f + getHeight() / 12f, mPaint);
    }
}
