package com.privarex.cljsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * WebView with a JSON message bridge. The page calls
 * {@code window.CLJSBridgeNative.postMessage(message, callbackId)}; the message goes to the default
 * {@link BridgeHandler}, whose answer is handed back to
 * {@code window.CLJSBridge._handleResponse(callbackId, data)}. {@link #send(String)} pushes a
 * message to {@code window.CLJSBridge._handleMessage(data)}. The page-side object is injected by
 * {@link BridgeWebViewClient} when a page has finished loading.
 */
public class BridgeWebView extends WebView {

    public static final String NATIVE_NAME = "CLJSBridgeNative";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Sends a message to the page. */
    public void send(String data) {
        evalJs("window.CLJSBridge && window.CLJSBridge._handleMessage(" + JSONObject.quote(data) + ");");
    }

    /** Hands a message from the page to the default handler, on the UI thread. */
    void dispatchMessage(final String message, final String callbackId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (defaultHandler == null) {
                    return;
                }
                defaultHandler.handle(message, new BridgeCallback() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId == null || callbackId.length() == 0) {
                            send(data);
                        } else {
                            evalJs("window.CLJSBridge && window.CLJSBridge._handleResponse("
                                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(data) + ");");
                        }
                    }
                });
            }
        });
    }

    void evalJs(final String script) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            mainHandler.post(run);
        }
    }

    private class NativeSide {
        @JavascriptInterface
        public void postMessage(String message, String callbackId) {
            dispatchMessage(message, callbackId);
        }
    }
}
