/*
 * Opens the in-app shop by asking AdvertService for this package's bundle info. It then either
 * loads the returned mall URL in the web view or shows an empty placeholder. A loading dialog
 * covers the request and is hidden as soon as the result arrives.
 */
package com.arcsoft.closeli.dhmain2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.utils.TimeUtils;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;

/**
 * Description:我的商城
 */
public class MineShopWebActivity extends DHWebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TimeUtils.showLoadingDialog(this);
        AdvertService.getInstance().queryBundleInfo("com.pixplus.aws", new ResultCallback<GetBundleIdInfoResult>() {
            @Override
            public void onResult(GetBundleIdInfoResult result) {
                TimeUtils.hideLoadingDialog();
                // A null result or a blank mall URL selects the empty layout instead of loading.
                if (result != null && !TextUtils.isEmpty(result.getMallUrl())) {
                    if (getExtras() != null) {
                        // The URL is stored under "..url" only when extras exist; loadUrl runs in
                        // both cases.
                        getExtras().putString("..url", result.getMallUrl());
                    }
                    loadUrl();
                } else {
                    View emptyView = LayoutInflater.from(MineShopWebActivity.this).inflate(R.layout.mine_shop_empty, null, false);
                    setCustomView(emptyView);
                }
            }
        });
    }

}
