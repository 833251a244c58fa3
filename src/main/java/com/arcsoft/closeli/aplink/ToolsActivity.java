/*
 * Tools screen that shows the local cache size, clears the cache after confirmation, and opens the
 * list of stored AP cameras. Clicks arrive in onClick and are routed by view id. Clearing shows a
 * loading indicator, waits a second, clears the cache in a background task, and then refreshes the
 * size and shows a centered custom toast.
 */
package com.arcsoft.closeli.aplink;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.arcsoft.closeli.database.db.DbCache;
import com.arcsoft.closeli.utils.BaseActivity;
import com.arcsoft.closeli.utils.DialogBuilder;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.task.AsyncImageTask;
import com.arcsoft.closeli.dhmain2.ContentActivity;
import com.pixplus.aws.R;

public class ToolsActivity extends BaseActivity {
    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so the shown size is current when the user returns.
        cacheSizeText.setText(DbCache.getCacheSize(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Branches on the clicked view's id, and ids not listed here are ignored.
     */
    public void onClick(View view) {
        if (R.id.iv_back == view.getId()) {
            finish();
        } else if (R.id.tv_clean_cache == view.getId()) {
            showCleanConfirm();
        } else if (R.id.tv_ap_camera_list == view.getId()) {
            // The stored AP cameras: ContentActivity shows APListFragment for type 6.
            startActivity(new Intent(this, ContentActivity.class).putExtra(".fragmentType", 6));
        }
    }

    private void showCleanConfirm() {
        DialogBuilder.with(this).setMessageRes(R.string.confirm_clean_cache_content).setPositiveButton(R.string
                .common_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cleanCache();
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    private void cleanCache() {
        // The loading indicator appears at once, while the clear itself starts after the 1000 ms
        // delay below.
        TimeUtils.showLoading(this, getString(R.string.cleaning_cache));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new AsyncImageTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Void doInBackground(Void... arg0) {
                        // Runs in doInBackground, off the main thread.
                        DbCache.clearCache(ToolsActivity.this);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void obj) {
                        super.onPostExecute(obj);
                        // Back on the main thread: the indicator is dismissed and the size is read
                        // again after the clear.
                        TimeUtils.dismissProgress();
                        cacheSizeText.setText(DbCache.getCacheSize(ToolsActivity.this));
                        //Toast
                        Toast toast = new Toast(ToolsActivity.this);
                        // The decor view is passed as parent only for layout parameters. With
                        // attachToRoot false the view is handed to the toast instead of being
                        // added to the window.
                        View view = LayoutInflater.from(ToolsActivity.this).inflate(R.layout.cache_toast_layout, (ViewGroup) getWindow().getDecorView(), false);
                        toast.setView(view);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }.execute(new Void[0]);
            }
        }, 1000);

    }
}
