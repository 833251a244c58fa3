package com.arcsoft.closeli.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link inside text that hands taps to a click listener; it keeps the text colour set by other
 * spans and underlines it.
 */
public class ClickableTextSpan extends ClickableSpan {
    private final View.OnClickListener listener;

    public ClickableTextSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
    }
}
