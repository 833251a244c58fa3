package com.arcsoft.closeli.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.BridgeHandler;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.privarex.cljsbridge.util.JsonBridgeUtil;

import org.json.JSONObject;

/**
 * Sorts the messages of a bridge page: "message" actions carry data for
 * {@link #handleData(JSONObject, BridgeCallback)}, page actions carry a url for
 * {@link #handleUrl(String)}. What the subclass does not take gets the plain page behaviour:
 * pushPage/newPage navigate in the WebView, closePage closes the screen.
 */
public abstract class BridgeDefaultHandler extends BridgeHandler {

    protected final JSCLBridgeWebView webView;

    public BridgeDefaultHandler(JSCLBridgeWebView webView) {
        this.webView = webView;
    }

    /** True when the url was taken. */
    public abstract boolean handleUrl(String url);

    /** True when the data was taken. */
    public abstract boolean handleData(JSONObject data, BridgeCallback callback);

    @Override
    public void handle(String message, BridgeCallback callback) {
        BridgeMessage msg = JsonBridgeUtil.parse(message);
        if (msg == null) {
            return;
        }
        String action = msg.getAction();
        if ("message".equalsIgnoreCase(action)) {
            JSONObject params = msg.getParams();
            if (params != null) {
                handleData(params, callback);
            }
            return;
        }
        String url = msg.getUrl();
        if (!TextUtils.isEmpty(url) && handleUrl(url)) {
            return;
        }
        if ("pushPage".equalsIgnoreCase(action) || "newPage".equalsIgnoreCase(action)) {
            if ("newPage".equalsIgnoreCase(action)) {
                webView.clearHistory();
            }
            if ("post".equalsIgnoreCase(msg.getMethod())) {
                webView.postUrl(url, msg.getData().getBytes());
            } else if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        } else if ("returnPage".equalsIgnoreCase(action)) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if ("closePage".equalsIgnoreCase(action)) {
            Context context = webView.getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
