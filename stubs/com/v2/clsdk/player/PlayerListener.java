// Stand-in for the vendor player SDK's listener: play states and messages, video size and native events (each caller overrides the ones it uses).
package com.v2.clsdk.player;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;

public interface PlayerListener {
    default void onStateChanged(int state, int code) {
        onPlayStateChanged(state, code);
    }

    default void onPlayStateChanged(int state, int code) {
    }

    default void onMessage(int msg, int arg) {
        onPlayVCodec(msg, arg);
    }

    default void onPlayVCodec(int status, int reason) {
    }

    default void onVideoSizeChanged(PlayerHandle handle, int width, int height) {
        onVideoSizeChanged(new VideoInfo(width, height), width, height);
    }

    default void onVideoSizeChanged(VideoInfo info, int width, int height) {
    }

    default void onPlayerEvent(CMMFMediaPlayer player, String event, String data) {
        onMediaPlayerEvent(player, event, data);
    }

    default void onMediaPlayerEvent(CMMFMediaPlayer player, String event, String data) {
    }
}
