// Stand-in for the P2P SDK's request message: a JSON request (request, subRequest, params) sent to a camera and tracked by its id.
package com.link.core.model;

import com.h.a.session.P2PSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class P2PRequest implements P2PSession {
    protected final String requestId = UUID.randomUUID().toString();
    protected int request;
    protected int subRequest;
    protected JSONObject params = new JSONObject();
    protected String srcId;
    protected int channelNo;
    protected int timeout = 30000;
    protected int encryptType;
    protected int retryCount;
    protected int errorCode;
    protected long bytesReceived;
    protected boolean ready = true;
    protected int priority;

    public P2PRequest() {
    }

    public P2PRequest(int request, int subRequest) {
        this.request = request;
        this.subRequest = subRequest;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getRequest() {
        return request;
    }

    public int getCommand() {
        return subRequest;
    }

    public int getSubRequest() {
        return subRequest;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setEncryptType(int encryptType) {
        this.encryptType = encryptType;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public void putParam(String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** The envelope every request shares: its id and where it goes. */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("requestid", requestId);
            json.put("srcid", srcId);
            json.put("channel", channelNo);
            json.put("encrypt", encryptType);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public String toJsonString() {
        JSONObject json = toJsonObject();
        try {
            JSONObject content = new JSONObject();
            content.put("request", request);
            content.put("subRequest", subRequest);
            content.put("requestParams", params);
            json.put("msgContent", content);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /** The message body sent to the peer. */
    @Override
    public String getPeerId() {
        return toJsonString();
    }

    @Override
    public void setChannel(int channelId) {
        this.channelNo = channelId;
    }

    @Override
    public int getChannelNo() {
        return channelNo;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public long getBytesReceived() {
        return bytesReceived;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getSrcId() {
        return srcId;
    }

    @Override
    public int getPriority() {
        return priority;
    }
}
