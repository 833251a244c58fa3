/*
 * Models one listed camera, base station, DVR channel or doorbell. Plain accessors hold the
 * server-listed and stored properties, while the live-state setters and the firmware-update
 * methods change fields and then call notifyStatus or fireUpdateStatus to pass events to three
 * CopyOnWriteArrayList listener lists. getDeviceStatus folds online, dormant, disconnected,
 * poweredOn, bound, restricted, occupied and updateState into one Status, and setDeviceStatus maps
 * a Status back onto those fields. A firmware update runs startUpdate, then onUpdateProgress
 * reports, then onUpdateState; each step re-arms a main-looper timer that reports a download or
 * install timeout if the next report is late. copyFrom refreshes properties from a newer copy by
 * reflection while keeping listeners, timers and an update in progress.
 */
package com.privarex.devicecomponents;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.privarex.devicecomponents.upgrade.ProgressListener;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clsdk.model.ICameraInfo;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One camera (or base station, DVR channel, doorbell) of the account, as listed by the cloud and
 * stored in the local camera table. Holds the listed properties plus the live state that pushes
 * and device callbacks change (online, power, sleep, firmware update), and fans that state out to
 * DeviceEvents listeners and DeviceUpdateCallbacks listeners.
 */
public class Device implements ICameraInfo, Cloneable {

    /** Row status shown by the device list, derived from the device state. */
    public enum Status {
        CLDeviceInfoStatusUnknown(0),
        CLDeviceInfoStatusOn(1),
        CLDeviceInfoStatusOffline(2),
        CLDeviceInfoStatusSleep(3),
        CLDeviceInfoStatusTurnOff(4),
        CLDeviceInfoStatusBusy(5),
        CLDeviceInfoStatusUnUsed(6),
        CLDeviceInfoStatusHasUpdate(7),
        CLDeviceInfoStatusUpdateIsDowning(8),
        CLDeviceInfoStatusUpdateInstalling(9),
        CLDeviceInfoStatusOffByUpdate(10);

        /**
         * The number sent to listeners by notifyStatus and matched back by fromCode.
         */
        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Linear search over the eleven values that matches the code, not the ordinal. For
         * example, code 7 returns CLDeviceInfoStatusHasUpdate, while 42 or -1 falls through to
         * CLDeviceInfoStatusUnknown, which setDeviceStatus ignores.
         */
        public static Status fromCode(int code) {
            for (Status s : values()) {
                if (s.code == code) {
                    return s;
                }
            }
            return CLDeviceInfoStatusUnknown;
        }
    }

    /** Firmware update phases. */
    public static final int UPDATE_NONE = 0;
    /**
     * updateState always holds one of these five values. DOWNLOADING, INSTALLING and OFFLINE count
     * as an update in progress for isUpdating, and getDeviceStatus checks those three before
     * anything else.
     */
    public static final int UPDATE_AVAILABLE = 1;
    public static final int UPDATE_DOWNLOADING = 2;
    public static final int UPDATE_INSTALLING = 3;
    public static final int UPDATE_OFFLINE = 4;

    /** ptzFeature bits. */
    public static final int FEATURE_PTZ = 0x10;
    /**
     * Tested against ptzFeature with a bitwise AND. For example, ptzFeature 0x830 sets all three
     * bits, while 0x10 sets only PTZ.
     */
    public static final int FEATURE_ZOOM = 0x20;
    public static final int FEATURE_FISHEYE = 0x800;

    /** Model prefixes that tell device families apart. */
    private static final String MODEL_BASE_STATION = "BaseStation";
    /**
     * modelIs checks these as case-insensitive substrings of model, so a model such as "xes-2"
     * counts as XES, and "DH" matches any model containing those two letters.
     */
    private static final String MODEL_DOORBELL = "Doorbell";
    private static final String MODEL_DVR = "DVR";
    private static final String MODEL_XES = "XES";
    private static final String MODEL_OOES = "OOES";
    private static final String MODEL_DH = "DH";

    /**
     * 10 * 60 * 1000 = 600000 ms of silence in the download phase before onDownloadTimeout fires.
     * INSTALL_TIMEOUT_MS is 300000 ms for the install phase.
     */
    static final long DOWNLOAD_TIMEOUT_MS = 10 * 60 * 1000L;
    static final long INSTALL_TIMEOUT_MS = 5 * 60 * 1000L;

    // stored columns
    private int dbId;
    private String email;
    private String name;
    private String srcId;
    private String did;
    private boolean online;
    private String liveUrl;
    private String thumbnailURL;
    private String latestDvrCheckedTime;
    /**
     * Bit set read by isFishEyeCamera, supportsPtz and supportsZoom through the FEATURE_ masks.
     */
    private int ptzFeature;
    private int serviceId;
    private String timeZone;
    private int serviceDays;
    /**
     * Only 1 means active cloud service; isExpired treats every other value as expired.
     */
    private int dvrStatus;
    private String serviceName;
    private int index;
    private String timestamp;
    private String hdVideo;
    private int shareState;
    private String shareId;
    private boolean supportLiveCtrl;
    private boolean supportViewTimeline;
    private String parentMac;
    private String model;
    private String deviceTag;
    /**
     * copyFrom keeps the old value when a newer copy arrives without one.
     */
    private String sortId;

