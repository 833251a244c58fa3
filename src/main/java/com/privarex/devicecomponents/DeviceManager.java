package com.privarex.devicecomponents;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.AppConfig;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.h.a.session.NotificationHub;
import com.messaging.core.MessageCenter;
import com.privarex.devicecomponents.database.CameraInfoDao;
import com.privarex.devicecomponents.database.DbWorker;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.core.ResultCallback;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetDeviceListResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The account's devices: loads them from the local camera table and from the cloud, keeps them in
 * memory in the user's order, saves changes back to the table, turns device pushes into Device
 * state, and tells the registered DeviceListeners (on the main thread).
 */
public class DeviceManager implements NotificationHub {
    private static final String TAG = "DeviceManager";
    private static final long INSTALL_POLL_MS = 5000;

    public enum RefreshType {
        TYPE_SERVER,
        TYPE_DB,
        TYPE_CACHE
    }

    public interface DeviceListListener {
        void onDevicesLoaded(List<Device> devices);
    }

    public interface DeviceListCallback {
        /** The devices fetched from the cloud, or null when the fetch failed. */
        void onDevices(List<Device> devices);
    }

    private static DeviceManager instance;

    private final List<Device> devices = new CopyOnWriteArrayList<>();
    private final List<DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean registered;
    /** Set once a full list came from the cloud; only later lists report devices added or removed. */
    private boolean serverLoaded;
    /** Bumped by stopRefresh and clear so that answers of older requests are dropped. */
    private int generation;
    /** srcId -> sort id of the stored rows; null until read. */
    private Map<String, String> storedOrder;
    /** Set when a list has gone to the listeners since init. */
    private boolean listed;

