package com.h.a.c;

/**
 * Everything one stream session needs to reach a camera through the relay: whose stream, which
 * kind, and the keys for an encrypted or AP-mode link.
 */
public class StreamRequest {
    public final RelayConfig relayConfig;
    public final String deviceId;
    public final String streamName;
    public final String channelName;
    public final String shareId;
    public final String region;
    public final String srcId;
    public final int type;
    public final String code;
    public final String targetIp;
    public final int fileChannelId;
    public final boolean isReverb;
    public final String url;
    public final String networkType;
    public final boolean suffixFlag;
    public final String iv2;
    public final String challenge;
    public final String psk;
    public final String relaySrcId;
    public final int channelNo;

    public StreamRequest(RelayConfig relayConfig, String deviceId, String streamName, String channelName,
                         String shareId, String region, String srcId, int type, String code, String targetIp,
                         int fileChannelId, boolean isReverb, String url, String networkType, boolean suffixFlag,
                         String iv2, String challenge, String psk, String relaySrcId, int channelNo) {
        this.relayConfig = relayConfig;
        this.deviceId = deviceId;
        this.streamName = streamName;
        this.channelName = channelName;
        this.shareId = shareId;
        this.region = region;
        this.srcId = srcId;
        this.type = type;
        this.code = code;
        this.targetIp = targetIp;
        this.fileChannelId = fileChannelId;
        this.isReverb = isReverb;
        this.url = url;
        this.networkType = networkType;
        this.suffixFlag = suffixFlag;
        this.iv2 = iv2;
        this.challenge = challenge;
        this.psk = psk;
        this.relaySrcId = relaySrcId;
        this.channelNo = channelNo;
    }

    /**
     * Stream kind part of a session key: type 1 is the small (qvga) stream, anything else the main
     * (720p) one; the flag marks a download stream.
     */
    public static String buildSuffix(boolean suffixFlag, int type) {
        String suffix = type == 1 ? "qvga" : "720p";
        return suffixFlag ? suffix + "_download" : suffix;
    }

    /** The id the relay addresses: the relay source id when given, else the source id. */
    public String getTargetId() {
        return relaySrcId != null && !relaySrcId.isEmpty() ? relaySrcId : srcId;
    }
}
