/*
 * Drives the splash start-up flow. onCreate starts the stats SDK init, and its success callback
 * leads, through the runtime permission check on API 23 and up, to fetchSplashAd. fetchSplashAd
 * has an empty body here and is overridden by SplashBaseActivity. Init failure ends in
 * goToTargetActivity, which launches the next screen by intent action and closes this one. Denied
 * permissions instead open the app's settings screen and close this one.
 */
package com.e.a.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ads.sdk.AdErrorInfo;
import com.ads.sdk.AdPosition;
import com.ads.sdk.AdStatsReporter;

import java.util.ArrayList;
import java.util.List;

public class BaseSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The splash is requested only from the onSuccess callback, never directly from onCreate.
        initSdk();
    }

    private void initSdk(){

        final AdStatsReporter mos_tool = new AdStatsReporter();
        // 初始化sdk
        Log.d("AdsLog", "MosSplashActivity onCreate MosAdsTool init call");
        mos_tool.init(BaseSplashActivity.this, new AdPosition() {
            @Override
            public void onFail(AdErrorInfo option) {
                Log.d("AdsLog",  "MosAdsTool init onFail code:" + option.getCode() + ", errmsg:" + option.getMessage());
                finishWithInitError(option);
            }

            @Override
            public void onSuccess() {
                Log.d("AdsLog",  "MosAdsTool onSuccess:");
                startAfterInit();
            }
        });

    }

    protected void startAfterInit() {

        // Runtime permissions exist only from API 23; below that, permissions are granted at
        // install time, so the fetch starts at once.
        if (Build.VERSION.SDK_INT >= 23) {
            requestRequiredPermissions();
        } else {
            fetchSplashAd();
        }
    }

    protected void finishWithInitError(AdErrorInfo option)
    {
        // Reports the init failure with inited false, the SDK's error code and message, and both
        // ad flags false.
        goToTargetActivity(false, false, option.getCode(), "MosAdsTool init onFail code:" + option.getMessage(),false, false);
    }

    protected void goToTargetActivity( boolean inited, boolean showed, int err, String emsg, boolean tested, boolean exposured ) {

        Log.d("AdsLog", "MosSplashActivity goTargetActivity ");
        // An implicit intent resolved by action name. setPackage limits it to this app's
        // activities, so the app must declare a matching intent filter for startActivity to
        // succeed.
        Intent intent = new Intent();
        intent.setAction("MosSplashActivityToTarget");
        intent.putExtra("isSDKInitSuccess", inited);
        intent.putExtra("isSplashSuccess", showed);
        // errCode and the last two flags travel as strings, such as "810" or "false", while the
        // first two flags are booleans, so receivers must read each with the matching getter.
        intent.putExtra("errCode",""+err);
        intent.putExtra("errMsg", ""+emsg);
        intent.putExtra("isADClick", ""+tested);
        intent.putExtra("isExposure", ""+exposured);
        intent.setPackage(getPackageName());
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in the target does
        // not return here.
        finish();
    }

    /**
     * 发送获取开屏广告数据的请求
     */
    protected void fetchSplashAd() {

    }

    private void startSplash() {
        fetchSplashAd();
    }

    private void showPermissionDenied() {
        Toast.makeText(
                BaseSplashActivity.this,
                "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                Toast.LENGTH_LONG).show();
        // Opens this app's system details page through a package: URI, then finishes without going
        // to the target activity.
        Intent settingsIntent = new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS");
        settingsIntent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(settingsIntent);
        finish();
    }

    //------------------------------ init permission --------------------------------


    @TargetApi(23)
    private void requestRequiredPermissions() {
        List<String> neededRequestPermissions = new ArrayList<String>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            neededRequestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            neededRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            neededRequestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (neededRequestPermissions.size() == 0) { // 权限都已经有了，那么直接调用SDK
            startSplash();
        } else { // 请求权限方法

            String[] temp = new String[neededRequestPermissions.size()];
            neededRequestPermissions.toArray(temp);
            // Request code 1024 must match the check in onRequestPermissionsResult, where the
            // result arrives later.
            requestPermissions(temp, 1024);
        }
    }

    /**
     * Returns true for an empty array, which Android delivers when the request is interrupted, so
     * that case also proceeds to the splash.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        boolean flag = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /*
     * @param: requestCode 请求码,即调用系统请求权限功时传入的请求码值,用来区分不同的请求,此处为1024
     * @param: permission 权限名称,如:{"android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE"}
     * @param: grantResults 请求结果,对应上面的权限名称的权限描述,如:{PackageManager.PERMISSION_GRANTED ,PackageManager.PERMISSION_DENIED}
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any single denial, leads to the settings screen and finish.
        if (requestCode == 1024 && allPermissionsGranted(grantResults)) {
            startSplash();
        } else {
            showPermissionDenied();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops default handling of these keys, so back does not close the splash
        // while the flow runs.
        if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
