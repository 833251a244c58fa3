/*
 * Shows an incoming call from the launching intent's extras and ends it along one of three paths:
 * answer, decline, or a timeout runnable posted on the main looper. Answering builds an intent for
 * DHRefactorPlayerActivity from two extras of the incoming intent, starts it and finishes. Every
 * path ends in finish(), and onDestroy removes the pending timeout so it does not stay queued
 * after the screen has closed.
 */
package com.arcsoft.closeli;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.pixplus.aws.R;

/**
 * Incoming doorbell call: the device name over a blurred picture of the screen left behind, with
 * answer and decline. Answering opens the live player of the doorbell (waking it when asked);
 * an unanswered call ends after 30 s.
 */
public class OneButtonCallActivity extends AppCompatActivity {
    /**
     * 30 * 1000 = 30000 ms, the delay that onCreate passes to postDelayed.
     */
    private static final long RING_MILLIS = 30 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so that onDestroy can remove this same instance from the handler.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_button_call);
        final Intent intent = getIntent();

        // A missing extra or a non-Bitmap Parcelable fails the instanceof test, so the layout's
        // own background stays.
        Parcelable background = intent.getParcelableExtra(".imgBlur");
        if (background instanceof Bitmap) {
            ((ImageView) findViewById(R.id.iv_call_bg)).setImageBitmap((Bitmap) background);
        }
        // A missing name becomes an empty string so the ringing text never shows "null".
        String name = intent.getStringExtra(".devicename");
        ((TextView) findViewById(R.id.tv_call_name)).setText(getString(R.string.call_ringing, name == null ? "" : name));

        findViewById(R.id.btn_call_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent live = new Intent(OneButtonCallActivity.this, DHRefactorPlayerActivity.class);
                live.putExtra(".src", intent.getStringExtra(".src"));
                // The wake flag defaults to false when the incoming intent lacks it.
                live.putExtra(".OpenDoorbellWakeup", intent.getBooleanExtra(".OpenDoorbellWakeup", false));
                startActivity(live);
                // Finishing here keeps the call screen from staying behind the player.
                finish();
            }
        });
        findViewById(R.id.btn_call_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler.postDelayed(timeout, RING_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // Without this, a timeout still queued after answer or decline would run finish() on an
        // already finished activity.
        handler.removeCallbacks(timeout);
        super.onDestroy();
    }
}
