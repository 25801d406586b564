/*
 * Draws a translucent white circle over its children on each click. performClick starts a 200 ms
 * animator that grows the radius from 0 to the half-diagonal, each frame redraws, and dispatchDraw
 * paints the circle after the children. When the animation ends the radius goes back to 0 and the
 * OnRippleCompleteListener, if set, gets onComplete, so work tied to the button can wait until the
 * ripple is done.
 */
package com.zenrilin.qhny.scan.wave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A button layout that answers a click with a ripple: a light circle grows from the centre over
 * the children, and when it has filled the view the listener's onComplete is called.
 */
public class RippleView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ValueAnimator animator;
    private OnRippleCompleteListener onCompletionListener;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // An alpha of 90 out of 255 makes the white about a third opaque.
        paint.setAlpha(90);
        setWillNotDraw(false);
        // Makes the layout take clicks itself, so touches reach performClick without a click
        // listener being set.
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        // Normal click handling, including any OnClickListener, runs on every click, even one that
        // lands during a ripple.
        boolean handled = super.performClick();
        // A click during a running ripple starts no second one, so onComplete comes once per
        // ripple.
        if (animator != null && animator.isRunning()) {
            return handled;
        }
        // Half the diagonal reaches the corners from the centre. A 300 by 400 px view gives
        // hypot(150, 200) = 250.
        float max = (float) Math.hypot(getWidth() / 2f, getHeight() / 2f);
        animator = ValueAnimator.ofFloat(0, max).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the radius first removes the circle before the listener runs.
                radius = 0;
                invalidate();
                if (onCompletionListener != null) {
                    onCompletionListener.onComplete(RippleView.this);
                }
            }
        });
        animator.start();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The circle is drawn after the children so it lies on top of them, and a radius of 0
        // draws nothing.
        super.dispatchDraw(canvas);
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.onCompletionListener = listener;
    }

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }
}