    // listed, not stored
    private String token;
    private String unifiedId;
    private String channelNo;
    private String region;
    private String serialNumber;
    private String uid;
    private String key;
    private String accountId;
    private String accessKey;
    private String relaySrcId;
    private String relayServerHost;
    /**
     * 0 whenever the port text was missing or not a number.
     */
    private int relayServerPort;
    private String fisheyeInstallPos;
    private String firmwareVersion;
    private String hadAddSubRelays;
    private String privView;
    private String privPTZ;
    private int maxSubCount;
    private int followType;
    private int serviceStatus;
    private int playRecordMode;
    private int imageType;
    private int audioFormat;
    private int channelCount;
    private int availableChannelCount;
    /**
     * Starts at 1.0, meaning no zoom; supportsZoom needs either a value above 1.0 or the zoom bit.
     */
    private float maxZoom = 1.0f;
    private int[] priorityAccess;
    private boolean supportNewP2P;
    private boolean supportSdcard;
    private boolean supportP2PThumbnail;
    private boolean supportPeopleDetection;
    private boolean supportTimeOSD;
    private boolean timeOSDFeature;
    private boolean supportLightControl;
    private int lightControlValue;
    private boolean supportP2PWakeup;
    private boolean directLive;
    private boolean relayCapable;
    private boolean fullRelay;
    /**
     * hardwareDecoder and liveViewEnabled start true and have no setter here, so only copyFrom can
     * change them from another copy.
     */
    private boolean hardwareDecoder = true;
    private boolean liveViewEnabled = true;
    private boolean expireAllowPlayback;
    private boolean localOnly;

    // live state
    private boolean poweredOn = true;
    /**
     * Sleep flag. While offline it turns the row into Sleep, unless disconnected is also set.
     */
    private boolean dormant;
    /**
     * Set by setDeviceStatus(Offline) and cleared by going online or by Sleep. It makes an
     * offline, dormant device show Offline instead of Sleep.
     */
    private boolean disconnected;
    private boolean occupied;
    private boolean restricted;
    /**
     * Starts true; false makes getDeviceStatus report UnUsed once the device is online and
     * powered.
     */
    private boolean bound = true;
    /**
     * Forces supportsDirectLive and isLocalOnly to true whatever directLive and localOnly hold.
     */
    private boolean apMode;
    private String apIv2;
    private String apKey2;
    private String apKey3;

    // firmware update
    private DeviceUpdateInfo updateInfo;
    /**
     * Current update phase, one of the UPDATE_ constants.
     */
    private int updateState = UPDATE_NONE;
    private int updateProgress;
    /**
     * True when the last update info had type 2; isForceUpdate also needs a non-NONE phase.
     */
    private boolean forceUpdate;
    /**
     * True from startUpdate until the update ends, is stopped or is cleared. getUpdateStatus uses
     * it to tell waiting from downloading, and onUpdateState uses it to decide whether completion
     * callbacks go out.
     */
    private boolean updateRequested;

    /**
     * Transient, so copyFrom leaves them on this object. The copy-on-write lists let a listener
     * add or remove itself inside a callback without disturbing the loop that is calling it.
     */
    private transient final List<DeviceEvents.DeviceListener> listeners = new CopyOnWriteArrayList<>();
    private transient final List<DeviceUpdateCallbacks.UpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private transient final List<ProgressListener> progressListeners = new CopyOnWriteArrayList<>();
    /**
     * Created on the first armTimeout and bound to the main looper. timeoutTask is the single
     * pending timer, or null when none is armed.
     */
    private transient Handler timeoutHandler;
    private transient Runnable timeoutTask;

    /**
     * Empty device that clone fills through copyFrom.
     */
    public Device() {
    }

    /** A device known only by its source id (MAC), e.g. a camera reached in AP mode. */
    public Device(String srcId) {
        this.srcId = srcId;
    }

    /** A device row of the given account e-mail and share state. */
    public Device(String email, int shareState) {
        this.email = email;
        this.shareState = shareState;
    }

    // ---------------------------------------------------------------- stored columns

