/*
 * Keeps the latest startup advert result in a lazily created shared instance and answers lookups
 * by ad type id. setAdvertData replaces the held result, and hasAdvert and getFirstAd search its
 * map, matching type ids without regard to case. bindAdView asks shouldShow whether a view may
 * appear under a display rule. Its once-a-day and once-ever rules are tracked per type id in the
 * "GeneralInfo" preferences. It then shows or hides the view and logs a statistics event for known
 * type ids.
 */
package com.arcsoft.closeli.dhmain2.advert;

import android.text.TextUtils;
import android.view.View;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.stats.StatUtils;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:启动广告管理类
 */
public class AdvertManager {
    private static AdvertManager instance;

    /**
     * Double-checked lazy creation; the lock is taken only while instance is still null.
     */
    public static AdvertManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new AdvertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null until setAdvertData is called, and while it is null every lookup returns false or null.
     */
    private GetBootStrapAdvertResult advertData;

    public void setAdvertData(GetBootStrapAdvertResult advertData) {
        this.advertData = advertData;
    }

    /**
     * typeId must be non-null, since equalsIgnoreCase is called on it. Example: "abc" counts as
     * present when the map has key "ABC", even if that key's list is empty.
     */
    public boolean hasAdvert(String typeId) {
        if (advertData == null) {
            return false;
        }
        if (advertData.getDataList() == null || advertData.getDataList().size() == 0) {
            return false;
        }
        Map<String, List<GetBootStrapAdvertResult.AdsBean>> list = advertData.getDataList();
        Set<String> keySet = list.keySet();
        for (String key : keySet) {
            if (typeId.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    public GetBootStrapAdvertResult.AdsBean getFirstAd(String typeId) {
        if (hasAdvert(typeId)) {
            // The exact key is tried first; the scan below handles keys that differ only in case,
            // such as "ABC" for typeId "abc".
            if (advertData.getDataList().get(typeId) != null && advertData.getDataList().get(typeId).size() > 0) {
                return advertData.getDataList().get(typeId).get(0);
            }
            for (String key : advertData.getDataList().keySet()) {
                List<GetBootStrapAdvertResult.AdsBean> ads = advertData.getDataList().get(key);
                if (typeId.equalsIgnoreCase(key) && ads != null && ads.size() > 0) {
                    return ads.get(0);
                }
            }
        }
        // Also returned when every matching key maps to a null or empty list.
        return null;
    }

    /**
     * 显示/隐藏advertView，显示时上报对应的统计事件
     */
    public void bindAdView(View advertView, String typeId, int rule) {
        // shouldShow writes preferences for rules 2 and 3, so each bindAdView call may record a
        // display date.
        boolean flag = shouldShow(typeId, rule);
        if (flag) {
            String eventId = null;
            // Switching on a String needs a non-null typeId; ids not listed here still show the
            // view but log no event.
            switch (typeId) {
                case "17":
                    eventId = "Ad_Config_Type_LiveIPCPage_MarqueeBuy";
                    break;
                case "18":
                    eventId = "Ad_Config_Type_LiveIPCPage_MarqueeCloud";
                    break;
                case "19":
                    eventId = "Ad_Config_Type_LiveIPCPage_MarqueeSDCard";
                    break;
                case "22":
                    eventId = "Ad_Config_Type_MessageListPage_Banner";
                    break;
                case "23":
                    eventId = "Ad_Config_Type_MessageListPage_Marquee";
                    break;
                case "26":
                    eventId = "Ad_Config_Type_DeviceListPage_Popup";
                    break;
                case "14":
                    eventId = "Ad_Config_Type_DeviceListPage_Banner";
                    break;
                case "15":
                    eventId = "Ad_Config_Type_DeviceListPage_Marquee";
                    break;
            }
            if (eventId != null) {
                StatUtils.onEvent(eventId);
            }
        }
        advertView.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * Rule 1 always shows, rule 2 shows once per day, rule 3 shows only on the first call ever for
     * the type id, and any other rule value shows. Keys join a prefix with the type id, so typeId
     * "22" uses "everyDay22" and "firstLaunch22".
     */
    public boolean shouldShow(String typeId, int rule) {
        boolean flag = true;
        PrefsHelper prefsHelper = PrefsHelper.open(IPCamApplication.getAppContext(), "GeneralInfo");
        String todayKey = "everyDay" + typeId;//某个广告最近一次显示的日期
        String firstLaunchKey = "firstLaunch" + typeId;//某个广告第一次显示的日期
        if (rule == 1) {
            return true;
        } else if (rule == 2) {
            String today = TimeUtils.getTodayDate();
            String lastDay = prefsHelper.getString(todayKey, "");
            // Example: the first call on a day finds an earlier date or none, stores today and
            // returns true; a second call that day finds today stored and returns false.
            if (today.equalsIgnoreCase(lastDay)) {
                return false;
            }
            prefsHelper.putString(todayKey, today).apply();
            return true;
        } else if (rule == 3) {
            String firstLaunch = prefsHelper.getString(firstLaunchKey, "");
            if (TextUtils.isEmpty(firstLaunch)) {
                // The date is recorded on first display, and once it is stored every later call
                // returns false; only its emptiness is checked.
                prefsHelper.putString(firstLaunchKey, TimeUtils.getTodayDate()).apply();
                return true;
            }
            return false;
        }
        return flag;
    }
}
