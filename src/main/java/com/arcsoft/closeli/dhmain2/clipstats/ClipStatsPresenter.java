/*
 * Presents clip statistics for a chosen camera. It builds a device list in which each DVR is
 * followed by one entry per channel, passes the selected device and a start time to a
 * TimelineModel, and receives that model's callbacks. The event, storage and clip-count loads each
 * clear their own flag and show the refreshing indicator. Each result callback sets its flag, and
 * the indicator is hidden only once all three flags are true. Events become an hourly histogram
 * from hour 0 to the current hour, and storage becomes a remaining-time string plus a fraction.
 */
package com.arcsoft.closeli.dhmain2.clipstats;

import com.arcsoft.closeli.IPCamApplication;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.utils.TimeUtils;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.pixplus.aws.R;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.EventInfo;

import java.util.ArrayList;
import java.util.List;

public class ClipStatsPresenter implements TimelineContract.TimelineDataListener, TimelineContract.TimelineView {
    private TimelineContract.TimelineViewActions view;
    private TimelineModel loader;
    private List<Device> devices;
    private Device selectedDevice;

    private String tag = ClipStatsPresenter.class.getSimpleName();

    /**
     * Set by selectDevice and read by isDeviceChanged. It is true only when the new device matches
     * the previous one by source id, ignoring case, with the channel checks below.
     */
    private boolean sameDevice;

    private boolean eventsLoaded;
    private boolean storageLoaded;
    private boolean sumLoaded;
    private long loadStartMillis; // start time of the event load, for logging

    public ClipStatsPresenter(TimelineContract.TimelineViewActions view) {
        this.view = view;
        this.loader = new TimelineModel();
        loader.setListener(this);
    }

    public void selectDevice(Device device) {
        // A null new device, or no earlier selection, always counts as a change.
        sameDevice = device != null && selectedDevice != null && device.getSrcId().equalsIgnoreCase(selectedDevice.getSrcId());
        if (device != null && selectedDevice != null) {
            // When either side is a DVR channel, a source-id match is not enough. Both must be
            // channels, and their channel numbers must be equal.
            if (device.isDvrChannel() || selectedDevice.isDvrChannel()) {
                sameDevice = sameDevice && device.isDvrChannel() == selectedDevice.isDvrChannel()
                        && device.getChannelNo().equals(selectedDevice.getChannelNo());
            }
        }
        // The comparison above must run before this assignment, because it needs the previous
        // selection.
        selectedDevice = device;
        loader.setDevice(device);
    }

    public boolean isDeviceChanged() {
        return !sameDevice;
    }

