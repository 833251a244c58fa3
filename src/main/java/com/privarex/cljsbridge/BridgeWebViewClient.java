/*
 * Runs the bridge script in each page once it finishes loading, through the view's evalJs, which
 * runs on the UI thread.
 */
package com.privarex.cljsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Injects the page side of the bridge ({@code window.CLJSBridge}) into every loaded page.
 */
public class BridgeWebViewClient extends WebViewClient {

    /**
     * The early return keeps a second injection from replacing the object and its pending
     * callbacks. Callbacks get the ids "cb_1", "cb_2" and so on, and a send without one passes "",
     * so its answer arrives through onMessage.
     */
    static final String BRIDGE_JS = "(function(){if(window.CLJSBridge)return;var seq=0,cbs={};"
            + "window.CLJSBridge={send:function(msg,cb){var id='';if(cb){id='cb_'+(++seq);cbs[id]=cb;}"
            + "window." + BridgeWebView.NATIVE_NAME + ".postMessage(typeof msg==='string'?msg:JSON.stringify(msg),id);},"
            + "onMessage:null,"
            + "_handleResponse:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_handleMessage:function(data){if(window.CLJSBridge.onMessage)window.CLJSBridge.onMessage(data);}};"
            + "document.dispatchEvent(new Event('CLJSBridgeReady'));})();";

    protected final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only a BridgeWebView has evalJs; other views get no bridge.
        if (view instanceof BridgeWebView) {
            ((BridgeWebView) view).evalJs(BRIDGE_JS);
        }
    }
}
