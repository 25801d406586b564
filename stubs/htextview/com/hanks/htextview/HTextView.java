/*
 * Stand-in for HTextView 0.1.x (com.hanks.htextview), which no registry here serves: a TextView that
 * fades new text in. EVAPORATE slides it up from below, ANVIL drops it from above.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTextView extends TextView {
    private HTextViewType animateType;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimateType(HTextViewType type) {
        animateType = type;
    }

    public void animateText(CharSequence text) {
        setText(text);
        animate().cancel();
        setAlpha(0f);
        if (animateType == HTextViewType.EVAPORATE) {
            setTranslationY(getTextSize());
        } else if (animateType == HTextViewType.ANVIL) {
            setTranslationY(-getTextSize());
        }
        animate().alpha(1f).translationY(0f).setDuration(400).start();
    }
}