    public Device getDevice(int index) {
        // Returns null when loadDevices has not run yet or when the index is past the end of the
        // list.
        if (devices != null && index < devices.size()) {
            return devices.get(index);
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when nothing is selected, when the list is not loaded, or when no entry matches.
     * For a DVR channel the channel number must match too; otherwise the first entry with the same
     * source id wins.
     */
    public int getSelectedIndex() {
        int index = 0;
        if (selectedDevice != null && devices != null) {
            int size = devices.size();
            for (int i = 0; i < size; i++) {
                if (selectedDevice.getSrcId().equalsIgnoreCase(devices.get(i).getSrcId())) {
                    if (!selectedDevice.isDvrChannel()) {
                        index = i;
                        break;
                    } else {
                        if (selectedDevice.getChannelNo().equals(devices.get(i).getChannelNo())) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    public void setRefreshStartTime(long time) {
        Logger.info(tag, "setRefreshStartTime:" + TimeUtils.formatTime(time));
        loader.setStartTime(time);
    }

    /**
     * Resets only the events flag. If the storage and sum loads have already finished, the
     * indicator hides as soon as the events arrive.
     */
    public void startLoading() {
        eventsLoaded = false;
        loadStartMillis = System.currentTimeMillis();
        view.showRefreshing();
        loader.loadTimeline();
    }

    /**
     * Clears the storage flag, shows the indicator and asks the model for storage data.
     * onStorageResult sets the flag again.
     */
    public void stopStorageLoading() {
        storageLoaded = false;

        view.showRefreshing();
        loader.loadStorage();
    }

    /**
     * Same pattern for the clip count, which onSumResult completes.
     */
    public void stopSumLoading() {
        sumLoaded = false;

        view.showRefreshing();
        loader.loadSummary();
    }

    /**
     * Rebuilds the list from scratch on every call. Each DVR is followed by one cloned entry per
     * channel, with channel numbers starting at 1.
     */
    public void loadDevices() {
        devices = new ArrayList<Device>();
        for (Device dev : DeviceManager.getInstance().getDevices()) {
            devices.add(dev);
            if (dev.isDvr()) {
                for (int pos = 0; pos < dev.getChannelCount(); pos++) {
                    final int status;
                    if (dev.isExpired() || pos + 1 > dev.getAvailableChannelCount()) {
                        //过期的或者超出可用通道数的通道都不可用
                        status = 1;
                    } else {
                        status = 0;
                    }

                    Device subDevice = (Device)dev.clone();
                    subDevice.setDeviceTag("");
                    subDevice.setModel("");
                    // The XOR swaps 0 and 1, so usable channels get DVR status 1 and unusable ones
                    // get 0. Example: a live DVR with 4 channels, 2 of them available, gives
                    // statuses 1, 1, 0, 0 for channels 1 to 4.
                    subDevice.setDvrStatus(status^1);
                    subDevice.setChannelNo(String.valueOf(pos + 1));
                    subDevice.setParentSrcId(dev.getSrcId());

                    devices.add(subDevice);
                }
            }
        }
    }

    public List<Device> getDevices() {
        return devices;
    }

    @Override
    public void onComplete() {
        if (loader != null) {
            loader.reset();
        }
    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onEventsLoaded(List<EventInfo> events) {
        // The flag is set before the result is examined, so a null list still counts as loaded for
        // hiding the indicator.
        eventsLoaded = true;
        notifyIfAllLoaded();

        int[] values = null;
        // A null result shows a count of 0 and no chart. An empty list shows a zero-filled array
        // with one slot per hour up to the current hour.
        if (events == null) {
            view.showEventChart(0, null);
            return;
        } else if (events.isEmpty()) {
            // Example: if getHour gives 14 for now, the array has 15 slots, for hours 0 to 14.
            values = new int[TimeUtils.getHour(System.currentTimeMillis()) + 1];
            view.showEventChart(0, values);
            return;
        }

        Logger.info(tag, String.format(">>>>>>>>>>>used=[%s],size=[%s]", (System.currentTimeMillis() - loadStartMillis), events.size()));
        values = new int[TimeUtils.getHour(System.currentTimeMillis()) + 1];
        if (events != null && !events.isEmpty()) {
            int size = events.size();
            for (int i = 0; i < size; i++) {
                EventInfo item = events.get(i);
                int hour = TimeUtils.getHour(item.getStartTime());
                Logger.info(tag, TimeUtils.formatTime(item.getStartTime()) + ",hour:" + hour);
                // Events whose hour falls outside the array are skipped, but they still count in
                // the total passed to showEventChart.
                if (hour >= 0 && hour < values.length) {
                    values[hour]++;
                }
            }
        }

        for (int i = 0; i < values.length; i++) {
            Logger.info(tag, i + ",values:" + values[i]);
        }
        view.showEventChart(events.size(), values);
    }

    @Override
    public void onEventsAppended(List<EventInfo> newEvents) {
    }

    @Override
    public void onLoadEnd() {
    }

    private void notifyIfAllLoaded() {
        if (storageLoaded && eventsLoaded && sumLoaded) {
            view.hideRefreshing();
        }
    }

    @Override
    public void onStorageResult(ClipStorageResult result) {
        storageLoaded = true;
        notifyIfAllLoaded();

        if (result == null) {
            // With no result, the view shows zero minutes and an empty progress bar.
            String leftCapacity = IPCamApplication.getAppContext().getString(R.string.setting_block_clip_image_time, 0);
            view.showCloudProgress(leftCapacity, 0);
        } else {
            Logger.info(tag, String.format("onStorageCompleted, used=[%s], max=[%s]", result.getUsedStorageTime(), result.getMaxStorageTime()));

            // A zero maximum shows "-" and returns before the division below.
            if (0 == result.getMaxStorageTime()) {
                view.showCloudProgress("-", 0);
                return;
            }

            // Despite the variable name, this is max minus used, which is the time still free. The
            // 3600 and 60 divisors below treat it as seconds.
            long usedVideoTime = result.getMaxStorageTime() - result.getUsedStorageTime();
            float progress = usedVideoTime / 3600.0f;

            int hours = (int) progress;
            // Example: max 36000 and used 27000 give 9000. That yields hours = 2, minutes = (9000
            // - 7200) / 60 = 30, and a fraction of 9000 / 36000 = 0.25.
            int minutes = (int) ((usedVideoTime - hours * 3600) / 60.0f);
            String leftCapacity = "0";
            // Under one hour, only the minutes string is used.
            if (hours > 0) {
                leftCapacity = IPCamApplication.getAppContext().getString(R.string.record_page_storage_hour_min, hours, minutes);
            } else {
                leftCapacity = IPCamApplication.getAppContext().getString(R.string.setting_block_clip_image_time, minutes);
            }
            view.showCloudProgress(leftCapacity, (float) usedVideoTime / result.getMaxStorageTime());
        }
    }

    @Override
    public void onSumResult(ClipSumResult result) {
        sumLoaded = true;
        notifyIfAllLoaded();

        // A missing result or missing data shows a count of 0.
        if (result == null || result.data == null) {
            view.showCloudVideoCount(0);
        } else {
            view.showCloudVideoCount(result.data.clip_sum);
        }
    }
}
