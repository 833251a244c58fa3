// Stand-in for React Native's ReactInstanceManager: holds the packages of one React host and its host lifecycle state (no JS engine).
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final String bundleName;
    private final List<Object> nativeModules = new ArrayList<>();
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backHandler;

    public ReactInstanceManager(String bundleName, List<ReactPackage> packages) {
        this.bundleName = bundleName;
        for (ReactPackage p : packages) {
            List<Object> modules = p.createNativeModules();
            if (modules != null) {
                nativeModules.addAll(modules);
            }
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        currentActivity = activity;
        backHandler = handler;
    }

    public void onHostPause(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onHostDestroy(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
            backHandler = null;
        }
    }

    /** With no JS engine to take the back press, the default handler gets it. */
    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }
}
