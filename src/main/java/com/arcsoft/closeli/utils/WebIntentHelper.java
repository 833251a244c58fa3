/*
 * Builds Android intents that open web pages in DHWebActivity or FreePurchaseAcivity. Each builder
 * fills a JSONObject with the device id and optional fields, passes the intent and JSON to the
 * inherited putDeviceExtras, and turns the JSON into post data with JsonBridgeUtil. The page URL,
 * post data and device id then go into the intent's "..url", "..WebViewPostData" and ".src"
 * extras. Purchase pages also set "..WebViewNeedPurchase"; advert pages do not.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.arcsoft.closeli.AppConfig2;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.closeli.purchase.FreePurchaseAcivity;
import com.privarex.cljsbridge.util.JsonBridgeUtil;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据情况跳转到相应的web页面
 */
public class WebIntentHelper extends WebActivityIntents {

    public static Intent newDeviceWebIntent(Context ctx, String devid, int entryId, String deviceExtras) {
        return createWebIntent(ctx, devid, 0, entryId, deviceExtras);
    }

    public static Intent newWebIntent(Context ctx, String devid, int entryId) {
        return createWebIntent(ctx, devid, 0, entryId, null);
    }

    /**
     * Passes trial 1, so the trial page URL is used whatever purchase URL is configured.
     */
    public static void startWebActivity(Context context, String devid, int entryId) {
        context.startActivity(createWebIntent(context, devid, 1, entryId, null));
    }

    public static Intent createWebIntent(Context ctx, String devid, int trial, int entryId,
                                         String deviceExtras) {
        // A null or empty configured purchase URL falls back to the default service page.
        String intentUrl = AppConfig2.getInstance().getPurchaseUrl();
        if (TextUtils.isEmpty(intentUrl)) {
            intentUrl = UrlConfig.DEFAULT_SERVICE_URL;
        }

        // trial requests use a dedicated page
        if (1 == trial) {
            intentUrl = UrlConfig.TRIAL_SERVICE_URL;
        }

        JSONObject jo = new JSONObject();
        String postdata = null;
        Intent intent = new Intent(ctx, DHWebActivity.class);

        try {
            jo.put("deviceId", devid);
            jo.put("trial", trial);

            // An entryId of 0 means no entry, so the key is left out of the JSON rather than sent
            // as 0.
            if (0 != entryId) {
                jo.put("entryId", entryId);
            }

            putDeviceExtras(intent, jo, devid, deviceExtras, null);
            postdata = JsonBridgeUtil.toPostData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra(".src", devid);
        intent.putExtra("..url", intentUrl);
        intent.putExtra("..WebViewPostData", postdata);
        // The title is read from resources, so ctx must be able to resolve
        // R.string.common_loading.
        intent.putExtra("..title", ctx.getResources().getString(R.string.common_loading));
        intent.putExtra("..WebViewNeedPurchase", true);
        return intent;
    }

    public static void startFreePurchase(final Context context, final String camid, String trialService) {
        Intent intent = new Intent(context, FreePurchaseAcivity.class);
        JSONObject jo = new JSONObject();
        String postdata = null;

        try {
            jo.put("trailService", trialService);
            jo.put("deviceId", camid);
            putDeviceExtras(intent, jo, camid, null, null);
            postdata = JsonBridgeUtil.toPostData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike createWebIntent, this ignores the configured purchase URL and always uses the
        // fixed free-purchase page.
        String intentUrl = UrlConfig.FREE_PURCHASE_URL;
        intent.putExtra(".src", camid);
        intent.putExtra("..url", intentUrl);
        intent.putExtra("..WebViewPostData", postdata);
        intent.putExtra("..WebViewNeedPurchase", true);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Intent createAdvertIntent(Context ctx, GetBootStrapAdvertResult.AdsBean bean) {
       // An empty device id and status 0 are passed, so no entryId is added to the JSON.
       return createAdvertRedirectIntent(ctx,bean,"",0);
    }

    public static Intent createAdvertRedirectIntent(Context ctx, GetBootStrapAdvertResult.AdsBean bean, String devid, int status) {
        // Returns null when there is no bean or no redirect URL, so callers must check before
        // starting it.
        if (null == bean || TextUtils.isEmpty(bean.getRedirectUrl())) {
            return null;
        }
        String url = bean.getRedirectUrl();
        Intent intent = new Intent(ctx, DHWebActivity.class);
        String postdata = null;
        JSONObject jo = new JSONObject();

        try {
            jo.put("deviceId", devid);
            intent.putExtra(".src", devid);
            if (0 != status) {
                jo.put("entryId", status);
            }
            putDeviceExtras(intent, jo, devid, null, null);
            postdata = JsonBridgeUtil.toPostData(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        intent.putExtra("..url", url);
        intent.putExtra("..WebViewPostData", postdata);
        // The page title is the advert's name, and no purchase flag is set for advert pages.
        intent.putExtra("..title", bean.getName());
        return intent;
    }
}
