package com.zenrilin.qhny.scan;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.view.View;

/**
 * Helpers of the scan screens.
 */
public class Tools {

    /**
     * Plays a colour animator (res/animator, on the backgroundColor property) on the view.
     */
    public static void loadColorAnimator(Context context, View view, int animatorResId) {
        Animator animator = AnimatorInflater.loadAnimator(context, animatorResId);
        animator.setTarget(view);
        animator.start();
    }
}
