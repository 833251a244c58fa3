/*
 * Builds its whole layout in code: setup, called once by DialogBuilder.create, stacks an optional
 * bold title, a scrolling message, an optional custom view and a right-aligned button bar in a
 * white vertical panel, then sizes the window. Each button's click handler reads the closable flag
 * when the click happens, so DialogBuilder.setDialogClosable can change it even after the dialog
 * is shown. The platform title area is turned off, and the title is a TextView inside the content
 * instead.
 */
package com.arcsoft.closeli.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The app's message dialog: a title, a message or a custom view, and up to three buttons
 * (negative, neutral, positive). A button click calls its listener and then closes the dialog,
 * unless the dialog was made non-closable (DialogBuilder.setDialogClosable), in which case the
 * listener decides.
 */
public class CommonDialog extends Dialog {
    /**
     * Read on every button click; true by default, so a click ends with dismiss() unless a caller
     * turns it off.
     */
    private boolean closable = true;
    /**
     * Kept as a field because addButton adds to it; setup must create it before the three
     * addButton calls.
     */
    private LinearLayout buttonBar;

    public CommonDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, which setup calls later; this
        // removes the platform title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public boolean isClosable() {
        return closable;
    }

    /** Lays out the dialog from the builder's parts. */
    void setup(CharSequence title, CharSequence message, View view,
               CharSequence positive, OnClickListener positiveListener,
               CharSequence negative, OnClickListener negativeListener,
               CharSequence neutral, OnClickListener neutralListener) {
        Context context = getContext();
        // Padding in pixels from dp; on a screen of density 2.625, 20 dp is 53 px.
        int pad = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, dp(context, 8));

        // Null and empty titles both leave out the title row.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.rgb(0x21, 0x21, 0x21));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(0, 0, 0, dp(context, 12));
            root.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            ScrollView scroll = new ScrollView(context);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.rgb(0x42, 0x42, 0x42));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            scroll.addView(messageView);
            // Zero height with weight 1 gives the message the room left by the other rows, so a
            // long message scrolls inside it instead of pushing the buttons out of the window.
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (view != null) {
            // A view that already has a parent cannot be added again, so it is detached first;
            // this lets the same view be passed to a builder more than once.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Added in this order and pushed to the end, the buttons read negative, neutral, positive
        // from left to right; a button with empty text is skipped.
        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END);
        buttonBar.setPadding(0, dp(context, 12), 0, 0);
        addButton(negative, negativeListener, DialogInterface.BUTTON_NEGATIVE, Color.rgb(0x75, 0x75, 0x75));
        addButton(neutral, neutralListener, DialogInterface.BUTTON_NEUTRAL, Color.rgb(0x75, 0x75, 0x75));
        addButton(positive, positiveListener, DialogInterface.BUTTON_POSITIVE, Color.rgb(0x1E, 0x88, 0xE5));
        // With no button text at all the bar is left out, so no empty padded row appears under the
        // content.
        if (buttonBar.getChildCount() > 0) {
            root.addView(buttonBar);
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The width is five sixths of the screen width, for example 900 px on a 1080 px
            // screen; the height follows the content.
            window.setLayout(context.getResources().getDisplayMetrics().widthPixels * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addButton(CharSequence text, final OnClickListener listener, final int which, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
                // Dismisses only when closable; with a listener it also checks isShowing, so a
                // listener that already dismissed the dialog causes no second dismiss.
                if (closable && (listener == null || isShowing())) {
                    dismiss();
                }
            }
        });
        buttonBar.addView(button);
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
