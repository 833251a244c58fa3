/*
 * Hosts the service web page inside a WebFragment, passing its URL, empty post data, theme and
 * title as arguments. It asks the page, through the JS bridge, to refresh its service data
 * whenever the fragment resumes or becomes visible to the user.
 */
package com.arcsoft.closeli.dhmain2.servicehome;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.h5.WebFragment;
import com.arcsoft.closeli.h5.WebRequest;
import com.arcsoft.closeli.h5.WebTheme;
import com.arcsoft.closeli.utils.UrlConfig;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.pixplus.aws.R;

import org.json.JSONObject;

public class ServiceFragment extends WebFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = new Bundle();

        args.putString("..url", UrlConfig.SERVICE_URL);
        args.putString("..WebViewPostData", JsonBridgeUtil.buildPostData((JSONObject) null));
        args.putString("..WebViewThemeData", WebTheme.getThemeData());
        args.putString("..title", getString(R.string.homepage_service));
        args.putBoolean("..TopBarPadding", true);
        // The bundle is built on every call but applied only the first time, and never after state
        // is saved, when setArguments is no longer allowed.
        if (getArguments() == null && !isStateSaved()) {
            setArguments(args);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean isTopBarPadded() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshServiceData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshServiceData();
    }

    private void refreshServiceData(){
        // Does nothing until the bridge exists. Otherwise it sends a needUpdateService request
        // with code 0.
        if (null != jsBridge) {
            WebRequest req = WebRequest.create("needUpdateService");
            req.put("code", "0");
            jsBridge.callJs(req.build());
        }
    }

    public void scheduleRefreshIfNeeded(boolean isMsgCenterParsed) {
        // Reloads only after the message center is parsed and the page has finished loading. The
        // reload runs one second later on a Handler bound to the calling thread's looper.
        if (isMsgCenterParsed && null != jsBridge && jsBridge.isPageLoaded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadPage();
                }
            }, 1000);
        }
    }
}
