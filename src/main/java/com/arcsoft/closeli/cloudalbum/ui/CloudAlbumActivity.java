/*
 * Fills one text list, either from the phone's media folders or from the cloud timeline, depending
 * on .ALBUM_TYPE. The local path lists the file names in the snapshot folder and the record
 * folder, merged and sorted. The cloud path asks for one page of timeline events from time 0 to
 * now and lists each one as a start to end time range. Both paths end in show, which refills the
 * adapter. The destroyed flag stops late results from touching views and also tells the timeline
 * request to stop.
 */
package com.arcsoft.closeli.cloudalbum.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.dhlive.MediaPathHelper;
import com.arcsoft.closeli.utils.BaseActivity;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.timeline.RequestCallback;
import com.v2.timeline.TimelineRequest;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The album: with .ALBUM_TYPE 901 the clips kept in the cloud for the device in .src (all
 * devices without it), with 902 the snapshots and recordings saved on the phone.
 */
public class CloudAlbumActivity extends BaseActivity {
    public static final int TYPE_CLOUD = 901;
    public static final int TYPE_LOCAL = 902;
    /**
     * At most 100 events are listed; no further pages are requested.
     */
    private static final int PAGE_SIZE = 100;

    private ArrayAdapter<String> adapter;
    private TextView emptyText;
    /**
     * Set in onDestroy; read by show and by the request's isActive.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album);
        // Any value other than TYPE_LOCAL, and a missing extra, takes the cloud path.
        int type = getIntent().getIntExtra(".ALBUM_TYPE", TYPE_CLOUD);
        ((TextView) findViewById(R.id.cloud_album_title)).setText(type == TYPE_LOCAL ? R.string.album_local_title : R.string.mine_cloudalbum);
        findViewById(R.id.cloud_album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyText = (TextView) findViewById(R.id.cloud_album_empty);
        ListView list = (ListView) findViewById(R.id.cloud_album_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The list shows emptyText whenever the adapter has no rows. Its text is switched between
        // connecting, empty and failed as loading goes on.
        list.setEmptyView(emptyText);
        if (type == TYPE_LOCAL) {
            showLocalMedia();
        } else {
            loadCloudClips(getIntent().getStringExtra(".src"));
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void showLocalMedia() {
        List<String> names = new ArrayList<>();
        // The folder holding the path newSnapshotPath returns is the one listed.
        addFiles(names, new File(MediaPathHelper.newSnapshotPath(this)).getParentFile());
        addFiles(names, new File(MediaPathHelper.getRecordDir(this)));
        // Names from both folders are merged and sorted by name, descending; for example "b.jpg"
        // comes before "a.jpg".
        Collections.sort(names, Collections.<String>reverseOrder());
        show(names);
    }

    private static void addFiles(List<String> names, File dir) {
        // A null folder or a failed listing adds nothing. Subfolders are skipped, and only plain
        // files are named.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
    }

    private void loadCloudClips(String srcId) {
        // While loading, the empty view shows the connecting message instead of the empty-album
        // text.
        emptyText.setText(R.string.common_connecting_msg);
        AdvertService.getInstance().getTimelineApi().getTimelineDataList(0, true, srcId, null,
                new TimelineRequest(0, System.currentTimeMillis()), PAGE_SIZE, 0, false, null, null, null, null,
                new RequestCallback<GetTimelineDataListResult>() {
                    @Override
                    public void onResult(GetTimelineDataListResult result) {
                        final List<String> names = new ArrayList<>();
                        // A null result, or one without events, shows an empty list with the
                        // empty-album text.
                        if (result != null && result.getEvents() != null) {
                            // Times are formatted in the phone's default locale.
                            DateFormat format = DateFormat.getDateTimeInstance();
                            for (EventInfo clip : result.getEvents()) {
                                names.add(format.format(new Date(clip.getStartTime())) + " - "
                                        + format.format(new Date(clip.getEndTime())));
                            }
                        }
                        // The adapter and views are changed on the UI thread, since this callback
                        // may run on another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(names);
                            }
                        });
                    }

                    @Override
                    public void onComplete(long elapsedTime, long fileSize) {
                    }

                    @Override
                    public void onError(int errorCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                show(Arrays.<String>asList());
                                // Must come after show, which sets the empty-album text; this call
                                // replaces it with the failure message.
                                emptyText.setText(R.string.common_fail_et);
                            }
                        });
                    }

                    @Override
                    public boolean isActive() {
                        // Tells the timeline request the page is gone once onDestroy has run.
                        return !destroyed;
                    }
                });
    }

    private void show(List<String> names) {
        // Results that arrive after onDestroy are ignored, so destroyed views are not touched.
        if (destroyed) {
            return;
        }
        // Replaces the connecting text, so an empty result reads as an empty album.
        emptyText.setText(R.string.album_empty);
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }

}
