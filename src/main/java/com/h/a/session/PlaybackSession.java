/*
 * Connection-level operations that mostly take a stream flag string: options, disk usage, URLs,
 * keys and peer info, plus buffer writes, frame sending, the playing toggle and reset. The router
 * hands out LogonSessionManager and PlaybackManager as this type.
 */
package com.h.a.session;

import com.arcsoft.fullrelayjni.SDCardInfo;

/**
 * 回放会话
 * 回放的 TCP 连接接口
 */
public interface PlaybackSession extends BaseSession {
    int setStreamOption(String streamFlag, int option);
    int queryDiskUsage(String playFlag, SDCardInfo.SDCardUsage usage);
    int writeBuffer(byte[] data);
    long getPosition();
    String getStreamUrl(String streamFlag);
    void setStreamFlag(String streamFlag, boolean isDownloading);
    void setPlaying(boolean isPlaying);
    boolean sendFrame(long streamReadLen, byte[] frames, int frameLen, boolean isKeyFrame);
    String getPeerInfo(String streamFlag);
    void reset();
    String getStreamKey(String streamFlag);
}
