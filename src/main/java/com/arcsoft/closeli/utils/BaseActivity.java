/*
 * Notifies ApplicationManager that the app went to the background on each pause except one that
 * follows this screen's own finish() or startActivity call, tracked by the finishing flag. Each
 * resume reports a return to the foreground, and both onCreate and onResume reload the cloud
 * account defaults when the email or token is empty. onCreate registers a local receiver that
 * onDestroy unregisters. onDestroy also drops this activity from a platform gesture-boost
 * singleton, if that class exists.
 */
package com.arcsoft.closeli.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.arcsoft.closeli.ApplicationManager;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.tracker.ActivityTracker;

import java.lang.reflect.Field;

/**
 * Base for app screens: reports foreground and background changes to ApplicationManager and every
 * lifecycle step to ActivityTracker.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set by finish(), startActivity and startActivityForResult, read by the next onPause, then
     * cleared in onPause and onResume, so it only covers one pause.
     */
    private boolean finishing = false;
    /**
     * Starts true before any onResume has run, is cleared in onPause and set again in onResume.
     */
    private boolean resumed = true;
    /**
     * Set once in onDestroy and never cleared.
     */
    private boolean destroyed = false;

    @Override
    public void finish() {
        super.finish();
        // The pause that follows a finish is treated as leaving this screen, not as the app going
        // to the background.
        finishing = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty email or token triggers a reload of the defaults through the application
        // context.
        if (TextUtils.isEmpty(CloudAccountManager.email) || TextUtils.isEmpty(CloudAccountManager.getToken())) {
            CloudAccountManager.loadDefaultParams(getApplicationContext());
        }

        IntentFilter intentFilter = new IntentFilter();
        // The receiver only matches this exact action string.
        intentFilter.addAction(".SaveSettingCompleted");
        LocalBroadcastManager.getInstance(this).registerReceiver(saveSettingReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // Pairs with the registration in onCreate, so the receiver is released with the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(saveSettingReceiver);
        clearGestureBoostContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pressing back calls finish(), so finishing is true and no background event is sent.
        // Pressing home leaves it false, so onEnterBackground runs.
        if (!finishing) {
            ApplicationManager.getInstance().onEnterBackground();
        }

        // Reset here so a later pause, after the user returns, is judged on its own.
        finishing = false;
        resumed = false;
        ActivityTracker.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        finishing = false;
        resumed = true;
        // Runs on every resume, including those after a pause that sent no background event.
        ApplicationManager.getInstance().onEnterForeground();

        if (TextUtils.isEmpty(CloudAccountManager.email) || TextUtils.isEmpty(CloudAccountManager.getToken())) {
            CloudAccountManager.loadDefaultParams(getApplicationContext());
        }
        ActivityTracker.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.getInstance().onActivityStopped(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before the new screen pauses this one, so that onPause does not report the app as
        // backgrounded.
        finishing = true;
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        finishing = true;
        super.startActivityForResult(intent, requestCode);
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    // Releases this activity if the GestureBoostManager singleton still holds it as its context
    public void clearGestureBoostContext() {
        Class<?> clazz;
        // Reads the static sGestureBoostManager field, whose get argument is ignored for static
        // fields. It then reads that object's mContext and sets it to null only when it points to
        // this activity.
        try {
            clazz = Class.forName("android.gestureboost.GestureBoostManager");
            Field field = clazz.getDeclaredField("sGestureBoostManager");
            field.setAccessible(true);
            Object object = field.get(clazz);
            Field fieldContext = clazz.getDeclaredField("mContext");
            fieldContext.setAccessible(true);
            Object context = fieldContext.get(object);
            if (context == this)
                fieldContext.set(object, null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected Context getActivityContext() {
        return this;
    }

    /**
     * Receives the local broadcasts registered in onCreate and returns early when the activity is
     * destroyed, not resumed or finishing.
     */
    private BroadcastReceiver saveSettingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isActivityDestroyed()) {
                return;
            }

            if (!isActivityResumed()) {
                return;
            }

            if (isFinishing()) {
                return;
            }
        }
    };
}
