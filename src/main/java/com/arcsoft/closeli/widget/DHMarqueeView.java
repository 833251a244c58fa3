/*
 * Builds, in code, a horizontal notice bar: a single-line marquee text taking the free width, then
 * a "×" close label. setOnClickListener is rerouted to the text, so the bar's own background does
 * not take taps. The close label has its own listener.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One-line scrolling notice with a close button at its end. Taps on the text go to the view's own
 * click listener; the close button goes to the close listener.
 */
public class DHMarqueeView extends LinearLayout {
    private TextView textView;
    private TextView closeView;

    public DHMarqueeView(Context context) {
        this(context, null);
    }

    public DHMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFF3E0);
        // 8 dp of padding: density 3 gives 24 px on the sides and 12 px top and bottom.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);

        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        textView.setMarqueeRepeatLimit(-1);
        // A TextView marquee scrolls only while the view is selected.
        textView.setSelected(true);
        textView.setTextColor(0xFFE65100);
        // Zero width with weight 1 gives the text whatever space the close label leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeView = new TextView(context);
        closeView.setText("×");
        closeView.setTextColor(Color.DKGRAY);
        closeView.setPadding(pad, 0, 0, 0);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMarqueeText(String text) {
        textView.setText(text);
        // The view is selected again so the new text keeps scrolling.
        textView.setSelected(true);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener goes to the text, not to super, so only taps on the text reach it.
        textView.setOnClickListener(listener);
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