    public int getDbId() { return dbId; }
    public void setDbId(int dbId) { this.dbId = dbId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    @Override
    public String getSrcId() { return srcId; }
    public void setSrcId(String srcId) { this.srcId = srcId; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public boolean isOnline() { return online; }
    public String getLiveUrl() { return liveUrl; }
    public void setLiveUrl(String liveUrl) { this.liveUrl = liveUrl; }
    public String getThumbnailURL() { return thumbnailURL; }
    public void setThumbnailURL(String thumbnailURL) { this.thumbnailURL = thumbnailURL; }
    public String getLatestDvrCheckedTime() { return latestDvrCheckedTime; }
    public void setLatestDvrCheckedTime(String t) { this.latestDvrCheckedTime = t; }
    public int getPtzFeature() { return ptzFeature; }
    public void setPtzFeature(int ptzFeature) { this.ptzFeature = ptzFeature; }
    public int getServiceId() { return serviceId; }
    public void setServiceId(int serviceId) { this.serviceId = serviceId; }
    public String getTimeZone() { return timeZone; }
    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
    public int getServiceDays() { return serviceDays; }
    public void setServiceDays(int serviceDays) { this.serviceDays = serviceDays; }
    public int getDvrStatus() { return dvrStatus; }
    public void setDvrStatus(int dvrStatus) { this.dvrStatus = dvrStatus; }
    public String getServiceName() { return serviceName; }
    public void setServiceName(String serviceName) { this.serviceName = serviceName; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getHDVideo() { return hdVideo; }
    public void setHDVideo(String hdVideo) { this.hdVideo = hdVideo; }
    public int getShareState() { return shareState; }
    public void setShareState(int shareState) { this.shareState = shareState; }
    public String getShareId() { return shareId; }
    public void setShareId(String shareId) { this.shareId = shareId; }
    public boolean isSupportLiveCtrl() { return supportLiveCtrl; }
    public void setSupportLiveCtrl(boolean b) { this.supportLiveCtrl = b; }
    public boolean isSupportViewTimeline() { return supportViewTimeline; }
    public void setSupportViewTimeline(boolean b) { this.supportViewTimeline = b; }
    public String getParentMac() { return parentMac; }
    public void setParentMac(String parentMac) { this.parentMac = parentMac; }
    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }
    public String getDeviceTag() { return deviceTag; }
    public void setDeviceTag(String deviceTag) { this.deviceTag = deviceTag; }
    public String getSortId() { return sortId; }
    public void setSortId(String sortId) { this.sortId = sortId; }

    // ---------------------------------------------------------------- listed properties

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUnifiedId() { return unifiedId; }
    public void setUnifiedId(String unifiedId) { this.unifiedId = unifiedId; }
    public String getChannelNo() { return channelNo; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getSerialNumber() { return serialNumber; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getAccountId() { return accountId; }
    public String getAccessKey() { return accessKey; }
    public String getFirmwareVersion() { return firmwareVersion; }
    public void setFirmwareVersion(String version) { this.firmwareVersion = version; }
    public String getFisheyeInstallPos() { return fisheyeInstallPos; }
    public void setFisheyeInstallPos(String pos) { this.fisheyeInstallPos = pos; }
    public String getPrivView() { return privView; }
    public String getPrivPTZ() { return privPTZ; }
    public int getMaxSubCount() { return maxSubCount; }
    public void setMaxSubCount(int maxSubCount) { this.maxSubCount = maxSubCount; }
    public int getFollowType() { return followType; }
    public void setFollowType(int followType) { this.followType = followType; }
    public int getServiceStatus() { return serviceStatus; }
    public void setServiceStatus(int serviceStatus) { this.serviceStatus = serviceStatus; }
    public int getPlayRecordMode() { return playRecordMode; }
    public void setPlayRecordMode(int mode) { this.playRecordMode = mode; }
    public int getImageType() { return imageType; }
    public void setImageType(int imageType) { this.imageType = imageType; }
    public int getAudioFormat() { return audioFormat; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int n) { this.channelCount = n; }
    public int getAvailableChannelCount() { return availableChannelCount; }
    public void setAvailableChannelCount(int n) { this.availableChannelCount = n; }
    public float getMaxZoom() { return maxZoom; }
    public void setMaxZoom(float maxZoom) { this.maxZoom = maxZoom; }
    public int[] getPriorityAccess() { return priorityAccess; }
    public void setPriorityAccess(int[] priorityAccess) { this.priorityAccess = priorityAccess; }
    public boolean isSupportNewP2P() { return supportNewP2P; }
    public void setSupportNewP2P(boolean b) { this.supportNewP2P = b; }
    public boolean isSupportSdcard() { return supportSdcard; }
    public void setSupportSdcard(boolean b) { this.supportSdcard = b; }
    public boolean isSupportP2PThumbnail() { return supportP2PThumbnail; }
    public void setSupportP2PThumbnail(boolean b) { this.supportP2PThumbnail = b; }
    public boolean isSupportPeopleDetection() { return supportPeopleDetection; }
    public void setSupportPeopleDetection(boolean b) { this.supportPeopleDetection = b; }
    public boolean isSupportTimeOSD() { return supportTimeOSD; }
    public boolean getTimeOSDFeature() { return timeOSDFeature; }
    public boolean isSupportLightControl() { return supportLightControl; }
    public void setSupportLightControl(boolean b) { this.supportLightControl = b; }
    public int getLightControlValue() { return lightControlValue; }
    public void setLightControlValue(int v) { this.lightControlValue = v; }
    public boolean supportsP2PWakeup() { return supportP2PWakeup; }
    public void setSupportP2PWakeup(boolean b) { this.supportP2PWakeup = b; }
    /**
     * A device in AP mode counts as directly reachable even when directLive is false.
     */
    public boolean supportsDirectLive() { return directLive || apMode; }
    public void setDirectLive(boolean b) { this.directLive = b; }
    public boolean isRelayCapable() { return relayCapable; }
    public void setRelayCapable(boolean b) { this.relayCapable = b; }
    public boolean allowFullRelay() { return fullRelay; }
    public boolean useHardwareDecoder() { return hardwareDecoder; }
    public boolean isLiveViewEnabled() { return liveViewEnabled; }
    public boolean isExpireAllowPlayback() { return expireAllowPlayback; }
    /**
     * AP mode also forces local-only, whatever localOnly holds.
     */
    public boolean isLocalOnly() { return localOnly || apMode; }
    public String getHadAddSubRelays() { return hadAddSubRelays; }

    public void setHadAddSubRelays(String count) {
        this.hadAddSubRelays = count;
    }

    /** The id under which the relay knows this device: its own, or the parent's for a channel. */
    public String getRelaySrcId() {
        // An explicit relay id wins. Otherwise a sub-device, whose parentMac differs from its
        // srcId, is reached through its parent. For example, srcId "B1" with parentMac "A0" and no
        // relay id gives "A0", and a stand-alone camera gives its own srcId.
        if (!TextUtils.isEmpty(relaySrcId)) {
            return relaySrcId;
        }
        return isSubDevice() ? parentMac : srcId;
    }


    public String getRelayServerHost() { return relayServerHost; }
    public void setRelayServerHost(String host) { this.relayServerHost = host; }
    public int getRelayServerPort() { return relayServerPort; }

    /** The port arrives as text from pushes and AP records; anything not numeric leaves 0. */
    public void setRelayServerPort(String port) {
        try {
            // For example, " 8080 " becomes 8080. null is parsed as "" and, like "abc" or a value
            // beyond the int range, throws NumberFormatException, which leaves 0.
            relayServerPort = Integer.parseInt(port == null ? "" : port.trim());
        } catch (NumberFormatException e) {
            relayServerPort = 0;
        }
    }

    /** The channel's event-source prefix digit for the timeline service (its channel number). */
    public int getSourcePrefix() {
        // channelNo "3" gives 3. null, empty or non-numeric text throws NumberFormatException and
        // yields 0.
        try {
            return Integer.parseInt(channelNo);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The parent getters and setter all read or write parentMac, so getParentSrcId and
     * getParentDeviceId return the same value.
     */
    public String getParentSrcId() {
        return parentMac;
    }

    public void setParentSrcId(String parentSrcId) {
        this.parentMac = parentSrcId;
    }

    public String getParentDeviceId() {
        return parentMac;
    }

    /**
     * Same value as getMaxSubCount.
     */
    public int getMaxSubNo() {
        return maxSubCount;
    }

    /** The device's time zone, or the phone's when the device has none or an unknown one. */
    public TimeZone getTimeZone(Context context) {
        if (!TextUtils.isEmpty(timeZone)) {
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a "GMT" result
            // is kept only when the stored text itself names GMT or is "UTC". For example,
            // "Europe/Paris" keeps its zone, "GMT+08:00" keeps a GMT+08:00 zone, and an unknown
            // name falls through to the phone's default.
            TimeZone tz = TimeZone.getTimeZone(timeZone);
            if (!"GMT".equals(tz.getID()) || timeZone.startsWith("GMT") || "UTC".equals(timeZone)) {
                return tz;
            }
        }
        return TimeZone.getDefault();
    }

    // ---------------------------------------------------------------- families and features

    public boolean isSubDevice() {
        // The comparison ignores case, so parentMac "AA11" with srcId "aa11" is not a sub-device;
        // isDvrChannel handles that channel-copy case separately.
        return !TextUtils.isEmpty(parentMac) && !parentMac.equalsIgnoreCase(srcId);
    }

    public boolean isChannel() {
        return isSubDevice() && !TextUtils.isEmpty(channelNo);
    }

    public boolean isBaseStation() {
        // && binds tighter than ||. A model naming BaseStation always counts; otherwise a device
        // counts when maxSubCount is above 0 and it has no distinct parent.
        return modelIs(MODEL_BASE_STATION) || maxSubCount > 0 && !isSubDevice();
    }

    public boolean isDvr() {
        return modelIs(MODEL_DVR) && !isSubDevice();
    }

    /** Also true for a channel copy of a DVR: its parent id is its own id and it has a channel number. */
    public boolean isDvrChannel() {
        // Covers a row whose parentMac equals its own srcId, ignoring case, and that carries a
        // channel number; isSubDevice rejects such a row.
        boolean channelCopy = !TextUtils.isEmpty(channelNo) && srcId != null && srcId.equalsIgnoreCase(parentMac);
        // Grouped as (sub-device or channel copy) and (DVR model, or a channel number under a
        // parent that is not a base station). A base-station child with a channel number is
        // therefore excluded unless its model names DVR.
        return (isSubDevice() || channelCopy) && (modelIs(MODEL_DVR) || !TextUtils.isEmpty(channelNo) && !isBaseStationChild());
    }

    private boolean isBaseStationChild() {
        // Looks up the parent by parentMac through the DeviceManager singleton; if no parent is
        // found, the device is not treated as a base-station child.
        Device parent = DeviceManager.getInstance().findDevice(null, parentMac);
        return parent != null && parent.isBaseStation();
    }

    public boolean isDoorbell() {
        return modelIs(MODEL_DOORBELL);
    }

    public boolean isXesDevice() {
        return modelIs(MODEL_XES);
    }

    public boolean isOoesDevice() {
        return modelIs(MODEL_OOES);
    }

    /** Devices of the DH family play through the DH player and settings pages. */
    public boolean isDhDevice() {
        // Any sub-device or base station counts whatever its model, as does any model containing
        // DH, XES, OOES or Doorbell.
        return modelIs(MODEL_DH) || isXesDevice() || isOoesDevice() || isDoorbell() || isBaseStation() || isSubDevice();
    }

    private boolean modelIs(String family) {
        // A null model never matches; both sides are upper-cased, so the substring test ignores
        // case.
        return model != null && model.toUpperCase().contains(family.toUpperCase());
    }

    public boolean isFishEyeCamera() {
        return (ptzFeature & FEATURE_FISHEYE) != 0;
    }

    public boolean supportsPtz() {
        return (ptzFeature & FEATURE_PTZ) != 0;
    }

    public boolean supportsZoom() {
        // Because maxZoom starts at 1.0, a device without the zoom bit needs a reported maxZoom
        // above 1.0, such as 4.0, to count as zoomable.
        return (ptzFeature & FEATURE_ZOOM) != 0 || maxZoom > 1.0f;
    }

    /** Share state 1 = shared with me (read-only, no settings or updates). */
    public boolean isPrivateShare() {
        return shareState == 1;
    }

    public boolean isRelayed() {
        // The relay is used only when the device is relay-capable and lacks new P2P support.
        return relayCapable && !supportNewP2P;
    }

    /** Cloud service: dvrStatus 1 = active, 2 = expired, 0 = never bought; only 1 is in force. */
    public boolean isExpired() {
        // Any value other than 1 counts as expired, including 0 and unknown codes.
        return dvrStatus != 1;
    }

    /** Play record mode 2 = recordings come from the camera's SD card. */
    public boolean isPlayRecordWithSDCard() {
        return playRecordMode == 2;
    }

    /** P2P thumbnails need the device awake and online; cloud ones need a URL. */
    public boolean canLoadThumbnail() {
        // Offline, sleeping or switched-off devices never load a thumbnail, even when a cloud URL
        // exists.
        if (!online || dormant || !poweredOn) {
            return false;
        }
        return supportP2PThumbnail || !TextUtils.isEmpty(thumbnailURL);
    }

    /** Settings pages must first reach the camera when it sleeps or is a channel behind a parent. */
    public boolean needsConnectionCheck() {
        // Doorbells are always checked; other devices only while dormant or when they sit behind a
        // parent.
        return dormant || isDoorbell() || isSubDevice();
    }

    // ---------------------------------------------------------------- live state

    public void setOnline(boolean online) {
        // Going online always clears disconnected, even when online was already true. Listeners
        // hear onStatus only when the online flag actually flips.
        boolean changed = this.online != online;
        this.online = online;
        if (online) {
            disconnected = false;
        }
        if (changed) {
            notifyStatus();
        }
    }

    public boolean isPoweredOn() {
        return poweredOn;
    }

    public boolean isCameraOn() {
        return poweredOn;
    }

    public void setPoweredOn(boolean on) {
        // Only a real change notifies, so repeating the same value is silent.
        if (poweredOn != on) {
            poweredOn = on;
            notifyStatus();
        }
    }

    public boolean isDormant() { return dormant; }

    public void setDormant(boolean dormant) {
        if (this.dormant != dormant) {
            this.dormant = dormant;
            notifyStatus();
        }
    }

    public boolean isDisconnected() { return disconnected; }
    public boolean isOccupied() { return occupied; }
    /**
     * Unlike setOnline, setPoweredOn and setDormant, this does not notify. Busy appears on the
     * next notification or getDeviceStatus call.
     */
    public void setOccupied(boolean b) { this.occupied = b; }
    public boolean isRestricted() { return restricted; }
    public boolean isBound() { return bound; }

    /** An unbound camera stub (removed from the camera but still listed) shows as unused. */
    public void setBound(boolean bound) {
        // Changes the row to or from UnUsed without notifying listeners.
        this.bound = bound;
    }

    public boolean isApMode() { return apMode; }
    public void setApMode(boolean apMode) { this.apMode = apMode; }
    public String getApIv2() { return apIv2; }
    public void setApIv2(String iv) { this.apIv2 = iv; }
    public String getApKey2() { return apKey2; }
    public void setApKey2(String key) { this.apKey2 = key; }
    public String getApKey3() { return apKey3; }
    public void setApKey3(String key) { this.apKey3 = key; }

    /**
     * The status of the list row. An update in progress wins, then reachability, power, use and a
     * pending update; a plain working camera is On.
     */
    public Status getDeviceStatus() {
        // Update phases are checked first, so a camera installing firmware shows Installing even
        // while offline.
        if (updateState == UPDATE_DOWNLOADING) {
            return Status.CLDeviceInfoStatusUpdateIsDowning;
        }
        if (updateState == UPDATE_INSTALLING) {
            return Status.CLDeviceInfoStatusUpdateInstalling;
        }
        if (updateState == UPDATE_OFFLINE) {
            return Status.CLDeviceInfoStatusOffByUpdate;
        }
        if (!online) {
            // An offline, dormant device shows Sleep only while disconnected is false;
            // setDeviceStatus(Offline) sets disconnected and turns the same device into Offline.
            return dormant && !disconnected ? Status.CLDeviceInfoStatusSleep : Status.CLDeviceInfoStatusOffline;
        }
        if (!poweredOn) {
            return Status.CLDeviceInfoStatusTurnOff;
        }
        if (!bound || restricted) {
            return Status.CLDeviceInfoStatusUnUsed;
        }
        if (occupied) {
            return Status.CLDeviceInfoStatusBusy;
        }
        // Reached only when the device is online, powered, bound, unrestricted and idle. Busy
        // therefore outranks HasUpdate, so an occupied camera with an update shows Busy.
        if (updateState == UPDATE_AVAILABLE) {
            return Status.CLDeviceInfoStatusHasUpdate;
        }
        return Status.CLDeviceInfoStatusOn;
    }

    /** Applies a status code (see Status) reported by the cloud, a push or a setting result. */
    public void setDeviceStatus(int code) {
        // Unrecognised codes become Unknown, which changes nothing.
        setDeviceStatus(Status.fromCode(code));
    }

    public void setDeviceStatus(Status status) {
        // Fields are written directly rather than through the setters, so listeners get a single
        // onStatus after the switch instead of one per field.
        switch (status) {
            case CLDeviceInfoStatusOn:
                // On leaves bound, restricted and updateState alone, so getDeviceStatus can still
                // report UnUsed, an update phase or HasUpdate afterwards.
                online = true;
                poweredOn = true;
                dormant = false;
                occupied = false;
                break;
            case CLDeviceInfoStatusOffline:
                online = false;
                disconnected = true;
                break;
            case CLDeviceInfoStatusSleep:
                online = false;
                dormant = true;
                disconnected = false;
                break;
            case CLDeviceInfoStatusTurnOff:
                poweredOn = false;
                break;
            case CLDeviceInfoStatusBusy:
                occupied = true;
                break;
            case CLDeviceInfoStatusUnUsed:
                bound = false;
                break;
            case CLDeviceInfoStatusUpdateIsDowning:
                updateState = UPDATE_DOWNLOADING;
                break;
            case CLDeviceInfoStatusUpdateInstalling:
                updateState = UPDATE_INSTALLING;
                break;
            case CLDeviceInfoStatusOffByUpdate:
                updateState = UPDATE_OFFLINE;
                break;
            case CLDeviceInfoStatusHasUpdate:
                updateState = UPDATE_AVAILABLE;
                break;
            default:
                // Unknown returns before notifyStatus, so no listener is told.
                return;
        }
        notifyStatus();
    }

    /** A short English description of the state, for logs. */
    public String getStatusText() {
        // For example, downloading at 40 percent gives "UpdateIsDowning 40%", and a working camera
        // gives "On".
        return getDeviceStatus().name().replace("CLDeviceInfoStatus", "")
                + (updateState == UPDATE_DOWNLOADING || updateState == UPDATE_INSTALLING ? " " + updateProgress + "%" : "");
    }

    // ---------------------------------------------------------------- firmware update

    public void setUpdateInfo(DeviceUpdateInfo info) {
        this.updateInfo = info;
        // A null info is stored but leaves updateState and forceUpdate as they were.
        if (info == null) {
            return;
        }
        forceUpdate = info.getUpdateType() == 2;
        // An update already in progress keeps its phase; only the forced flag is refreshed.
        if (isUpdating()) {
            return;
        }
        // For example, type 1 with new version "2.1" gives UPDATE_AVAILABLE, while type 0 or an
        // empty new version gives UPDATE_NONE.
        updateState = offersUpdate(info) ? UPDATE_AVAILABLE : UPDATE_NONE;
    }

    /** Update type 1 is an optional update, 2 a forced one; 0 or no version is none. */
    private static boolean offersUpdate(DeviceUpdateInfo info) {
        return info != null && info.getUpdateType() != 0 && !TextUtils.isEmpty(info.getNewVersion());
    }

    public DeviceUpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public boolean isHaveUpdate() {
        return updateState == UPDATE_AVAILABLE;
    }

    public boolean isForceUpdate() {
        // The forced flag counts only while some update phase is set.
        return forceUpdate && updateState != UPDATE_NONE;
    }

    /** A pending update the user has not started yet. */
    public boolean needsUpdate() {
        return updateState == UPDATE_AVAILABLE && !updateRequested;
    }

    public boolean isUpdating() {
        return updateState == UPDATE_DOWNLOADING || updateState == UPDATE_INSTALLING || updateState == UPDATE_OFFLINE;
    }

    public boolean isDownloading() {
        return updateState == UPDATE_DOWNLOADING;
    }

    public boolean isInstalling() {
        return updateState == UPDATE_INSTALLING;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    /** Forgets a failed or finished update so the next check starts clean. */
    public void clearUpdateFlag() {
        // Unlike stopUpdate, an in-progress phase always returns to UPDATE_AVAILABLE whatever
        // updateInfo holds, and no listener is notified.
        cancelTimeout();
        updateRequested = false;
        updateProgress = 0;
        if (isUpdating()) {
            updateState = UPDATE_AVAILABLE;
        }
    }

    /** The update phase as the player page shows it. */
    public UpdateStatus getUpdateStatus() {
        switch (updateState) {
            case UPDATE_DOWNLOADING:
                // Right after startUpdate the progress is 0, so the page shows WaitingUpdate until
                // the first report above 0. OFFLINE is shown as Installing.
                return updateRequested && updateProgress == 0 ? UpdateStatus.WaitingUpdate : UpdateStatus.Downloading;
            case UPDATE_INSTALLING:
            case UPDATE_OFFLINE:
                return UpdateStatus.Installing;
            case UPDATE_AVAILABLE:
                return UpdateStatus.HasUpdate;
            default:
                return UpdateStatus.None;
        }
    }

    public void addProgressListener(ProgressListener listener) {
        // null and duplicates are ignored; the update-listener list below follows the same rule.
        if (listener != null && !progressListeners.contains(listener)) {
            progressListeners.add(listener);
        }
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    public void addUpdateListener(DeviceUpdateCallbacks.UpdateListener listener) {
        if (listener != null && !updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
    }

    public void removeUpdateListener(DeviceUpdateCallbacks.UpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Asks the camera, through the cloud, to download and install the new firmware. Progress and
     * the end arrive later as pushes (DeviceManager hands them to onUpdateProgress and
     * onUpdateState); a stalled phase ends in a download or install timeout.
     */
    public void startUpdate() {
        // Needs either update info or a phase already set, for example from
        // setDeviceStatus(HasUpdate); with neither, nothing happens. Without info, the versions
        // passed on are null.
        if (updateInfo == null && updateState == UPDATE_NONE) {
            return;
        }
        updateRequested = true;
        updateProgress = 0;
        updateState = UPDATE_DOWNLOADING;
        String newVersion = updateInfo == null ? null : updateInfo.getNewVersion();
        String curVersion = updateInfo == null ? null : updateInfo.getCurrentVersion();
        // The module number is always 0 here.
        int module = 0;
        // Listeners hear onUpdateRequest and the DOWNLOADING status before the request goes out.
        // The download timer is also armed first, so a request that is never answered still times
        // out after ten minutes.
        for (DeviceUpdateCallbacks.UpdateListener l : updateListeners) {
            l.onUpdateRequest(srcId, module, newVersion, curVersion);
        }
        fireUpdateStatus();
        armTimeout(DOWNLOAD_TIMEOUT_MS, false);
        DeviceManager.getInstance().requestFirmwareUpdate(this, newVersion);
    }

    /** Stops following an update (after a failure); the device keeps its pending update. */
    public void stopUpdate() {
        cancelTimeout();
        updateRequested = false;
        if (isUpdating()) {
            // Falls back to AVAILABLE only while updateInfo still offers a new version, otherwise
            // to NONE. Listeners are told through fireUpdateStatus even when nothing was in
            // progress.
            updateState = offersUpdate(updateInfo) ? UPDATE_AVAILABLE : UPDATE_NONE;
        }
        fireUpdateStatus();
    }

    /** Download progress 0..100 reported by the camera. */
    public void onUpdateProgress(int progress) {
        // For example, 120 becomes 100 and -5 becomes 0.
        updateProgress = Math.max(0, Math.min(100, progress));
        if (updateState != UPDATE_DOWNLOADING) {
            // A report moves the device into DOWNLOADING even without a startUpdate here, but the
            // change reaches listeners only through the onProgress and onProgressChanged calls
            // below.
            updateState = UPDATE_DOWNLOADING;
        }
        // Each report re-arms the ten-minute timer, so the timeout measures silence since the last
        // report, not the length of the whole download.
        armTimeout(DOWNLOAD_TIMEOUT_MS, false);
        for (DeviceEvents.DeviceListener l : listeners) {
            l.onProgress(srcId, updateProgress);
        }
        for (ProgressListener l : progressListeners) {
            l.onProgressChanged(srcId, updateProgress);
        }
        // Reaching 100 hands over to the install phase, which replaces the download timer with the
        // five-minute install timer.
        if (updateProgress >= 100) {
            onUpdateState(UPDATE_INSTALLING, 0);
        }
    }

    /**
     * A phase change reported by the camera: installing, done (UPDATE_NONE with code 0) or failed
     * (UPDATE_NONE with a non-zero code).
     */
    public void onUpdateState(int state, int code) {
        // Install and offline-while-installing phases give progress listeners the version and
        // description, then switch to the install timer.
        if (state == UPDATE_INSTALLING || state == UPDATE_OFFLINE) {
            updateState = state;
            for (ProgressListener l : progressListeners) {
                l.onUpdateInfo(srcId, updateProgress, updateInfo == null ? null : updateInfo.getNewVersion(),
                        updateInfo == null ? null : updateInfo.getDescription());
            }
            armTimeout(INSTALL_TIMEOUT_MS, true);
            fireUpdateStatus();
            return;
        }
        // Any other state value ends the update, and code decides between success and failure.
        cancelTimeout();
        // Read before the reset below, so completion and failure callbacks go out only when an
        // update was being followed; a stray end report changes only the status.
        boolean wasUpdating = isUpdating() || updateRequested;
        updateRequested = false;
        updateProgress = 0;
        if (code == 0) {
            updateState = UPDATE_NONE;
            // Success drops the update info, so getUpdateInfo and isForceUpdate see no pending
            // update until setUpdateInfo runs again.
            updateInfo = null;
            forceUpdate = false;
        } else {
            // Failure keeps the info and returns to AVAILABLE if it still offers a version, which
            // lets the user start again.
            updateState = offersUpdate(updateInfo) ? UPDATE_AVAILABLE : UPDATE_NONE;
        }
        fireUpdateStatus();
        if (!wasUpdating) {
            return;
        }
        for (DeviceUpdateCallbacks.UpdateListener l : updateListeners) {
            if (code == 0) {
                l.onUpdateCompleted(srcId);
            } else {
                l.onUpdateFailed(srcId, code);
            }
        }
        // Progress listeners hear only success; failures go only to update listeners.
        if (code == 0) {
            for (ProgressListener l : progressListeners) {
                l.onCompleted(srcId);
            }
        }
    }

    /**
     * Order is update listeners, then device listeners, then progress listeners, each given the
     * raw updateState constant.
     */
    private void fireUpdateStatus() {
        for (DeviceUpdateCallbacks.UpdateListener l : updateListeners) {
            l.onStatusChanged(srcId, updateState);
        }
        for (DeviceEvents.DeviceListener l : listeners) {
            l.onStateChanged(srcId, updateState);
        }
        for (ProgressListener l : progressListeners) {
            l.onStateChanged(srcId, updateState);
        }
    }

    /**
     * Cancelling first keeps at most one timer pending. The handler is bound to the main looper,
     * so timeout callbacks run on the main thread whichever thread armed them.
     */
    private synchronized void armTimeout(long delay, final boolean installing) {
        cancelTimeout();
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(Looper.getMainLooper());
        }
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // The timer only reports and leaves updateState as it is, so the device keeps
                // showing downloading or installing until stopUpdate, clearUpdateFlag or
                // onUpdateState changes it.
                timeoutTask = null;
                for (DeviceUpdateCallbacks.UpdateListener l : updateListeners) {
                    if (installing) {
                        l.onInstallTimeout(srcId);
                    } else {
                        l.onDownloadTimeout(srcId);
                    }
                }
                for (ProgressListener l : progressListeners) {
                    if (installing) {
                        l.onInstallTimeout(srcId);
                    } else {
                        l.onDownloadTimeout(srcId);
                    }
                }
                // Device listeners get a generic onError rather than the phase-specific call.
                for (DeviceEvents.DeviceListener l : listeners) {
                    l.onError(srcId);
                }
            }
        };
        timeoutHandler.postDelayed(timeoutTask, delay);
    }

    private synchronized void cancelTimeout() {
        // Does nothing when no timer is armed or the handler was never created.
        if (timeoutHandler != null && timeoutTask != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
    }

    // ---------------------------------------------------------------- listeners

    public void addListener(DeviceEvents.DeviceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A newly added listener gets onReady at once when the device is online and not
            // updating, so it need not wait for the next status change.
            if (!isUpdating() && online) {
                listener.onReady(srcId);
            }
        }
    }

    public void removeListener(DeviceEvents.DeviceListener listener) {
        listeners.remove(listener);
    }

    /** Tells listeners that the device's properties were replaced by a newer copy. */
    void notifyRefresh() {
        for (DeviceEvents.DeviceListener l : listeners) {
            l.onRefresh(srcId);
        }
    }

    /**
     * Each listener receives the numeric code, "online" or "offline" from the raw flag, and the
     * enum name. For example, a sleeping device sends 3, "offline" and "CLDeviceInfoStatusSleep".
     */
    private void notifyStatus() {
        Status status = getDeviceStatus();
        for (DeviceEvents.DeviceListener l : listeners) {
            l.onStatus(srcId, status.getCode(), online ? "online" : "offline", status.name());
        }
    }

    /** Drops listeners and pending timers; called when the device leaves the list. */
    public void release() {
        // After this no callbacks or timeouts reach former listeners; later listeners can still be
        // added.
        cancelTimeout();
        listeners.clear();
        updateListeners.clear();
        progressListeners.clear();
    }

    /**
     * Copies the listed properties of a newer copy of the same device (from the server) while
     * keeping this object's listeners and update progress.
     */
    void copyFrom(Device d) {
        // Snapshots the fields that the reflective copy below overwrites but that must survive a
        // refresh.
        boolean updating = isUpdating();
        int state = updateState;
        int progress = updateProgress;
        DeviceUpdateInfo info = updateInfo;
        boolean force = forceUpdate;
        boolean requested = updateRequested;
        String host = relayServerHost;
        int port = relayServerPort;
        String order = sortId;
        int row = dbId;
        // getDeclaredFields covers only Device's own fields, private ones included. The transient
        // listener lists, handler and timer task are skipped and stay with this object. References
        // are copied, so arrays such as priorityAccess end up shared with d.
        for (java.lang.reflect.Field f : Device.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isTransient(mod)) {
                continue;
            }
            try {
                f.setAccessible(true);
                f.set(this, f.get(d));
            } catch (IllegalAccessException e) {
                // final instance fields are transient, so nothing else is skipped
            }
        }
        // The old update fields are restored when this device was updating or when d carries no
        // update info; otherwise d's update fields win. For example, a device downloading at 40
        // percent keeps its 40 percent even though the server copy says UPDATE_NONE.
        if (updating || d.updateInfo == null) {
            updateState = state;
            updateProgress = progress;
            updateInfo = info;
            forceUpdate = force;
            updateRequested = requested;
        }
        // A server copy without a relay host keeps the old host and port together; sortId and dbId
        // below follow the same rule for empty and 0.
        if (TextUtils.isEmpty(relayServerHost)) {
            relayServerHost = host;
            relayServerPort = port;
        }
        if (TextUtils.isEmpty(sortId)) {
            sortId = order;
        }
        if (dbId == 0) {
            dbId = row;
        }
        // Listeners of this object hear onRefresh once the copy is complete.
        notifyRefresh();
    }

    @Override
    public Device clone() {
        // Built through copyFrom, so the clone gets its own empty listener lists and no timer, and
        // the onRefresh it fires reaches nobody. When the source has no updateInfo, the clone
        // keeps the defaults UPDATE_NONE and progress 0.
        Device d = new Device();
        d.copyFrom(this);
        return d;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device other = (Device) o;
        // Identity is srcId compared ignoring case, so a device with a null srcId equals only
        // itself.
        return srcId != null && srcId.equalsIgnoreCase(other.srcId);
    }

    @Override
    public int hashCode() {
        // Lower-casing matches the case-insensitive equals, so "AA11" and "aa11" hash alike.
        return srcId == null ? 0 : srcId.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Goes through getStatusText, so the printed status and any percentage show the live
        // state.
        return "Device{" + srcId + ", " + name + ", " + getStatusText() + "}";
    }
}
