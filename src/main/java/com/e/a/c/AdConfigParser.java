/*
 * Turns the config server's JSON reply into per-SDK configurations registered with MsdkManager.
 * parseResponse checks resCode, clears the stored configs, runs parseSdkParam for the "gdt" and
 * "tt" entries under result.data, and folds both outcomes into one AdErrorInfo. parseSdkParam gets
 * its entry through parseParamHolder, reads app_id and priority into a new ConfigManager, and
 * attaches one SplashKeyGroup for each position array that parseAdPosition can read. A missing
 * position array is logged and skipped. A JSON failure in the outer structure becomes code 1100,
 * and success is code 0.
 */
package com.e.a.c;

import android.util.Log;

import com.e.a.AdConstants;
import com.ads.sdk.AdErrorInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {
    // 默认为空
    public static SdkParamHolder defaultParams = new SdkParamHolder(null, false);

    public AdConfigParser() {
    }

    /**
     * Returns the server's own code and resMsg when resCode is non-zero. Otherwise it returns 0 if
     * at least one SDK entry parsed, and 1100 if none did or the JSON is malformed.
     */
    public static AdErrorInfo parseResponse(String response) {

        try {
            JSONObject jObj1 = new JSONObject(response);

            // optInt yields 0 for a missing resCode, so a reply without that field goes down the
            // success path.
            int retCode = jObj1.optInt("resCode");

            if (retCode != 0) {
                String retMsg = jObj1.optString("resMsg");
                return new AdErrorInfo(retCode, retMsg);
            } else {

                // getJSONObject throws when "result" or "data" is missing or not an object, which
                // lands in the catch below and returns 1100.
                JSONObject jObj2 = jObj1.getJSONObject("result");

                String version = jObj2.optString("SDKVerCode");
                Log.d("AdsLog","SDKVerCode: " + version);

                JSONObject jObjd = jObj2.getJSONObject("data");
                // Stored configs are cleared before parsing, so configs from an earlier reply
                // never mix with this one. A reply where both SDKs fail leaves the store empty.
                MsdkManager.clearSdkConfigs();

                AdErrorInfo errCod = parseSdkParam(jObjd, "gdt");
                AdErrorInfo errCot = parseSdkParam(jObjd, "tt");

                boolean allNull;
                if (errCod == null && errCot == null) {
                    allNull = true;
                }else  {
                    allNull = false;
                }

                if (!allNull) {
                    // Fails only if neither SDK returned code 0. Example: errCod code 0 and errCot
                    // code 1100 makes the left side false, so the result is Success. Both at 1100,
                    // or one null and the other 1100, gives the 1100 error.
                    if ((errCod == null || errCod.getCode() != 0) && (errCot == null || errCot.getCode() != 0)) {
                        return new AdErrorInfo(1100, "mos" + "本地 初始化" + " dkjk344 " + " 后台sdk 参数全部解析失败");
                    } else {
                        Log.d("AdsLog","mos" + "本地 初始化" + " " + " dfhr342 " + " 存在一份sdk配置参数 ");
                        return new AdErrorInfo(0, "Success");
                    }
                } else {
                    return new AdErrorInfo(1100, "mos" + "本地 初始化" + " 后台未配置" + " 所有sdk 参数");
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The message carries only the reply length, not its content.
            return new AdErrorInfo(1100, "mos" + "本地 初始化" + " 11 zz " + "解析网络数据json失败 数据长度：" + response.length() );
        }
    }

    /**
     * Returns code 0 after registering a ConfigManager for sdkSign, or 1100 when the holder is
     * disabled. It returns null only when parseParamHolder gives null.
     */
    public static AdErrorInfo parseSdkParam(JSONObject jObjd, String sdkSign) {

        Log.d("AdsLog","mos" + "本地 初始化" + " parseSDKParam 4fkdkd" + " start   sdkSign:" + sdkSign);

        SdkParamHolder sdkParams = parseParamHolder(jObjd, sdkSign);

        if (sdkParams != null) {

            if (sdkParams.enabled) {
                JSONObject jObj = sdkParams.params;
                String appId = jObj.optString("app_id");
                // The decimal priority is scaled by 100 and truncated. Example: 0.5 becomes 50 and
                // 0.257 becomes 25. A missing priority makes optDouble return NaN, and the int
                // cast turns that into 0.
                int priority = (int) (optDoubleValue(jObj, "priority") * 100.0D);
                ConfigManager configManager = new ConfigManager(appId, "", priority, sdkSign);

                // Positions are tried in the order D, E, F, G, I, H. That is the order the groups
                // are added to the ConfigManager, and each position with no usable array is
                // skipped.
                SplashKeyGroup dKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_D, jObj);
                if (dKeyGroup != null) {
                    configManager.addAdPositionGroup(dKeyGroup);
                }

                SplashKeyGroup eKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_E, jObj);
                if (eKeyGroup != null) {
                    configManager.addAdPositionGroup(eKeyGroup);
                }

                SplashKeyGroup fKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_F, jObj);
                if (fKeyGroup != null) {
                    configManager.addAdPositionGroup(fKeyGroup);
                }

                SplashKeyGroup gKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_G, jObj);
                if (gKeyGroup != null) {
                    configManager.addAdPositionGroup(gKeyGroup);
                }

                SplashKeyGroup iKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_I, jObj);
                if (iKeyGroup != null) {
                    configManager.addAdPositionGroup(iKeyGroup);
                }


                SplashKeyGroup hKeyGroup = parseAdPosition(sdkSign, AdConstants.POS_H, jObj);
                if (hKeyGroup != null) {
                    configManager.addAdPositionGroup(hKeyGroup);
                }

                // The config is registered only after all its position groups are attached.
                MsdkManager.addSdkConfig(configManager);

                configManager.logConfig();
                Log.d("AdsLog","mos" + "本地 初始化" + " parseSDKParam 3dfsf3 " + "成功解析   sdkSign:" + sdkSign);

                return new AdErrorInfo(0, "Success" + "  成功解析 sdkSign:" + sdkSign);
            } else {
                return new AdErrorInfo(1100, "mos" + "本地 初始化" + " parseSDKParam 32df343 " + "解析网络数据json失败 sdkSign:" + sdkSign);
            }
        } else {
            Log.d("AdsLog","mos" + "本地 初始化" + " parseSDKParam 后台未配置sdk参数  start   sdkSign:" + sdkSign);
            return null;
        }

    }

    /**
     * Builds one SplashKeyGroup from the JSON array named PosSign. It returns null if the array is
     * missing, empty, or any entry fails, so a single bad entry discards the whole position.
     */
    public static SplashKeyGroup parseAdPosition(String sdkSign, String PosSign, JSONObject jsObj) {
        boolean found = false;

        try {
            JSONArray adArr = jsObj.getJSONArray(PosSign);
            SplashKeyGroup posGroup = new SplashKeyGroup(PosSign);

            for (int i = 0; i < adArr.length(); ++i) {
                JSONObject adObj = adArr.getJSONObject(i);
                String type = adObj.optString("type");
                String key = adObj.optString("unit_id");
                // The priority is read as a string and parsed strictly. A missing value gives ""
                // and "1.5" is not an int, and either one throws NumberFormatException, which
                // drops the position.
                int priority = Integer.parseInt(adObj.optString("priority"));
                int wagePrice = 1;
                // Stays 1 unless this is position E of the price-carrying SDK, which reads "v" and
                // gets 0 if it is absent.
                if (PosSign.equals(AdConstants.POS_E) && sdkSign.equals(AdConstants.SDK_WITH_PRICE)) {
                    wagePrice = optIntValue(adObj, "v");
                }

                int splashTime = 1;
                if (PosSign.equals(AdConstants.POS_I) && sdkSign.equals(AdConstants.SDK_WITH_SPLASH_TIME)) {
                    splashTime = optIntValue(adObj, "d");
                }

                posGroup.addAdPosition(type, key, priority, wagePrice, splashTime);
                found = true;
            }

            // An empty array leaves found false, so the method returns null rather than an empty
            // group.
            if (found) {
                return posGroup;
            }
        } catch (JSONException | NumberFormatException e) {
            Log.d("AdsLog","mos" + "本地" + " 没有配置 未解析到参数 " + " onProcessAdsPosKey PosSign:" + PosSign);
            return null;
        }

        return null;
    }

    /**
     * Wraps the object under sdkSign in an enabled holder. A missing key or non-object value gives
     * a disabled holder with null params instead of an exception.
     */
    public static SdkParamHolder parseParamHolder(JSONObject jObjd, String sdkSign) {
        try {
            JSONObject jObj = jObjd.getJSONObject(sdkSign);
            return new SdkParamHolder(jObj, true);
        } catch (JSONException e) {
            Log.d("AdsLog", " getJSONObject catch " + "未解析到" + " Name:" + sdkSign);
            return new SdkParamHolder(null, false);
        }
    }

    /**
     * optInt already returns 0 for an absent or non-numeric value. The catch keeps any other
     * failure at the same 0.
     */
    public static int optIntValue(JSONObject jsonObject, String strName) {
        try {
            return jsonObject.optInt(strName);
        } catch (Exception e) {
            Log.d("AdsLog", " getOptInt catch " + "未解析到" + " Name:" + strName);
            return 0;
        }
    }

    /**
     * optDouble returns NaN, not 0.0, for an absent or non-numeric value. Only the catch path
     * yields 0.0.
     */
    public static double optDoubleValue(JSONObject jsonObject, String strName) {
        try {
            return jsonObject.optDouble(strName);
        } catch (Exception e) {
            Log.d("AdsLog", " getOptInt catch " + "未解析到" + " Name:" + strName);
            return 0.0D;
        }
    }
}
