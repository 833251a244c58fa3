/*
 * Shows several live views in a two-column grid. It takes devices from DeviceManager: the
 * top-level devices when ".src" is empty, otherwise the devices whose parent MAC equals it. Every
 * cell the adapter creates receives the shared shownMatcher and the current mute state, and is
 * kept in cells so that mute and lifecycle calls reach all of them. shownIds is the shared state
 * that decides playback. It is seeded with the first four devices and rebuilt each time scrolling
 * stops. onResume restarts the shown cells, onPause hides every cell, and onDestroy releases them.
 */
package com.arcsoft.closeli.dhmain2.multi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arcsoft.closeli.adapter.BaseViewHolder;
import com.arcsoft.closeli.adapter.RecyclerAdapter;
import com.arcsoft.closeli.adapter.ViewHolderFactory;
import com.pixplus.aws.R;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Several live views at once, two per row: the devices of the main list, or the sub-devices of the
 * parent given as ".src". Cells on screen play, muted unless the user unmutes; cells scrolled away
 * stop.
 */
public class DHXMultiPlayerActivity extends AppCompatActivity {
    private static final int COLUMNS = 2;

    private final List<Device> devices = new ArrayList<>();
    private final List<MultiPlayerSubView> cells = new ArrayList<>();
    /**
     * srcIds of the cells that should play. shownMatcher reads this set and updateShownCells
     * rewrites it.
     */
    private final Set<String> shownIds = new HashSet<>();
    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    /**
     * Starts muted. New cells take this value, and the mute button flips it for all cells.
     */
    private boolean muted = true;

    private final SrcIdMatcher shownMatcher = new SrcIdMatcher() {
        @Override
        public boolean matches(String srcId) {
            // A null srcId never matches, so such a cell stays hidden.
            return srcId != null && shownIds.contains(srcId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_player);
        String parentMac = getIntent().getStringExtra(".src");
        for (Device device : DeviceManager.getInstance().getDevices()) {
            boolean sub = !TextUtils.isEmpty(device.getParentMac());
            // With no parent given, only devices without a parent MAC are kept. With ".src" set to
            // "AA", a device whose parent is "AA" is kept and parent-less devices are dropped.
            if (TextUtils.isEmpty(parentMac) ? !sub : parentMac.equals(device.getParentMac())) {
                devices.add(device);
            }
        }
        // The first two rows start shown; scrolling moves the shown set.
        for (int i = 0; i < devices.size() && i < COLUMNS * 2; i++) {
            shownIds.add(devices.get(i).getSrcId());
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ImageView muteButton = (ImageView) findViewById(R.id.iv_mute);
        // Selected means sound on, so the button's state is the inverse of muted.
        muteButton.setSelected(!muted);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                muteButton.setSelected(!muted);
                for (MultiPlayerSubView cell : cells) {
                    cell.setMuted(muted);
                }
            }
        });

        gridView = (RecyclerView) findViewById(R.id.multi_player_list);
        layoutManager = new GridLayoutManager(this, COLUMNS);
        gridView.setLayoutManager(layoutManager);
        gridView.setAdapter(new RecyclerAdapter<>(this, devices, new ViewHolderFactory() {
            @Override
            public BaseViewHolder create(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multi_player, parent, false);
                MultiPlayerSubView cell = new MultiPlayerSubView(view);
                cell.setLookup(shownMatcher);
                cell.setMuted(muted);
                // Cells grow only when a holder is created. RecyclerView reuses holders, so this
                // list follows holders, not devices.
                cells.add(cell);
                return cell;
            }
        }));
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Runs only when scrolling goes idle, so streams are not started and stopped
                    // for every position passed during a fling.
                    updateShownCells();
                }
            }
        });
    }

    /**
     * Cells inside the visible range play, the others stop.
     */
    private void updateShownCells() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        shownIds.clear();
        // first and last can be NO_POSITION (-1). Math.max and the i >= 0 check guard against
        // that; when last is -1 the set stays empty and every cell hides. With first=2, last=5 and
        // 8 devices, indices 2 to 5 are shown.
        for (int i = Math.max(0, first); i >= 0 && i <= last && i < devices.size(); i++) {
            shownIds.add(devices.get(i).getSrcId());
        }
        for (MultiPlayerSubView cell : cells) {
            // Cells with no srcId are skipped, so they are neither shown nor hidden.
            if (cell.getSrcId() == null) {
                continue;
            }
            if (shownMatcher.matches(cell.getSrcId())) {
                cell.showPage();
            } else {
                cell.hidePage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (MultiPlayerSubView cell : cells) {
            if (cell.getSrcId() != null && shownMatcher.matches(cell.getSrcId())) {
                // Only cells inside the shown set restart; the others stay stopped after the
                // pause.
                cell.restart();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (MultiPlayerSubView cell : cells) {
            if (cell.getSrcId() != null) {
                // Every cell with a srcId is hidden on pause, whether or not it was shown.
                cell.hidePage();
            }
        }
    }

    @Override
    protected void onDestroy() {
        for (MultiPlayerSubView cell : cells) {
            if (cell.getSrcId() != null) {
                cell.release();
            }
        }
        // Cleared after release so later loops over cells no longer reach released cells.
        cells.clear();
        super.onDestroy();
    }
}