    /**
     * While the device list page is shown, re-reads the cloud's list every AppConfig
     * .refreshInterval ms and tells the listeners when anything they show changed.
     */
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            if (context == null) {
                return;
            }
            mainHandler.postDelayed(this, Math.max(1000, AppConfig.refreshInterval));
            if (!AppConfig.isListVisible || AppConfig.isListPaused || listeners.isEmpty()) {
                return;
            }
            final String before = signature();
            fetchFromServer(null, new DeviceListCallback() {
                @Override
                public void onDevices(List<Device> list) {
                    if (list != null && !before.equals(signature())) {
                        notifyListChanged(getDevices(), DeviceStatus.SERVER);
                    }
                }
            });
        }
    };

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Binds the manager to the app, registers the caller when it is a DeviceListener, starts
     * following device pushes, and loads the list: first the stored one, then the cloud's.
     */
    public void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (ctx instanceof DeviceListener) {
            addListener((DeviceListener) ctx);
        }
        if (!registered) {
            MessageCenter.getInstance().register(this);
            registered = true;
        }
        listed = false;
        refresh(RefreshType.TYPE_DB, null, System.currentTimeMillis(), null);
        refresh(RefreshType.TYPE_SERVER, null, System.currentTimeMillis(), null);
        // The caller is the main screen, whose pager creates the device page at its first layout:
        // a list that came before that frame is handed again after it, to the page.
        ((Activity) ctx).getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (listed) {
                    notifyListChanged(getDevices(), DeviceStatus.CACHE);
                }
            }
        });
        mainHandler.removeCallbacks(pollTask);
        mainHandler.postDelayed(pollTask, Math.max(1000, AppConfig.refreshInterval));
    }

    /** Registers the listener; one that comes while devices are known first gets them (CACHE). */
    public void addListener(final DeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (!devices.isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listeners.contains(listener) && !devices.isEmpty()) {
                            listener.onDeviceListChanged(getDevices(), DeviceStatus.CACHE);
                        }
                    }
                });
            }
        }
    }

    public void removeListener(DeviceListener listener) {
        listeners.remove(listener);
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads the list from the given place and hands the whole list to the listeners. parentMac
     * limits a server refresh to that base station and its sub-devices; userId and timestamp only
     * go to the log.
     */
    public void refresh(RefreshType type, String userId, long timestamp, final String parentMac) {
        Logger.info(TAG, String.format("refresh type=[%s], user=[%s], time=[%s], parent=[%s]", type, userId, timestamp, parentMac));
        if (type == RefreshType.TYPE_CACHE) {
            notifyListChanged(getDevices(), DeviceStatus.CACHE);
        } else if (type == RefreshType.TYPE_DB) {
            loadFromDb();
        } else {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (DeviceListener l : listeners) {
                        l.onLoadBegin();
                    }
                }
            });
            fetchFromServer(parentMac, new DeviceListCallback() {
                @Override
                public void onDevices(List<Device> list) {
                    // Every page filters the whole list for itself; a failed fetch still ends the
                    // loading state with the devices already known.
                    notifyListChanged(getDevices(), DeviceStatus.SERVER);
                }
            });
        }
    }

    /** Reloads the whole list from the cloud (after the app comes back to the foreground). */
    public void refreshDevices() {
        refresh(RefreshType.TYPE_SERVER, null, System.currentTimeMillis(), null);
    }

    /** Drops the answers of requests still under way and stops the periodic refresh (logout). */
    public synchronized void stopRefresh() {
        generation++;
        mainHandler.removeCallbacks(pollTask);
    }

    /** Fetches the cloud's list (a base station's, for its MAC), merges it into the known devices and returns a copy. */
    public void fetchDevices(String parentMac, final DeviceListCallback callback) {
        fetchFromServer(parentMac, callback);
    }

    /** Loads the devices of the given base station (or all for null) and returns them. */
    public void loadDevices(final String parentMac, final DeviceListListener listener) {
        fetchFromServer(parentMac, new DeviceListCallback() {
            @Override
            public void onDevices(List<Device> list) {
                if (listener != null) {
                    listener.onDevicesLoaded(list == null ? new ArrayList<Device>() : list);
                }
            }
        });
    }

    private void loadFromDb() {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        final int gen = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Device> stored;
                try {
                    stored = CameraInfoDao.queryAllCameras(ctx.getContentResolver(), "loadFromDb");
                } catch (Exception e) {
                    Logger.error(TAG, "load stored devices failed: " + e);
                    stored = new ArrayList<>();
                }
                final List<Device> result = stored;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        // The stored list only fills an empty memory list; a server list wins.
                        if (devices.isEmpty()) {
                            devices.addAll(result);
                        }
                        notifyListChanged(getDevices(), DeviceStatus.DB);
                    }
                });
            }
        }, "DeviceDbLoad").start();
    }

    private void fetchFromServer(final String parentMac, final DeviceListCallback callback) {
        final int gen = generation;
        AdvertService.getInstance().getDeviceList(new ResultCallback<GetDeviceListResult>() {
            @Override
            public void onResult(final GetDeviceListResult result) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation) {
                            return;
                        }
                        if (result == null || result.getFailflag() != 0 || result.getData() == null) {
                            Logger.error(TAG, "device list failed: " + (result == null ? "no answer" : String.valueOf(result.getFailflag())));
                            if (result != null) {
                                CloudAccountManager.checkToken(result.getFailflag());
                            }
                            if (callback != null) {
                                callback.onDevices(null);
                            }
                            return;
                        }
                        List<Device> fetched = new ArrayList<>();
                        String email = AppContext.getInstance().getEmail();
                        for (GetDeviceListResult.DeviceInfo info : result.getData()) {
                            // The cloud lists every device; a base station's refresh keeps it and its children.
                            boolean inScope = TextUtils.isEmpty(parentMac) || info != null
                                    && (parentMac.equalsIgnoreCase(info.getParentMac()) || parentMac.equalsIgnoreCase(info.getDeviceid()));
                            if (inScope && info != null && !TextUtils.isEmpty(info.getDeviceid())) {
                                fetched.add(fromDeviceInfo(info, email));
                            }
                        }
                        List<Device> merged = merge(parentMac, fetched);
                        if (callback != null) {
                            callback.onDevices(merged);
                        }
                    }
                });
            }
        });
    }

    /**
     * Replaces the known devices of the fetched scope (one base station's children, or all) by
     * the fetched ones, keeping existing Device objects (and their listeners and update state),
     * the user's order, and telling listeners which devices came and went. Returns the scope.
     */
    private List<Device> merge(String parentMac, List<Device> fetched) {
        boolean partial = !TextUtils.isEmpty(parentMac);
        List<Device> added = new ArrayList<>();
        List<Device> result = new ArrayList<>();
        for (Device d : fetched) {
            Device old = find(d.getSrcId());
            if (old != null) {
                boolean wasOnline = old.isOnline();
                old.copyFrom(d);
                if (wasOnline != old.isOnline()) {
                    notifyOnline(old, old.isOnline());
                }
                result.add(old);
            } else {
                // a device new to memory keeps the place the user gave it (stored sort id)
                if (TextUtils.isEmpty(d.getSortId())) {
                    d.setSortId(storedOrder().get(d.getSrcId()));
                }
                devices.add(d);
                added.add(d);
                result.add(d);
            }
        }
        List<String> removed = new ArrayList<>();
        for (Device d : devices) {
            boolean inScope = !partial || parentMac.equalsIgnoreCase(d.getParentMac()) || parentMac.equalsIgnoreCase(d.getSrcId());
            if (inScope && !result.contains(d)) {
                removed.add(d.getSrcId());
                devices.remove(d);
                d.release();
            }
        }
        sortByStoredOrder();
        save();
        if (serverLoaded) {
            for (Device d : added) {
                for (DeviceListener l : listeners) {
                    l.onDeviceAdded(d.getSrcId());
                }
            }
            String token = AppContext.getInstance().getToken();
            for (String srcId : removed) {
                for (DeviceListener l : listeners) {
                    l.onDeviceRemoved(srcId, token, false);
                }
            }
        }
        serverLoaded |= !partial;
        updateSubCounts();
        List<Device> ordered = new ArrayList<>();
        for (Device d : devices) {
            if (result.contains(d)) {
                ordered.add(d);
            }
        }
        return ordered;
    }

    /** The sort ids of the stored rows, read once after a start or logout. */
    private Map<String, String> storedOrder() {
        if (storedOrder == null) {
            storedOrder = new HashMap<>();
            if (context != null) {
                for (Device d : CameraInfoDao.queryAllCameras(context.getContentResolver(), "storedOrder")) {
                    storedOrder.put(d.getSrcId(), d.getSortId());
                }
            }
        }
        return storedOrder;
    }

    /** What the list pages show of the devices, to tell whether a refresh changed anything. */
    private String signature() {
        StringBuilder sb = new StringBuilder();
        for (Device d : devices) {
            sb.append(d.getSrcId()).append('|').append(d.getName()).append('|').append(d.getDeviceStatus())
                    .append('|').append(d.getDvrStatus()).append('|').append(d.getShareState()).append(';');
        }
        return sb.toString();
    }

    /** Devices keep the order the user gave them (sort id); new ones go after. */
    private void sortByStoredOrder() {
        List<Device> copy = new ArrayList<>(devices);
        final List<Device> original = new ArrayList<>(devices);
        Collections.sort(copy, new java.util.Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                int sa = sortKey(a), sb = sortKey(b);
                if (sa != sb) {
                    return sa < sb ? -1 : 1;
                }
                return original.indexOf(a) - original.indexOf(b);
            }
        });
        devices.clear();
        devices.addAll(copy);
    }

    private static int sortKey(Device d) {
        try {
            return Integer.parseInt(d.getSortId());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** Base stations learn how many sub-devices they have. */
    private void updateSubCounts() {
        for (Device parent : devices) {
            if (!parent.isBaseStation()) {
                continue;
            }
            int count = 0;
            for (Device d : devices) {
                if (parent.getSrcId() != null && parent.getSrcId().equalsIgnoreCase(d.getParentMac())) {
                    count++;
                }
            }
            String text = String.valueOf(count);
            if (!text.equals(parent.getHadAddSubRelays())) {
                parent.setHadAddSubRelays(text);
                for (DeviceListener l : listeners) {
                    l.onSubRelayCountChanged(parent.getSrcId(), count);
                }
            }
        }
    }

    /** A Device from one entry of the cloud's list. */
    static Device fromDeviceInfo(GetDeviceListResult.DeviceInfo info, String email) {
        Device d = new Device(email, info.getSharestatus());
        d.setSrcId(info.getDeviceid());
        d.setDid(info.getDeviceid());
        d.setName(info.getName());
        d.setModel(info.getModel());
        d.setOnline(info.isOnline());
        d.setTimeZone(info.getTimezone());
        d.setThumbnailURL(info.getThumbnailUrl());
        d.setShareId(info.getShareid());
        d.setParentMac(info.getParentMac());
        d.setChannelNo(info.getChannelNo());
        d.setDeviceTag(info.getDeviceTag());
        d.setPtzFeature(info.getPtzFeature());
        d.setServiceId(info.getServiceId());
        d.setServiceDays(info.getServiceDays());
        d.setDvrStatus(info.getDvrstatus());
        d.setServiceStatus(info.getDvrstatus() == 1 ? 1 : info.getDvrstatus() == 2 ? 3 : 4); // the AI tab's codes: 3 expired, 4 not opened
        d.setServiceName(info.getServiceName());
        d.setFirmwareVersion(info.getFirmwareVersion());
        d.setFollowType(info.getFollowType());
        Map<String, String> settings = info.getSettings();
        if (settings != null) {
            d.setFisheyeInstallPos(settings.get("profile/general/fisheyeInstallPos"));
            d.setImageType(toInt(settings.get("profile/general/imageType"), 0));
            d.setSupportViewTimeline(isOn(settings.get("profile/general/viewTimeline")));
            String status = settings.get("profile/general/status");
            if (status != null) {
                d.setPoweredOn(!status.startsWith("Off"));
            }
            d.setMaxSubCount(toInt(settings.get("profile/general/maxSubCount"), 0));
            d.setChannelCount(toInt(settings.get("profile/general/channelCount"), 0));
            d.setAvailableChannelCount(toInt(settings.get("profile/general/availableChannelCount"), d.getChannelCount()));
            int zoom = toInt(settings.get("profile/general/opticalZoom"), 0);
            if (zoom > 1) {
                d.setMaxZoom(zoom);
            }
        }
        Map<String, String> supports = info.getSupports();
        if (supports != null) {
            d.setSupportSdcard(isOn(supports.get("profile/general/sdCard")));
            d.setSupportLiveCtrl(isOn(supports.get("profile/general/liveCtrl")));
            if (supports.containsKey("profile/general/viewTimeline")) {
                d.setSupportViewTimeline(isOn(supports.get("profile/general/viewTimeline")));
            }
            d.setSupportPeopleDetection(isOn(supports.get("profile/general/personStatus")));
            d.setSupportP2PThumbnail(isOn(supports.get("profile/general/p2pthumb")));
            d.setSupportNewP2P(isOn(supports.get("profile/general/newp2p")));
            d.setSupportP2PWakeup(isOn(supports.get("profile/general/p2pwakeup")));
            d.setSupportLightControl(isOn(supports.get("profile/general/light")));
            if (isOn(supports.get("profile/general/ptz"))) {
                d.setPtzFeature(d.getPtzFeature() | Device.FEATURE_PTZ);
            }
            if (isOn(supports.get("profile/general/opticalZoom"))) {
                d.setPtzFeature(d.getPtzFeature() | Device.FEATURE_ZOOM);
            }
            d.setDirectLive(isOn(supports.get("profile/general/newp2p")) || isOn(supports.get("profile/general/webSocket")));
            // only cameras that say so reach the list's relay rules (opened at once, relay updates by time)
            d.setRelayCapable(isOn(supports.get("profile/general/relay")));
        }
        if (d.isSupportSdcard() && !d.isSupportViewTimeline()) {
            d.setPlayRecordMode(2);
        }
        d.setSortId(null);
        return d;
    }

    private static boolean isOn(String value) {
        return value != null && ("1".equals(value) || "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value));
    }

    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---------------------------------------------------------------- lookups

    private Device find(String srcId) {
        if (srcId == null) {
            return null;
        }
        for (Device d : devices) {
            if (srcId.equalsIgnoreCase(d.getSrcId())) {
                return d;
            }
        }
        return null;
    }

    /**
     * The device with this srcId; under a parent MAC, also the child whose channel number or key
     * (see buildDeviceKey) is given.
     */
    public Device getDevice(String parentMac, String srcIdOrKey) {
        if (TextUtils.isEmpty(srcIdOrKey)) {
            return null;
        }
        Device d = find(srcIdOrKey);
        if (d != null) {
            return d;
        }
        return getDeviceByKey(parentMac, srcIdOrKey);
    }

    /** As getDevice; a bare MAC (a gateway's) also finds its device "xxxxS_" + MAC. */
    public Device findDevice(String parentMac, String srcId) {
        Device d = getDevice(parentMac, srcId);
        return d != null || TextUtils.isEmpty(srcId) ? d : find("xxxxS_" + srcId);
    }

    /** The device a key of buildDeviceKey names ("deviceid" or "deviceid_channelno"). */
    public Device getDeviceByKey(String parentMac, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        int sep = key.lastIndexOf('_');
        if (sep > 0) {
            String owner = key.substring(0, sep);
            String channel = key.substring(sep + 1);
            for (Device d : devices) {
                if (owner.equalsIgnoreCase(d.getParentMac()) && channel.equals(d.getChannelNo())) {
                    return d;
                }
            }
            Device d = find(owner);
            if (d != null) {
                return d;
            }
        }
        if (!TextUtils.isEmpty(parentMac)) {
            for (Device d : devices) {
                if (parentMac.equalsIgnoreCase(d.getParentMac()) && key.equals(d.getChannelNo())) {
                    return d;
                }
            }
        }
        return find(key);
    }

    /** A device key from a push header: its device id, with "_channelno" for a channel > 0. */
    public String buildDeviceKey(Map<String, String> info) {
        if (info == null) {
            return null;
        }
        String id = first(info, "deviceid", "DeviceID", "deviceId", "srcId");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        int channel = toInt(first(info, "channelno", "channelNo", "msgChannelNo", "CHANNEL_ID"), 0);
        return channel > 0 ? id + "_" + channel : id;
    }

    private static String first(Map<String, String> map, String... keys) {
        for (String k : keys) {
            String v = map.get(k);
            if (!TextUtils.isEmpty(v)) {
                return v;
            }
        }
        return null;
    }

    /** The srcId a push names: the channel's own id when the header names a channel. */
    public String findSrcId(String srcId, Map<String, String> header) {
        if (header != null) {
            int channel = toInt(first(header, "channelno", "channelNo", "msgChannelNo"), 0);
            if (channel > 0) {
                return getChannelSrcId(srcId, String.valueOf(channel));
            }
        }
        Device d = find(srcId);
        return d != null ? d.getSrcId() : srcId;
    }

    /** The srcId of the given channel of a DVR or base station, or the device id itself. */
    public String getChannelSrcId(String deviceId, String channelNo) {
        if (deviceId != null && channelNo != null) {
            for (Device d : devices) {
                if (deviceId.equalsIgnoreCase(d.getParentMac()) && channelNo.equals(d.getChannelNo())) {
                    return d.getSrcId();
                }
            }
        }
        return deviceId;
    }

    public List<Device> getDevices() {
        return new ArrayList<>(devices);
    }

    public List<Device> getDeviceList() {
        return getDevices();
    }

    public int getOnlineCount() {
        int count = 0;
        for (Device d : devices) {
            if (d.isOnline()) {
                count++;
            }
        }
        return count;
    }

    /** True while any device installs new firmware (the app must not suspend then). */
    public boolean isUpdating() {
        for (Device d : devices) {
            if (d.isUpdating()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- changes

    /** Stores a changed device (replacing a different object of the same srcId). */
    public void saveDevice(Device device) {
        if (device == null || device.getSrcId() == null) {
            return;
        }
        Device old = find(device.getSrcId());
        if (old == null) {
            devices.add(device);
        } else if (old != device) {
            devices.set(devices.indexOf(old), device);
        }
        if (context != null) {
            DbWorker.getInstance().saveDevices(context, device);
        }
    }

    /** Stores a device changed by a settings page and tells the listeners. */
    public void updateDevice(Device device) {
        saveDevice(device);
        notifyListChanged(getDevices(), DeviceStatus.CACHE);
    }

    /** Forgets a device the account no longer has (deleted or share cancelled). */
    public void removeDevice(final String srcId) {
        Device d = find(srcId);
        if (d == null) {
            return;
        }
        devices.remove(d);
        d.release();
        final Context ctx = context;
        if (ctx != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CameraInfoDao.deleteCamera(ctx.getContentResolver(), srcId);
                }
            }, "DeviceDbDelete").start();
        }
        final String token = AppContext.getInstance().getToken();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (DeviceListener l : listeners) {
                    l.onDeviceRemoved(srcId, token, false);
                }
            }
        });
        updateSubCounts();
    }

    /**
     * Moves a device inside the list of one parent (or the main list for an empty parent) and
     * stores the new order as sort ids.
     */
    public void moveDevice(final ContentResolver resolver, String parentMac, int from, int to) {
        List<Device> scope = new ArrayList<>();
        for (Device d : devices) {
            boolean child = !TextUtils.isEmpty(d.getParentMac());
            if (TextUtils.isEmpty(parentMac) ? !child : parentMac.equalsIgnoreCase(d.getParentMac())) {
                scope.add(d);
            }
        }
        if (from < 0 || to < 0 || from >= scope.size() || to >= scope.size() || from == to) {
            return;
        }
        Device moved = scope.remove(from);
        scope.add(to, moved);
        final List<Device> ordered = new ArrayList<>(scope);
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).setSortId(String.valueOf(i));
        }
        sortByStoredOrder();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Device d : ordered) {
                    CameraInfoDao.updateSortId(resolver, d.getSrcId(), d.getSortId());
                }
            }
        }, "DeviceDbOrder").start();
    }

    /** Forgets every device in memory (logout); stored rows stay with their account. */
    public void clear() {
        stopRefresh();
        for (Device d : devices) {
            d.release();
        }
        devices.clear();
        storedOrder = null;
        serverLoaded = false;
        DeviceMessageStore.getInstance().clear();
    }

    private void save() {
        if (context != null && !devices.isEmpty()) {
            DbWorker.getInstance().saveDevices(context, new ArrayList<>(devices));
        }
    }

    // ---------------------------------------------------------------- device operations

    /**
     * Asks the camera, through the cloud's settings service, to fetch and install the given
     * firmware version. A refused request ends the update as failed with the cloud's fail flag;
     * an accepted one is followed until the cloud lists the device with the new version.
     */
    void requestFirmwareUpdate(final Device device, final String newVersion) {
        String target = device.isSubDevice() ? device.getParentMac() : device.getSrcId();
        int channel = device.isSubDevice() ? toInt(device.getChannelNo(), -1) : -1;
        Map<String, String> request = Collections.singletonMap("value", newVersion == null ? "" : newVersion);
        AdvertService.getInstance().saveSetting(target, 0, channel, "profile/general/firmwareUpgrade", request,
                new ResultCallback<EsdRequestResult>() {
                    @Override
                    public void onResult(final EsdRequestResult result) {
                        final int flag = result == null ? -1 : result.getFailflag();
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (flag != 0) {
                                    device.onUpdateState(Device.UPDATE_NONE, flag);
                                } else {
                                    device.onUpdateState(Device.UPDATE_INSTALLING, 0);
                                    followInstall(device, newVersion);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Re-reads the list every few seconds while the device installs; the update ends once the
     * device reports the new version (the install timeout of the device covers a camera that
     * never does).
     */
    private void followInstall(final Device device, final String newVersion) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!device.isUpdating()) {
                    return;
                }
                fetchFromServer(null, new DeviceListCallback() {
                    @Override
                    public void onDevices(List<Device> list) {
                        if (!device.isUpdating()) {
                            return;
                        }
                        if (newVersion != null && newVersion.equals(device.getFirmwareVersion())) {
                            device.onUpdateState(Device.UPDATE_NONE, 0);
                            saveDevice(device);
                            for (DeviceListener l : listeners) {
                                l.onUpdatingStatus(device, 0);
                            }
                        } else {
                            followInstall(device, newVersion);
                        }
                    }
                });
            }
        }, INSTALL_POLL_MS);
    }

    // ---------------------------------------------------------------- pushes

    @Override
    public void dispatch(final EventType eventType, final Object data, final Map<String, String> extras) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                handlePush(eventType, data, extras);
            }
        });
    }

    private void handlePush(EventType eventType, Object data, Map<String, String> extras) {
        Device device = deviceOf(data, extras);
        switch (eventType) {
            case AddNewCamera:
            case ServiceExpired:
            case ServiceUpgraded:
                final boolean service = eventType != EventType.AddNewCamera;
                final String srcId = device == null ? null : device.getSrcId();
                fetchFromServer(null, new DeviceListCallback() {
                    @Override
                    public void onDevices(List<Device> list) {
                        if (list == null) {
                            return;
                        }
                        notifyListChanged(getDevices(), DeviceStatus.SERVER);
                        Device changed = find(srcId);
                        if (service && changed != null) {
                            for (DeviceListener l : listeners) {
                                l.onServiceChanged(changed);
                            }
                        }
                    }
                });
                break;
            case AddNewCameraError:
                JSONObject error = data instanceof JSONObject ? (JSONObject) data : toJson(data);
                for (DeviceListener l : listeners) {
                    l.onAddDeviceError(error);
                }
                break;
            case DeleteCamera:
                String removedId = device != null ? device.getSrcId() : data instanceof String ? (String) data : null;
                if (removedId != null) {
                    Device d = find(removedId);
                    if (d != null) {
                        devices.remove(d);
                        d.release();
                    }
                    String token = AppContext.getInstance().getToken();
                    for (DeviceListener l : listeners) {
                        l.onDeviceRemoved(removedId, token, true);
                    }
                    updateSubCounts();
                }
                break;
            case DownloadProgress:
                if (device != null) {
                    device.onUpdateProgress(toInt(valueOf(data, extras, "progress"), device.getUpdateProgress()));
                    for (DeviceListener l : listeners) {
                        l.onDownloadProgress(device);
                    }
                }
                break;
            case UpdatingCamera:
                if (device != null) {
                    int status = toInt(valueOf(data, extras, "status"), 0);
                    int code = toInt(valueOf(data, extras, "code"), 0);
                    device.onUpdateState(status, code);
                    saveDevice(device);
                    for (DeviceListener l : listeners) {
                        l.onUpdatingStatus(device, status);
                    }
                }
                break;
            case DoorbellSleepOn:
            case DoorbellSleepOff:
                if (device != null) {
                    device.setDormant(eventType == EventType.DoorbellSleepOn);
                    device.setOnline(eventType == EventType.DoorbellSleepOff);
                }
                break;
            default:
                break;
        }
        for (DeviceListener l : listeners) {
            l.onDeviceMessage(eventType, data, extras);
        }
    }

    /** A camera reports itself online, offline, on, off or busy. */
    @Override
    public void notifyStatus(final String deviceId, final String status, final Object data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Device device = find(deviceId);
                if (device == null || status == null) {
                    return;
                }
                String s = status.toLowerCase();
                if ("1".equals(s) || "online".equals(s)) {
                    device.setDormant(false);
                    device.setOnline(true);
                    notifyOnline(device, true, data);
                } else if ("0".equals(s) || "offline".equals(s)) {
                    device.setOnline(false);
                    notifyOnline(device, false, data);
                } else if ("on".equals(s) || "turnon".equals(s)) {
                    device.setPoweredOn(true);
                    for (DeviceListener l : listeners) {
                        l.onDeviceTurnOn(device);
                    }
                } else if ("off".equals(s) || "turnoff".equals(s) || s.startsWith("offby")) {
                    device.setPoweredOn(false);
                    for (DeviceListener l : listeners) {
                        l.onDeviceTurnOff(device);
                    }
                } else if ("busy".equals(s)) {
                    device.setOccupied(true);
                    for (DeviceListener l : listeners) {
                        l.onCameraBusy(device);
                    }
                } else if ("idle".equals(s)) {
                    device.setOccupied(false);
                }
                saveDevice(device);
            }
        });
    }

    /** Any other camera event is handed on as an unknown event. */
    @Override
    public void notifyEvent(final String deviceId, final String event, final Object data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Device device = find(deviceId);
                if (device == null) {
                    return;
                }
                if (data instanceof com.messaging.core.event.CommandEvent) {
                    for (DeviceListener l : listeners) {
                        l.onUnknownEvent(device, (com.messaging.core.event.CommandEvent) data);
                    }
                } else if (event != null) {
                    notifyStatus(deviceId, event, data);
                }
            }
        });
    }

    private void notifyOnline(Device device, boolean online) {
        notifyOnline(device, online, null);
    }

    private void notifyOnline(Device device, boolean online, Object data) {
        for (DeviceListener l : listeners) {
            if (online) {
                l.onDeviceOnline(device, data);
            } else {
                l.onDeviceOffline(device, false);
            }
        }
    }

    /** The device a push names: a Device, a srcId, or the header's device id (and channel). */
    private Device deviceOf(Object data, Map<String, String> extras) {
        if (data instanceof Device) {
            return find(((Device) data).getSrcId());
        }
        String key = buildDeviceKey(extras);
        if (!TextUtils.isEmpty(key)) {
            Device d = getDeviceByKey(null, key);
            if (d != null) {
                return d;
            }
        }
        if (data instanceof String) {
            Device d = find((String) data);
            if (d != null) {
                return d;
            }
            JSONObject json = toJson(data);
            if (json != null) {
                return find(json.optString("deviceid", json.optString("srcId")));
            }
        }
        return null;
    }

    private static String valueOf(Object data, Map<String, String> extras, String name) {
        if (extras != null && extras.get(name) != null) {
            return extras.get(name);
        }
        if (data instanceof Number) {
            return String.valueOf(data);
        }
        JSONObject json = data instanceof JSONObject ? (JSONObject) data : toJson(data);
        return json == null ? null : json.optString(name, null);
    }

    private static JSONObject toJson(Object data) {
        if (data instanceof String) {
            try {
                return new JSONObject((String) data);
            } catch (org.json.JSONException e) {
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private void notifyListChanged(final List<Device> list, final DeviceStatus status) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listed = true;
                for (DeviceListener l : listeners) {
                    l.onDeviceListChanged(new ArrayList<>(list), status);
                }
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
