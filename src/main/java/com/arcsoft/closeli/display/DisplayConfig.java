package com.arcsoft.closeli.display;

/**
 * How player views draw video: keep the picture's aspect ratio (letterboxed on the background
 * colour) or stretch it to the view.
 */
public class DisplayConfig {
    private static final DisplayConfig instance = new DisplayConfig();

    private boolean keepAspect = true;
    private int backgroundColor = 0xFF000000;

    public static DisplayConfig get() {
        return instance;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
