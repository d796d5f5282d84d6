// Stand-in for com.tomer.fadingtextview.FadingTextView: a TextView that cycles through texts.
package com.tomer.fadingtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the texts given to setTexts in turn: the first at once, then the next every
 * INTERVAL_MS, wrapping round. Cycling stops when the view is detached.
 */
public class FadingTextView extends TextView {
    private static final long INTERVAL_MS = 4000;

    private String[] texts = new String[0];
    private int index;
    private final Runnable showNext = () -> {
        index = (index + 1) % texts.length;
        setText(texts[index]);
        postDelayed(this.showNext, INTERVAL_MS);
    };

    public FadingTextView(Context context) {
        super(context);
    }

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        removeCallbacks(showNext);
        this.texts = texts;
        index = 0;
        if (texts.length > 0) {
            setText(texts[0]);
            postDelayed(showNext, INTERVAL_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(showNext);
        super.onDetachedFromWindow();
    }
}
