/*
 * Declares the store-business account and device calls a handler serves: login and logout,
 * forgotten, reset and changed passwords, following and unfollowing a camera, and two device
 * lists. Each call answers through a callback whose type argument is bounded by the matching
 * result class. The verify method comes from ApiContract.
 */
package com.v2.clhttpclient.api.contract.smb;

import android.content.Context;

import com.v2.clhttpclient.api.contract.ApiContract;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.ChangePasswordResult;
import com.v2.clhttpclient.api.model.ForgetPasswordResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBAddFollowResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.model.SMBLoginResult;
import com.v2.clhttpclient.api.model.SMBRequestResult;

/**
 * The two device lists differ in what they take: getDeviceList needs an Android Context with the
 * store id, while getRdDeviceList takes a session id instead and answers with GetDeviceListResult
 * rather than the SMB list type.
 */
public interface SmbApiContract extends ApiContract {
    <T extends SMBLoginResult> void login(String username, String password, ResultCallback<T> callback);

    <T extends SMBRequestResult> void logout(String sessionId, ResultCallback<T> callback);

    <T extends ForgetPasswordResult> void forgetPassword(String userName, ResultCallback<T> callback);

    <T extends SMBRequestResult> void resetPassword(String username, String password, String verifyCode, ResultCallback<T> callback);

    <T extends ChangePasswordResult> void updatePassword(String oldPassword, String newPassword, ResultCallback<T> callback);

    <T extends SMBAddFollowResult> void addFollow(String cameraId, String status, ResultCallback<T> callback);

    <T extends SMBRequestResult> void removeFollow(String cameraId, ResultCallback<T> callback);

    <T extends SMBGetDeviceListResult> void getDeviceList(Context context, String storeId, ResultCallback<T> callback);

    <T extends GetDeviceListResult> void getRdDeviceList(String sessionId, String storeId, ResultCallback<T> callback);
}
