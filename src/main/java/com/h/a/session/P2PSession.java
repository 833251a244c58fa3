package com.h.a.session;

/**
 * P2P 会话状态查询接口
 */
public interface P2PSession {
    /**
     * Read-only status apart from setChannel, which changes the channel number.
     */
    String getPeerId();
    void setChannel(int channelId);
    int getChannelNo();
    int getRetryCount();
    int getErrorCode();
    long getBytesReceived();
    boolean isReady();
    String getSrcId();
    int getPriority();
    /** The request's command (sub request) code. */
    int getCommand();
}
