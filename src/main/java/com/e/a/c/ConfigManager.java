/*
 * Holds one SDK's app credentials, its priority and its ad position groups, keyed by each group's
 * positionSign. MsdkManager stores these configs by sdkSign and uses priority as the SDK's draw
 * weight. Callers then look up a group here and pick or look up keys in it.
 */
package com.e.a.c;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    public String sdkSign;
    public String appId;
    public String appKey;
    public int priority;
    private Map<String, SplashKeyGroup> posGroups;

    public ConfigManager(String appid, String appkey, int priority, String signId) {
        appId = appid;
        appKey = appkey;
        this.priority = priority;
        sdkSign = signId;
        Log.d("AdsLog", " MDSKey MDSKey mSDKSign:" + sdkSign + ", mAppID:" + appId + ", mPriority:" + priority);

        posGroups = new HashMap<>();

    }

    public void addAdPositionGroup(SplashKeyGroup sh) {

        // A group with the same positionSign replaces the earlier one.
        posGroups.put(sh.positionSign, sh);
    }

    public SplashKeyGroup getAdPositionGroup(String sign) {
        if (posGroups.containsKey(sign)) {
            return posGroups.get(sign);
        }

        Log.d("AdsLog", " MDSKey getAdsPosKey PosSign：" + sign + "未找到");

        // The fallback group is not stored, so anything later added to it is lost. It has no
        // positions, so hasValidAdPosition is false and pickAdPosition returns its placeholder
        // key.
        SplashKeyGroup emptysub = new SplashKeyGroup(sign);
        return emptysub;
    }

    public void logConfig() {

        Log.d("AdsLog", "mSDKSign：43" + sdkSign);
        Log.d("AdsLog", "mAppID：43" + appId);
        Log.d("AdsLog", "mAppKey：43" + appKey);

        for (Map.Entry<String, SplashKeyGroup> entry : posGroups.entrySet()) {
            SplashKeyGroup pga = entry.getValue();
            pga.logAll();
        }
    }

    public boolean isAppIdValid()
    {
        // "0" counts as unset, like null or empty; for example, the placeholder config from
        // MsdkManager.getSdkConfig has app id "" and fails.
        if( appId == null || appId.isEmpty() || appId.equals("0")) {
            return false;
        }
        else
        {
            return true;
        }
    }

}
