// Stand-in for the vendor player SDK's player type: something a frame can be captured from.
package com.v2.clsdk.player;

import android.graphics.Bitmap;

public interface VideoPlayer {
    Bitmap captureFrame();
}
