/*
 * Confirm dialog whose opening and closing are animated. onCreate binds the message and buttons
 * and builds the exit animations; onStart plays the entrance on the content view. Every close goes
 * through dismissWithAnimation: the content scales out while the window alpha fades over 120 ms.
 * When the scale-out ends, the content is hidden and the real cancel or dismiss is posted, chosen
 * by mCloseFromCancel. Buttons and animations exist only after onCreate, so the dialog must have
 * been shown before it is closed.
 */
package com.zenrilin.qhny.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.TextView;

import com.zenrilin.qhny.R;

/**
 * Confirm dialog with a message and cancel/confirm buttons, animated like ChooseDateDialog. The
 * listeners decide whether to close it (they call dismissWithAnimation); without a listener a
 * button just closes the dialog.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private Button mConfirmButton, mCancelButton;
    private OnSweetClickListener mConfirmClickListener, mCancelClickListener;
    private View mDialogView;
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;
    private Animation mOverlayOutAnim;
    /**
     * Written by each dismissWithAnimation call and read when the exit animation ends. True picks
     * Dialog.cancel, which also fires the cancel listener; false picks a plain dismiss.
     */
    private boolean mCloseFromCancel;
    private String message;

    /**
     * The boolean is accepted for the callers' signature and not used (every caller passes false).
     */
    public CommonDialog(Context context, String message, boolean unused) {
        super(context, R.style.alert_dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        // The content frame holds the inflated layout, so animating it moves the whole dialog body
        // without animating the window itself.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(message);
        mConfirmButton = (Button) findViewById(R.id.btn_confirm);
        mConfirmButton.setOnClickListener(this);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mCancelButton.setOnClickListener(this);

        // Fades the whole window out while the content scales down.
        mOverlayOutAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the window alpha to 1 - interpolatedTime. For example, at t =
                // 0.5 the window is half transparent, and at t = 1 it is invisible.
                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                wlp.alpha = 1 - interpolatedTime;
                getWindow().setAttributes(wlp);
            }
        };
        mOverlayOutAnim.setDuration(120);

        // The casts rely on modal_in and modal_out having a set as their root element; any other
        // root makes them throw ClassCastException.
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Hiding the content first keeps it from showing again at full size in the frame
                // between the animation's end and the window's removal.
                mDialogView.setVisibility(View.GONE);
                // The close is posted rather than done inside the callback, so the window is
                // removed after the animation framework has finished with this frame.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCloseFromCancel) {
                            // Calling super skips the overridden cancel() below, which would
                            // otherwise start the exit animation again and never close.
                            CommonDialog.super.cancel();
                        } else {
                            CommonDialog.super.dismiss();
                        }
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationStart(Animation animation) {}
        });
    }

    public interface OnSweetClickListener {
        void onClick(CommonDialog dialog);
    }

    /**
     * Returns this so a caller can chain both setters after the constructor.
     */
    public CommonDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public CommonDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons register this listener, so any id other than btn_confirm means the
        // cancel button.
        OnSweetClickListener listener = v.getId() == R.id.btn_confirm ? mConfirmClickListener : mCancelClickListener;
        if (listener != null) {
            // With a listener set, the dialog stays open unless the listener calls
            // dismissWithAnimation itself.
            listener.onClick(CommonDialog.this);
        } else {
            dismissWithAnimation();
        }
    }

    /**
     * Back and outside touches go through the animated exit too.
     */
    @Override
    public void cancel() {
        // Back presses and outside touches reach Dialog.cancel(); routing them here with
        // fromCancel true keeps the animation and still fires the cancel listener at the end.
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation() {
        dismissWithAnimation(false);
    }

    private void dismissWithAnimation(boolean fromCancel) {
        mCloseFromCancel = fromCancel;
        // This animation's applyTransformation changes the window alpha rather than the button's,
        // so the button only serves to run it.
        mConfirmButton.startAnimation(mOverlayOutAnim);
        // The end of this animation triggers the real close, through the listener set in onCreate.
        mDialogView.startAnimation(mModalOutAnim);
    }

    @Override
    protected void onStart() {
        // Runs on each start, so the entrance plays again each time the dialog is shown.
        mDialogView.startAnimation(mModalInAnim);
    }
}
