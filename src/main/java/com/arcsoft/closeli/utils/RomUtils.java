/*
 * Detects ROM features by reading system properties through a shell getprop call and by checking
 * the installed version code of one package. Each yes/no answer is cached in a static Boolean for
 * the life of the process. isHuaweiEmui combines that version code with an API level property.
 * isXiaomiMiui only checks that one property is non-empty. Property reads go through
 * getSystemProperty, which runs the command through execCommand and keeps the first line of
 * output.
 */
package com.arcsoft.closeli.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RomUtils {

    /**
     * Null means not yet computed. After the first call the answer stays fixed until the process
     * ends.
     */
    private static Boolean emuiUsable = null;
    private static Boolean miuiUsable = null;

    public static boolean isHuaweiEmui() {
        Logger.info("OSUtil", "isUseFulHaiWei:" + emuiUsable);
        if (emuiUsable != null) {
            Logger.info("OSUtil", "return isUseFulHaiWei:" + emuiUsable);
            return emuiUsable;
        }
        // This property is only logged. It plays no part in the result.
        String emui = getSystemProperty(IPCamApplication.getAppContext(), "ro.build.version.emui");
        int hwid = getHuaweiIdVersionCode();
        String apiLevelStr = getSystemProperty(IPCamApplication.getAppContext(), "ro.build.hw_emui_api_level");
        // The level stays 0 when the property is missing or not a number, and that makes the
        // result false.
        int apiLevel = 0;
        if (!TextUtils.isEmpty(apiLevelStr)) {
            try {
                apiLevel = Integer.parseInt(apiLevelStr);
            } catch (Exception e) {
            }
        }
        // For example, hwid 20401301 with level 14 gives true. The same hwid with level 13 gives
        // false. A missing package gives hwid 0 and so false.
        emuiUsable = (hwid > 20401300 && apiLevel > 9 && apiLevel != 13);

        Logger.info("OSUtil", String.format("emui=[%s], hwid=[%s], apiLevel=[%s], enable=[%s]", emui, hwid, apiLevelStr, emuiUsable));
        return emuiUsable;
    }

    public static boolean isXiaomiMiui() {
        Logger.info("OSUtil", "isUsefulXiaoMi:"+miuiUsable);
        if (miuiUsable != null) {
            Logger.info("OSUtil", "return isUsefulXiaoMi:"+miuiUsable);
            return miuiUsable;
        }
        // Any non-empty value for the property counts as true.
        miuiUsable =  !TextUtils.isEmpty(getSystemProperty(IPCamApplication.getAppContext(), "ro.miui.ui.version.code"));
        Logger.info("OSUtil", "miui:"+miuiUsable);
        return miuiUsable;
    }

    /**
     * 取出一个指定的系统参数
     * @return
     */
    public static String getSystemProperty(Context context, String propName) {
        String line;
        // A null or blank name returns "" without starting a process.
        if (propName == null || propName.trim().equals("")) {
            return "";
        }
        // the property name is handed to the shell as a positional argument, not as script text
        ArrayList<String> processItem = execCommand(context, new String[] { "/system/bin/sh", "-c", "getprop \"$1\"", "sh", propName });
        // Only the first collected line is returned. Since standard output is read first, that
        // line is getprop's output whenever it prints any. An empty list gives "".
        if (processItem != null && processItem.size() > 0) {
            line = processItem.get(0);
        } else {
            return "";
        }
        return line;
    }

    /**
     * 返回Huawei ID的 VersionCode
     * @return
     */
    public static int getHuaweiIdVersionCode() {
        PackageManager packageManager = IPCamApplication.getAppContext().getPackageManager();
        // Stays 0 when the package is not installed, because NameNotFoundException is caught.
        int versionCode = 0 ;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            if(packageInfo != null){
                versionCode = packageInfo.versionCode ;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode ;
    }

    public static ArrayList<String> execCommand(Context context, String[] command) {
        ArrayList<String> commandResult = new ArrayList<String>();
        BufferedReader in = null;
        BufferedReader errorIn = null;
        try {
            Runtime runTime = Runtime.getRuntime();
            // The array is run directly as an argument list. Only the first element is a program,
            // and nothing is parsed by a shell unless the array starts one.
            Process process = runTime.exec(command);

            String line = null;
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // All of standard output is read before standard error, and the method does not wait
            // for the process's exit status.
            while ( (line = in.readLine()) != null) {
                commandResult.add(line);
            }

            // the error output is appended after the standard output
            errorIn = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            while ( (line = errorIn.readLine()) != null) {
                commandResult.add(line);
            }
        } catch (Throwable e) {
            // the lines read so far are returned
        } finally {
            // Both readers are closed in finally whether reading succeeded or not, and a failure
            // to close one is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorIn != null) {
                try {
                    errorIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return commandResult;
    }

}
