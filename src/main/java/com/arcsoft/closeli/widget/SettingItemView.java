/*
 * Builds a settings row in code: a weighted text column, a right-hand value and a switch. The
 * style decides whether subtitle text lives under the title or in the right-hand view, so setStyle
 * moves it and setSubtitleText writes to whichever view is active. Each text or listener change
 * ends in refresh, which sets visibility. Switch events reach the replaceable switchListener
 * through one forwarding listener.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pixplus.aws.R;

/**
 * One row of a settings page: a title, a subtitle (under the title, or on the right with style 1),
 * a value on the right and an optional switch (style 2, or once a switch listener is set).
 * XML attributes: sivTitle, sivSubtitle, sivStyle.
 */
public class SettingItemView extends LinearLayout {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_VALUE_RIGHT = 1;
    public static final int STYLE_SWITCH = 2;

    private final LinearLayout textColumn;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView rightView;
    private final Switch switchView;
    /**
     * Starts at STYLE_NORMAL, so the constructor's XML subtitle lands in subtitleView before
     * setStyle moves it.
     */
    private int style = STYLE_NORMAL;
    private CompoundButton.OnCheckedChangeListener switchListener;

    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels: half of it is the vertical padding, and three times it is the 48dp
        // minimum height.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setMinimumHeight(pad * 3);
        // Keeps a background set by the XML attributes; only rows without one turn white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        titleView = newText(context, 16, Color.rgb(0x21, 0x21, 0x21));
        subtitleView = newText(context, 13, Color.rgb(0x75, 0x75, 0x75));
        textColumn.addView(titleView);
        textColumn.addView(subtitleView);
        // Zero width with weight 1 gives the column all spare space, pushing the value and the
        // switch to the right.
        addView(textColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        rightView = newText(context, 14, Color.rgb(0x75, 0x75, 0x75));
        addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switchView = new Switch(context);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switchListener != null) {
                    switchListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        int initialStyle = STYLE_NORMAL;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
            setTitleText(a.getString(R.styleable.SettingItemView_sivTitle));
            setSubtitleText(a.getString(R.styleable.SettingItemView_sivSubtitle));
            initialStyle = a.getInt(R.styleable.SettingItemView_sivStyle, STYLE_NORMAL);
            a.recycle();
        }
        // Runs after the attributes are read, so sivStyle 1 moves the XML subtitle into rightView.
        setStyle(initialStyle);
    }

    private static TextView newText(Context context, int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setSingleLine(true);
        return view;
    }

    /** 0: title with the subtitle below; 1: the subtitle shown as the value on the right; 2: switch row. */
    public void setStyle(int style) {
        // Takes the subtitle from the old style's view before switching. Leaving style 1 clears
        // rightView, and entering it clears subtitleView. Example: with style 1 showing "On" on
        // the right, setStyle(0) moves "On" under the title.
        CharSequence subtitle = this.style == STYLE_VALUE_RIGHT ? rightView.getText() : subtitleView.getText();
        if (this.style == STYLE_VALUE_RIGHT && style != STYLE_VALUE_RIGHT) {
            rightView.setText("");
        }
        this.style = style;
        if (style == STYLE_VALUE_RIGHT) {
            subtitleView.setText("");
            rightView.setText(subtitle);
        } else {
            subtitleView.setText(subtitle);
        }
        refresh();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        refresh();
    }

    /**
     * Nothing calls refresh here, and refresh never touches the title, so this setting sticks.
     */
    public void setTitleVisiable(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSubtitleText(String text) {
        if (style == STYLE_VALUE_RIGHT) {
            rightView.setText(text);
        } else {
            subtitleView.setText(text);
        }
        refresh();
    }

    /**
     * Writes rightView in any style; a later setStyle(1) replaces this text with the subtitle.
     */
    public void setSubtitleTextRight(String text) {
        rightView.setText(text);
        refresh();
    }

    /** A background resource; 0 removes the background. */
    public void setBackground(int resId) {
        if (resId == 0) {
            setBackground((android.graphics.drawable.Drawable) null);
        } else {
            setBackgroundResource(resId);
        }
    }

    public void setSwitchChecked(boolean checked, boolean notify) {
        // setChecked fires the forwarding listener only when the state changes. With notify false,
        // that listener finds switchListener null for this call, and the saved listener is put
        // back afterwards.
        CompoundButton.OnCheckedChangeListener listener = switchListener;
        if (!notify) {
            switchListener = null;
        }
        switchView.setChecked(checked);
        switchListener = listener;
    }

    public void setOnSwitchCheckedChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        this.switchListener = listener;
        // A non-null listener shows the switch in any style; null hides it again outside style 2.
        refresh();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        switchView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    private void refresh() {
        // Empty text hides a view, so an unset subtitle or value takes no space.
        subtitleView.setVisibility(subtitleView.getText().length() > 0 ? VISIBLE : GONE);
        rightView.setVisibility(rightView.getText().length() > 0 ? VISIBLE : GONE);
        switchView.setVisibility(style == STYLE_SWITCH || switchListener != null ? VISIBLE : GONE);
    }

}
