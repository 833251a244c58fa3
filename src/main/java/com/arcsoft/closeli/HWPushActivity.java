/*
 * A screen that forwards the extras of a launching Intent to NotificationUtils.onPushReceived and
 * finishes at once, so it never stays visible. A later Intent sent to a still-running instance is
 * handled the same way.
 */
package com.arcsoft.closeli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.closeli.utils.NotificationUtils;

public class HWPushActivity extends Activity {
    private final String tag = HWPushActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // Called right after handling, so the activity closes in the same onCreate.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理intent跳转
     */
    private void handleIntent(Intent intent) {

        // An Intent with no extras carries no push data, so nothing is forwarded.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // msg通知数据
        NotificationUtils.onPushReceived(bundle);
    }
}
