// Stand-in for the vendor player SDK's video info: the picture size.
package com.v2.clsdk.player;

public class VideoInfo {
    private final int width;
    private final int height;

    public VideoInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
