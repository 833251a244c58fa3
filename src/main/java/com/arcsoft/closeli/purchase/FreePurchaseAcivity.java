/*
 * Shows a transparent web page loaded by POST and reacts to one bridge message from it. onCreate
 * reads the src, url and post data from the intent extras. It posts the data, or data built by
 * JsonBridgeUtil when none is given, to the url. It then installs TrialHandler as the default
 * bridge handler. When the page sends data whose "activity" is "goBuyServiceTrial", in any case,
 * the handler opens a web activity for src and closes this screen.
 */
package com.arcsoft.closeli.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.arcsoft.closeli.h5.webview.BridgeDefaultHandler;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.closeli.utils.WebIntentHelper;
import com.privarex.cljsbridge.BridgeCallback;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.pixplus.aws.R;

import org.json.JSONObject;

public class FreePurchaseAcivity extends Activity {

    /**
     * Keeps the src extra so the follow-up web activity is started for the same source.
     */
    class TrialHandler extends BridgeDefaultHandler {
        final String src;

        TrialHandler(JSCLBridgeWebView webView, String src) {
            super(webView);
            this.src = src;
        }

        @Override
        public boolean handleUrl(String value) {
            // URL messages from the page are never acted on here.
            return false;
        }

        @Override
        public boolean handleData(JSONObject data, BridgeCallback callback) {
            // optString gives an empty string for a missing key, so such data matches nothing and
            // is ignored.
            String activity = data.optString("activity");
            if (activity.equalsIgnoreCase("goBuyServiceTrial")) {
                WebIntentHelper.startWebActivity(FreePurchaseAcivity.this, this.src, 0);
                FreePurchaseAcivity.this.finish();
            }
            // Returns false even after starting the web activity and finishing.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url;
        String src;
        String data;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jsbridge_activity_h5_free_purchase);
        src = getIntent().getStringExtra(".src");
        url = getIntent().getStringExtra("..url");
        data = getIntent().getStringExtra("..WebViewPostData");
        JSCLBridgeWebView webview = (JSCLBridgeWebView) findViewById(R.id.js_webview_bwv_content);
        // A zero color plus zero alpha on the background make the web view fully transparent, so
        // the layout behind it shows through.
        webview.setBackgroundColor(0);
        webview.getBackground().setAlpha(0);
        // A missing or empty extra is replaced by post data built from null, so postUrl always
        // gets a body.
        if (TextUtils.isEmpty(data)) {
            data = JsonBridgeUtil.buildPostData(null);
        }
        // The post body is the string's bytes in the platform default charset.
        webview.postUrl(url, data.getBytes());
        webview.setDefaultHandler(new TrialHandler(webview, src));
    }
}
