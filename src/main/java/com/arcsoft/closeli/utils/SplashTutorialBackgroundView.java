package com.arcsoft.closeli.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Background of the tutorial pager: shows the drawable of the page at position and fades into the
 * next page's drawable as degree goes from 0 to 1.
 */
public class SplashTutorialBackgroundView extends View {
    private Drawable[] drawables = new Drawable[0];
    private int position;
    private float degree;

    public SplashTutorialBackgroundView(Context context) {
        super(context);
    }

    public SplashTutorialBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables == null ? new Drawable[0] : drawables;
        invalidate();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** The fraction scrolled from the current page toward the next, 0 to 1. */
    public void setDegree(float degree) {
        this.degree = Math.max(0f, Math.min(1f, degree));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPage(canvas, position, 1f - degree);
        drawPage(canvas, position + 1, degree);
    }

    private void drawPage(Canvas canvas, int index, float alpha) {
        if (index < 0 || index >= drawables.length || drawables[index] == null || alpha <= 0f) {
            return;
        }
        Drawable d = drawables[index].mutate();
        d.setBounds(0, 0, getWidth(), getHeight());
        d.setAlpha(Math.round(alpha * 255));
        d.draw(canvas);
    }
}
