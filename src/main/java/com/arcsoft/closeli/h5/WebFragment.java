package com.arcsoft.closeli.h5;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.h5.webview.BridgeDefaultHandler;
import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONObject;

/**
 * A bridge page inside a tab. Reads the same arguments as {@link DHWebActivity}: "..url",
 * "..WebViewPostData", "..WebViewThemeData"; "..TopBarPadding" pads the page below the status bar.
 */
public class WebFragment extends Fragment {

    /** The page's bridge; null until the view exists. */
    protected JSCLBridgeWebView jsBridge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        jsBridge = new JSCLBridgeWebView(inflater.getContext());
        jsBridge.getSettings().setDomStorageEnabled(true);
        jsBridge.setDefaultHandler(new BridgeDefaultHandler(jsBridge) {
            @Override
            public boolean handleUrl(String url) {
                return false;
            }

            @Override
            public boolean handleData(JSONObject data, BridgeCallback callback) {
                return false;
            }
        });
        if (isTopBarPadded()) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            jsBridge.setPadding(0, id > 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
        }
        reloadPage();
        return jsBridge;
    }

    /** True when the page is padded below the status bar. */
    public boolean isTopBarPadded() {
        Bundle args = getArguments();
        return args != null && args.getBoolean("..TopBarPadding", false);
    }

    /** Loads the page of the arguments again. */
    public void reloadPage() {
        Bundle args = getArguments();
        if (jsBridge == null || args == null) {
            return;
        }
        String url = args.getString("..url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String postData = args.getString("..WebViewPostData");
        if (!TextUtils.isEmpty(postData) && (url.startsWith("http://") || url.startsWith("https://"))) {
            jsBridge.postUrl(url, postData.getBytes());
        } else {
            jsBridge.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        if (jsBridge != null) {
            jsBridge.destroy();
            jsBridge = null;
        }
        super.onDestroyView();
    }
}
