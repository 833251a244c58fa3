package com.arcsoft.closeli.h5.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.cljsbridge.BridgeWebViewClient;

/**
 * The app's bridge WebView: knows the local error page and whether a page has finished loading.
 */
public class JSCLBridgeWebView extends BridgeWebView {

    public static final String ERROR_PAGE_URL = "file:///android_asset/error/error.html";

    private boolean pageLoaded;

    public JSCLBridgeWebView(Context context) {
        super(context);
        useLoadTracking();
    }

    public JSCLBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        useLoadTracking();
    }

    private void useLoadTracking() {
        setWebViewClient(new BridgeWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoaded = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
            }
        });
    }

    /** Sends a message to the page. */
    public void callJs(String message) {
        send(message);
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }
}
