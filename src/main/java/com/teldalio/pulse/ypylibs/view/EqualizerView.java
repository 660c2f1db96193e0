/*
 * Animates three white bars. A repeating, reversing ValueAnimator sweeps phase from 0 to 1 and
 * back, and each update redraws the view. onDraw then turns phase into one height fraction per
 * bar.
 */
package com.teldalio.pulse.ypylibs.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars that rise and fall while the radio plays.
 */
public class EqualizerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private float phase;

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setAnimationDuration(int millis) {
        animator.setDuration(millis);
    }

    public boolean isAnimating() {
        return animator.isStarted();
    }

    public void animateBars() {
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stopBars() {
        animator.cancel();
        // Resetting phase makes the bars rest at their phase-0 heights instead of wherever the
        // animation stopped.
        phase = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / 5f;
        // Heights are fractions of the view height. At phase 0 they are 0.3, 1, 1; at 0.5 they are
        // 0.65, 0.65, 0.5; at 1 they are 1, 0.3, 1. The first and second bars move against each
        // other.
        float[] levels = {0.3f + 0.7f * phase, 1f - 0.7f * phase, 0.5f + 0.5f * Math.abs(1f - 2f * phase)};
        for (int i = 0; i < levels.length; i++) {
            // The bars sit in slots 0, 2 and 4 of five equal slots, which leaves one empty slot
            // between neighbours.
            float left = barWidth * (2 * i);
            canvas.drawRect(left, getHeight() * (1f - levels[i]), left + barWidth, getHeight(), paint);
        }
    }
}
