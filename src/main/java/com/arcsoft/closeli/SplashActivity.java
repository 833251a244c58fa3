package com.arcsoft.closeli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.arcsoft.closeli.login.DHLoginActivity;

/**
 * The launcher: opens DHLoginActivity marked as coming from the splash, with this intent's extras
 * (those of a notification tap, say), and finishes.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent next = new Intent(this, DHLoginActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        next.putExtra(".IS_FROM_SPLASH", true);
        startActivity(next);
        finish();
    }
}
