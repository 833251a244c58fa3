/*
 * Client for the store-management account service, plus one device-list call on the lecam host.
 * Each request method builds a fresh JSONObject, signs it with the inherited sign over the fields
 * added so far, and posts it to the SMB host. login wraps the caller's callback so that a
 * successful result is first written into the AccountInfo from AppContext. The session-bound calls
 * (logout, password update, follow changes, device list) read the session id back from that same
 * AccountInfo, so they depend on an earlier successful login.
 */
package com.v2.clhttpclient.api.impl.smb;

import android.content.Context;

import com.sdk.core.device.ClientConfig;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.BaseApi;
import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.contract.smb.SmbApiContract;
import com.v2.clhttpclient.api.model.AccountInfo;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.common.util.PasswordEncoder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmbApi extends BaseApi implements SmbApiContract {

    public static SmbApiContract create(ApiHost host, RequestParams params) {
        return new SmbApi(host, params);
    }

    private SmbApi(ApiHost host, RequestParams params) {
        this.apiHost = host;
        this.requestParams = params;
    }

    @Override
    public <T extends SMBLoginResult> void login(final String username, final String password, final ResultCallback<T> callback) {
        Logger.info("Smb", String.format("AcmeSmb Login, user=[%s]", username));
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("client_id", requestParams.get("product_key"));
            // The password is sent in PasswordEncoder's encoded form. sig is computed after
            // username, client_id and password are in place, so it covers all three.
            params.put("password", PasswordEncoder.encode(password));
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbLogin: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/user/login", params.toString(), new ResultCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // A null result is forwarded as null without touching AccountInfo.
                if (result == null) {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
                // The result is re-serialized so it can be parsed twice: once as SMBLoginResult
                // for the cache, and once into the callback's own type.
                String json = JsonUtils.toJson(result);
                //save login cache
                SMBLoginResult commonResult = JsonUtils.fromJson(json, SMBLoginResult.class);
                // This runs before the callback is invoked, so a callback that reads AccountInfo
                // already sees the new session. It also runs when callback is null.
                saveLoginInfo(commonResult, username, password, "");
                //按回调的泛型类型重新解析结果
                Class<SMBLoginResult> classType = SMBLoginResult.class;
                // Only the first generic interface of the callback's class is checked. A type
                // argument that is itself parameterized, such as a List type, is not a Class and
                // keeps the default.
                Type[] interfaces = callback != null ? callback.getClass().getGenericInterfaces() : new Type[0];
                if (interfaces.length > 0 && interfaces[0] instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) interfaces[0]).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        classType = (Class<SMBLoginResult>) arg;
                    }
                }
                // The target type comes from the callback's class when it directly implements
                // ResultCallback with a concrete type argument, such as an anonymous
                // new ResultCallback<SMBLoginResult>(){...}. Otherwise, as for a lambda or a null
                // callback, SMBLoginResult is used.
                T value = (T) JsonUtils.fromJson(json, classType);
                if (callback != null) {
                    callback.onResult(value);
                }
            }
        });
    }

    @Override
    public <T extends SMBRequestResult> void logout(String sessionId, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            // The session id comes from AccountInfo, not from the argument; the argument is sent
            // under "username".
            params.put("sessionid", AppContext.getInstance().getAccountInfo().getSessionId());
            params.put("username", sessionId);
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbForgetPassword: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/user/logout", params.toString(), callback);
    }

    @Override
    public <T extends ForgetPasswordResult> void forgetPassword(String userName, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            // Needs no session: only username and client_id are signed and posted, to a noAuth
            // path.
            params.put("username", userName);
            params.put("client_id", requestParams.get("product_key"));
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", String.format("smbForgetPassword: request is %s", params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/noAuth/forgetPWD", params.toString(), callback);
    }

    @Override
    public <T extends SMBRequestResult> void resetPassword(String username, String password, String verifyCode, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("client_id", requestParams.get("product_key"));
            params.put("password", PasswordEncoder.encode(password));
            // verifyCode is sent as given, alongside the encoded new password, and signed together
            // with them.
            params.put("verifyCode", verifyCode);
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbResetPassword: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/noAuth/resetPWD", params.toString(), callback);
    }

    @Override
    public <T extends ChangePasswordResult> void updatePassword(String oldPassword, String newPassword, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("sessionid", AppContext.getInstance().getAccountInfo().getSessionId());
            // Both passwords are encoded; the old one goes under "password" and the new one under
            // "newPassword".
            params.put("newPassword", PasswordEncoder.encode(newPassword));
            params.put("client_id", requestParams.get("product_key"));
            params.put("password", PasswordEncoder.encode(oldPassword));
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbResetPassword: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/user/updatePWD", params.toString(), callback);
    }

    @Override
    public <T extends SMBAddFollowResult> void addFollow(String cameraId, String status, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("sessionid", AppContext.getInstance().getAccountInfo().getSessionId());
            params.put("cameraId", cameraId);
            // The status argument is sent under the "storeId" key. Like removeFollow, this call
            // relies on the session id stored by login.
            params.put("storeId", status);
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbAddFollow: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/star/addStarCamera", params.toString(), callback);
    }

    @Override
    public <T extends SMBRequestResult> void removeFollow(String cameraId, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("sessionid", AppContext.getInstance().getAccountInfo().getSessionId());
            params.put("cameraId", cameraId);
            // Only sessionid and cameraId are signed and posted.
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbRemoveFollow: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/star/deleteStarCamera", params.toString(), callback);
    }

    @Override
    public <T extends SMBGetDeviceListResult> void getDeviceList(Context context, String storeId, ResultCallback<T> callback) {
        // The MAC and session id are read before the try. A failure here is not caught by the
        // JSONException handler, and nothing is posted.
        String phoneMacAddress = ClientConfig.getMacAddress(context);
        String sessionId = AppContext.getInstance().getAccountInfo().getSessionId();
        JSONObject params = new JSONObject();
        // Both path lists are built fresh on each call and sent as JSON arrays in list order. They
        // are put before sig, so the signature covers them.
        JSONArray settingPaths = new JSONArray(Arrays.asList(settingPaths()));
        JSONArray supportPaths = new JSONArray(Arrays.asList(supportPaths()));
        try {
            params.put("sessionid", sessionId);
            params.put("storeId", storeId);
            params.put("deviceMac", phoneMacAddress);
            params.put("settingPaths", settingPaths);
            params.put("supportPaths", supportPaths);
            params.put("sig", sign(params.toString()));
            Logger.debug("Smb", "smbRemoveFollow: request prepared");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getSmbHost(), "/app/v1/store/deviceList", params.toString(), callback);
    }

    @Override
    public <T extends GetDeviceListResult> void getRdDeviceList(String sessionId, String storeId, ResultCallback<T> callback) {
        JSONObject params = new JSONObject();
        JSONArray settingPaths = new JSONArray(Arrays.asList(settingPaths()));
        JSONArray supportPaths = new JSONArray(Arrays.asList(supportPaths()));
        try {
            // This call uses the lecam open-API shape and goes to the lecam host. The sessionId
            // argument goes out as "token", storeId as "deviceId" and product_key as "accessKey".
            // The signature comes from signOpenApi and is stored under "signature" rather than
            // "sig".
            params.put("token", sessionId);
            params.put("deviceId", storeId);
            params.put("settingPaths", settingPaths);
            params.put("supportPaths", supportPaths);
            params.put("accessKey", requestParams.get("product_key"));
            params.put("signature", signOpenApi(params.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(apiHost.getLecamHost(), "/lecam/openapiSig/device/device2rdList", params.toString(), callback);
    }

    /**
     * Returns a new array of twelve profile paths on each call, so callers may change it freely.
     * Four of them (viewTimeline, opticalZoom, light, acoustoOptic) also appear in supportPaths.
     */
    public String[] settingPaths() {
        List<String> list = new ArrayList<>();
        list.add("profile/general/description");//设备描述
        list.add("profile/general/deviceType");//设备类型
        list.add("profile/general/fisheyeInstallPos");//鱼眼镜头模式
        list.add("profile/general/viewTimeline");//设备的视频回放时间范围控制
        list.add("profile/general/model");//摄像机型号
        list.add("profile/general/imageType");//设备是否为鱼眼机型
        list.add("profile/general/opticalZoom");
        list.add("profile/general/mechicalShutter");//镭护器开闭控制
        list.add("profile/general/light");//智能摄像机的补光灯模式
        list.add("profile/general/acoustoOptic");//摄像机声光报警模式
        list.add("profile/general/lightFeature");//制补光灯支持的功能
        list.add("profile/general/acoustoOpticFeature");//声光报警支持的功能
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns a new array of seventeen capability paths on each call, in insertion order.
     */
    public String[] supportPaths() {
        List<String> list = new ArrayList<>();
        list.add("profile/general/sdCard");//是否支持sdcard录像
        list.add("profile/general/webSocket");//是否支持webs连接
        list.add("profile/general/fullDuplexTalk");//是否支持全双工通话
        list.add("profile/general/liveCtrl");//是否支持直播控制
        list.add("profile/general/viewTimeline");//设备的视频回放时间范围控制
        list.add("profile/general/wifiNetWork");
        list.add("profile/general/opticalZoom");
        list.add("profile/general/personStatus");//是否支持人物监测
        list.add("profile/general/personRegion");//监测区域配置
        list.add("profile/general/personSchedules");//人物监测支持的布防时间配置
        list.add("profile/general/p2pthumb");//P2P云封面缩略图
        list.add("profile/general/light");//智能摄像机的补光灯模式
        list.add("profile/general/acoustoOptic");//摄像机声光报警模式
        list.add("profile/general/newp2p");
        list.add("profile/general/ptz");//是否支持PTZ
        list.add("profile/general/mic");//摄像机是否支持麦克风
        list.add("profile/general/speaker");//摄像机是否支持扬声器
        return list.toArray(new String[list.size()]);
    }

    /**
     * Writes into AccountInfo only when the code is 0 and data is present; any other result is
     * only logged. The username fills user name, phone number and account alike, and the stored
     * token comes from the response data. Example: a code-0 response with data id 7 and sessionid
     * "s1" sets userId 7 and sessionId "s1", which logout then sends.
     */
    private void saveLoginInfo(SMBLoginResult loginT, String username, String password, String token) {
        if (loginT == null) {
            return;
        }
        Logger.info("Smb", String.format("loginT account=[%s], result code=[%s], error=[%s]", username,
                loginT.getCode(), loginT.getMsg()));
        if (loginT.getCode() == 0) {
            AccountInfo info = AppContext.getInstance().getAccountInfo();
            if (loginT.getData() != null) {
                info.setUserId(loginT.getData().getId());
                info.setSessionId(loginT.getData().getSessionid());
                info.setUserName(username);
                info.setPhoneNumber(username);
                info.setAccount(username);
                info.setPassword(password);
                info.setToken(loginT.getData().getToken());
            }
        }
    }

    @Override
    public boolean verify(String path, String requestBody) {
        return isValid(path, requestBody);
    }
}
