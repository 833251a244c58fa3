/*
 * Backs the live page of one device, answering most queries straight from its Device,
 * DeviceSession and preferences while keeping a little page state of its own. Timeline data comes
 * from the cloud into the shared RecordManager, and listeners hear of it on the main thread.
 * openTimelineSession must come before requestTimeline, and closeTimelineSession bumps a
 * generation number so answers to older requests are dropped. Recording runs as startRecord, then
 * getRecordHandle opening the MP4 mux when the player first asks, then stopRecord. Talk audio is
 * read from the microphone on its own thread until stopAudioCapture clears a volatile flag.
 */
package com.arcsoft.closeli.dhlive;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.arcsoft.closeli.AdvertService;
import com.arcsoft.closeli.Logger;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.arcsoft.closeli.control.DeviceControl;
import com.arcsoft.closeli.data.EventItem;
import com.arcsoft.closeli.data.VideoRecord;
import com.arcsoft.closeli.dhmain2.message.model.MessageEvent;
import com.arcsoft.closeli.event.EventLoader;
import com.arcsoft.closeli.model.TimeSection;
import com.arcsoft.closeli.purchase.SettingSaver;
import com.arcsoft.closeli.record.RecordManager;
import com.arcsoft.closeli.storage.TimelineStore;
import com.arcsoft.closeli.utils.PrefsHelper;
import com.h.a.session.TcpSession;
import com.link.core.model.P2PRequest;
import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.peer.sdk.model.P2PResponse;
import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;
import com.privarex.devicecomponents.upgrade.ProgressListener;
import com.privarex.devicecomponents.upgrade.UpdateStatus;
import com.v2.clhttpclient.api.callback.ResultCallback;
import com.v2.clhttpclient.api.model.BellWakeUpResult;
import com.v2.clhttpclient.api.model.DeviceUpdateInfo;
import com.v2.clhttpclient.api.model.EsdRequestResult;
import com.v2.clhttpclient.api.model.GetMissedEventCountResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clsdk.DeviceSession;
import com.v2.clsdk.model.EventInfo;
import com.v2.clsdk.model.TimelineEventInfo;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v2.clsdk.record.RecordController;
import com.v2.clsdk.request.DeviceSettingsQuery;
import com.v2.cloud.api.TimelineApi;
import com.v2.timeline.RequestCallback;
import com.v2.timeline.TimelineRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data behind the player page for one device: its state and settings as the page needs them,
 * the cloud timeline (kept in RecordManager), local MP4 recording and the talk uplink.
 */
public class LiveDataModel implements LiveContract.Model {
    private static final String TAG = "LiveDataModel";
    /** How far back a timeline request reaches from its start time. */
    private static final long TIMELINE_SPAN = 24L * 3600 * 1000;
    /**
     * Twelve hours in milliseconds (43,200,000), counted back from now by loadEvents and
     * getEventCount.
     */
    private static final long RECENT_EVENTS_SPAN = 12L * 3600 * 1000;
    /**
     * Passed to getTimelineDataList right after the time range on every timeline request.
     */
    private static final int TIMELINE_PAGE = 200;
    /**
     * Values that getPowerState returns and setPowerState compares against.
     */
    private static final int POWER_ON = 1;
    private static final int POWER_OFF = 0;
    /**
     * Hertz for talk capture; at mono 16-bit this is 16,000 bytes of PCM a second.
     */
    private static final int TALK_SAMPLE_RATE = 8000;

    /**
     * Used only when it is the com.v2.timeline.api.TimelineApi subtype; otherwise requestTimeline
     * does nothing.
     */
    private final TimelineApi timelineApi;
    private final Device device;
    /** Request that sets one data point of the camera (len = id, param = value). */
    private static final int DATA_POINT_COMMAND = 0x62;
    /**
     * Source of the TCP stream session and the HTTP session; each method asks it anew instead of
     * keeping a session.
     */
    private final DeviceSession session;
    private final PrefsHelper prefs;
    private final String recordDir;
    /**
     * Posts listener callbacks and loadEvents results to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the main thread and request threads can walk it while listeners are added
     * or removed.
     */
    private final List<RecordManager.Listener> listeners = new CopyOnWriteArrayList<>();

    private Context context;
    /**
     * Volatile because requestTimeline reads it without the lock before deciding to send.
     */
    private volatile boolean timelineOpen;
    /**
     * Captured by each request and compared in isActive; only closeTimelineSession changes it.
     */
    private int timelineGeneration;
    /** A request of this session is on its way; its answer serves the reloads asked meanwhile. */
    private boolean timelinePending;
    private boolean lowLatency;
    /**
     * -1 means never set; getVolume picks this or localVolume depending on usesLocalVolume.
     */
    private int volume = -1;
    private int localVolume = -1;
    private int sequence;
    private boolean forceReconnect;
    private String sessionId;

    /**
     * 0 means no mux is open; it is created lazily by getRecordHandle and reset by stopRecord.
     */
    private long recordHandle;
    /** Set from startRecord to stopRecord; the mux is opened when the player first asks. */
    private boolean recording;
    private String recordPath;
    private RecordController.Listener recordListener;

    /**
     * Read by the capture loop on the talk thread; clearing it makes the loop end after its
     * current read.
     */
    private volatile boolean capturing;
    /**
     * Last loudness 0..100, written by the capture thread and read by getCaptureVolume on other
     * threads.
     */
    private volatile int captureVolume;
    private Thread captureThread;

    public LiveDataModel(TimelineApi timelineApi, Device device, DeviceSession session, PrefsHelper prefs, String recordDir) {
        this.timelineApi = timelineApi;
        this.device = device;
        this.session = session;
        this.prefs = prefs;
        this.recordDir = recordDir;
        // Points the shared RecordManager singleton at this device's source id before any timeline
        // data is added to it.
        RecordManager.getInstance().attach(device.getSrcId());
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public void addListener(RecordManager.Listener listener) {
        // Null is ignored and a listener already present is not added again, so it never hears
        // each callback twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(RecordManager.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addProgressListener(ProgressListener listener) {
        // Progress listeners live on the Device itself, so unregister does not drop them.
        device.addProgressListener(listener);
    }

    @Override
    public void removeProgressListener(ProgressListener listener) {
        device.removeProgressListener(listener);
    }

    @Override
    public void attachContext(Context context) {
        this.context = context;
    }

    @Override
    public void unregister() {
        // Drops only the timeline listeners; progress listeners stay registered on the device.
        listeners.clear();
    }

    // ---------------------------------------------------------------- timeline

    @Override
    public void clearTimeline() {
        // Empties the RecordManager singleton, so getEventTypes, getEventCount and getTimeSections
        // return nothing until the next load.
        RecordManager.getInstance().clear();
    }

    @Override
    public synchronized void openTimelineSession() {
        // Until this is called, requestTimeline returns at once without sending.
        timelineOpen = true;
    }

    @Override
    public synchronized void closeTimelineSession() {
        timelineOpen = false;
        // answers of requests made before are dropped
        timelineGeneration++;
        // Cleared here so the next session's first request is not held back waiting for an answer
        // that will be dropped.
        timelinePending = false;
    }

    /**
     * Loads the day of timeline up to now (or up to start when start is later) from the cloud
     * and tells the listeners: loading, events, sections, then the loaded range. While one request
     * is on its way, further ones wait for its answer instead.
     */
    @Override
    public void requestTimeline(long start, boolean reconnect) {
        if (!timelineOpen || !(timelineApi instanceof com.v2.timeline.api.TimelineApi)) {
            return;
        }
        // Example: with now = 1,000,000,000 and start = 0, end is 1,000,000,000 and from is
        // 913,600,000; a start later than now becomes the end itself.
        final long end = Math.max(start, System.currentTimeMillis());
        final long from = end - TIMELINE_SPAN;
        final int generation;
        // The check and set happen under one lock so two callers cannot both send, and the
        // generation is read in the same block so it matches the session at send time.
        synchronized (this) {
            if (timelinePending) {
                return;
            }
            timelinePending = true;
            generation = timelineGeneration;
        }
        // Called on the caller's thread right away, unlike the completion callbacks, which are
        // posted to the main thread.
        for (RecordManager.Listener listener : listeners) {
            listener.onSectionLoading(from, end);
        }
        ((com.v2.timeline.api.TimelineApi) timelineApi).getTimelineDataList(device.isPlayRecordWithSDCard() ? 1 : 0, false,
                device.getSrcId(), device.isPrivateShare() ? device.getShareId() : null, new TimelineRequest(from, end),
                TIMELINE_PAGE, 0, true, null, device.getChannelNo(), device.getParentMac(), null,
                new RequestCallback<GetTimelineDataListResult>() {
                    @Override
                    public void onResult(GetTimelineDataListResult result) {
                        onTimelineData(result, from, end);
                    }

                    @Override
                    public void onComplete(long elapsedTime, long fileSize) {
                        // Only logs; the data itself is handled in onResult.
                        Logger.debug(TAG, "timeline loaded in " + elapsedTime + " ms");
                    }

                    @Override
                    public void onError(int errorCode) {
                        Logger.info(TAG, "timeline request failed: " + errorCode);
                        // A failure is handled as an empty answer, so the pending flag clears and
                        // listeners still hear the range completed; checkToken gets -1.
                        onTimelineData(null, from, end);
                    }

                    @Override
                    public boolean isActive() {
                        // Lets the request library see whether the answer is still wanted: false
                        // once the session closes, and also after a reopen, because the generation
                        // has moved on. Locked because the generation field is not volatile.
                        synchronized (LiveDataModel.this) {
                            return timelineOpen && generation == timelineGeneration;
                        }
                    }
                });
    }

    /**
     * Runs on whichever thread the callback arrives on; the pending flag is cleared first so a
     * reload asked while listeners are being told can go out.
     */
    private void onTimelineData(GetTimelineDataListResult result, final long from, final long end) {
        synchronized (this) {
            timelinePending = false;
        }
        final List<TimelineEventInfo> events = new ArrayList<>();
        final List<TimelineSectionInfo> sections = new ArrayList<>();
        List<VideoRecord> eventRecords = new ArrayList<>();
        List<VideoRecord> sectionRecords = new ArrayList<>();
        // A null result or null event list leaves every list empty, yet the records are still
        // added and the listeners still notified.
        if (result != null && result.getEvents() != null) {
            for (com.v2.clhttpclient.api.model.EventInfo info : result.getEvents()) {
                TimelineEventInfo event = new TimelineEventInfo(info.getEventId(), toEventType(info.getEventType()),
                        info.getStartTime(), info.getEndTime(), info.getServer());
                events.add(event);
                // Clamped so an event whose end is before its start gets length 0, e.g. start 5000
                // and end 4000 give 0 instead of -1000.
                long duration = Math.max(0, info.getEndTime() - info.getStartTime());
                eventRecords.add(new VideoRecord(info.getStartTime(), duration, event, info.getEventId()));
                // each event's video is also a recorded section of the timeline
                sections.add(new TimelineSectionInfo(info.getStartTime(), info.getEndTime()));
                // The section record carries no event, only the id, unlike its twin in
                // eventRecords.
                sectionRecords.add(new VideoRecord(info.getStartTime(), duration, null, info.getEventId()));
            }
        }
        // Gets the result code, or -1 when there was no answer.
        CloudAccountManager.checkToken(result == null ? -1 : result.getCode());
        // Stored before the post, so by the time listeners hear of the data, the RecordManager
        // queries already return it.
        RecordManager.getInstance().addEvents(eventRecords);
        RecordManager.getInstance().addSections(sectionRecords);
        // The posted lists are not changed after this point; each listener gets events, then
        // sections, then completion before the next listener is called.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RecordManager.Listener listener : listeners) {
                    listener.onTimelineEventsLoaded(events);
                    listener.onTimelineSectionsLoaded(sections);
                    listener.onSectionDataCompleted(from, end);
                }
            }
        });
    }

    /** Cloud event codes as MessageEvent reads them; doorbell codes are the doorbell's detection, others motion. */
    static EventInfo.EventType toEventType(int code) {
        // Sound maps to Sound, doorbell to PIR, people detection to PEOPLE, and any other code
        // falls back to Motion.
        switch (MessageEvent.fromCode(code)) {
            case EVENT_SOUND: return EventInfo.EventType.Sound;
            case EVENT_DOORBELL: return EventInfo.EventType.PIR;
            case EVENT_PEOPLE_DETECTION: return EventInfo.EventType.PEOPLE;
            default: return EventInfo.EventType.Motion;
        }
    }

    @Override
    public List<EventInfo.EventType> getEventTypes(long time) {
        List<EventInfo.EventType> types = new ArrayList<>();
        // Looks back one span from the given time so events that began up to a day earlier are
        // checked; contains keeps those covering the instant, and each type appears once, in
        // first-seen order.
        for (VideoRecord record : RecordManager.getInstance().getRecordsAfter(time - TIMELINE_SPAN)) {
            if (record.isEvent() && record.contains(time) && !types.contains(record.getEvent().getEventType())) {
                types.add(record.getEvent().getEventType());
            }
        }
        return types;
    }

    /** The recorded sections overlapping the range, cut to it. */
    public ArrayList<TimeSection> getTimeSections(long start, long end) {
        ArrayList<TimeSection> result = new ArrayList<>();
        // Each range is a two-element array holding start and end, tagged with the device's
        // region.
        for (long[] range : RecordManager.getInstance().getSectionRanges(start, end)) {
            result.add(new TimeSection(range[0], range[1], device.getRegion()));
        }
        return result;
    }

    // ---------------------------------------------------------------- events

    @Override
    public void loadEvents(final EventLoader.Callback callback) {
        // Read from TimelineStore, not RecordManager, on the calling thread; only the callback
        // runs on the main thread.
        final List<EventItem> events = TimelineStore.getInstance().getEventsAfter(System.currentTimeMillis() - RECENT_EVENTS_SPAN);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The message is "no events" for an empty list and null otherwise.
                callback.onLoaded(events, events.isEmpty() ? "no events" : null);
            }
        });
    }

    @Override
    public void getMissedEventCount(ResultCallback<GetMissedEventCountResult> callback) {
        AdvertService.getInstance().getMissedEventCount(device.getSrcId(), callback);
    }

    /** Doorbells count the calls nobody answered. */
    @Override
    public boolean supportsMissedEvents() {
        return device.isDoorbell();
    }

    @Override
    public boolean hasEventCount() {
        // The inverse of supportsMissedEvents: doorbells show a missed count and other devices
        // show an event count.
        return !device.isDoorbell();
    }

    @Override
    public int getEventCount() {
        // Counts RecordManager events of the last twelve hours, e.g. at now = 50,000,000 it counts
        // those after 6,800,000.
        return RecordManager.getInstance().getEventsAfter(System.currentTimeMillis() - RECENT_EVENTS_SPAN).size();
    }

    // ---------------------------------------------------------------- camera queries

    /** The camera's viewer counts as JSON (see LiveCountModel), or null when it cannot be asked. */
    @Override
    public String getLiveCount() {
        // The TCP stream session is asked first; a null session, or a null, empty or literal
        // "null" reply, falls through to the HTTP session.
        TcpSession tcpSession = session.getTcpSession(false, false, false);
        if (tcpSession != null) {
            String reply = tcpSession.getStreamInfo(device.getSrcId());
            if (reply != null && !reply.isEmpty() && !"null".equals(reply)) {
                return reply;
            }
        }
        return session.getHttpSession().getLiveCount(device.getSrcId());
    }

    @Override
    public boolean isLiveCountDisabled() {
        // Viewer counts are turned off for devices in AP mode.
        return device.isApMode();
    }

    /** The battery the camera last reported to the cloud ({"battery", "percent"}), or null. */
    @Override
    public String getBatteryInfo() {
        return session.getHttpSession().getBatteryInfo();
    }

    /** The camera pushes its Wi-Fi strength; there is no pull channel, so nothing is known here. */
    @Override
    public String getWifiInfo() {
        return null;
    }

    @Override
    public int getCaptureVolume() {
        return captureVolume;
    }

    @Override
    public int getChannel() {
        try {
            // A null or empty channel number gives 0, as does one that is not numeric; "3" gives
            // 3.
            return device.getChannelNo() == null || device.getChannelNo().isEmpty() ? 0 : Integer.parseInt(device.getChannelNo());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getDeviceKey() {
        return device.getKey();
    }

    @Override
    public String getIpcId() {
        return device.getParentSrcId();
    }

    @Override
    public boolean isIpc() {
        return device.isChannel();
    }

    @Override
    public int getLiveChannel() {
        // Same value as getChannel.
        return getChannel();
    }

    @Override
    public String getName() {
        return device.getName();
    }

    @Override
    public String getSrcId() {
        return device.getSrcId();
    }

    @Override
    public int getServiceStatus() {
        return device.getServiceStatus();
    }

    // ---------------------------------------------------------------- power and update

    @Override
    public int getPowerState() {
        return device.isCameraOn() ? POWER_ON : POWER_OFF;
    }

    @Override
    public void setPowerState(int state) {
        // Any state other than POWER_ON turns the camera off, e.g. 2 powers it off.
        device.setPoweredOn(state == POWER_ON);
    }

    @Override
    public boolean isPowerOn() {
        return device.isCameraOn();
    }

    @Override
    public LiveContract.UpdateState getUpdateState() {
        // Reads the device on each getStatus call, so the returned object follows later status
        // changes instead of keeping a snapshot.
        return new LiveContract.UpdateState() {
            @Override
            public UpdateStatus getStatus() {
                return device.getUpdateStatus();
            }
        };
    }

    @Override
    public void setUpdateInfo(DeviceUpdateInfo info) {
        device.setUpdateInfo(info);
    }

    /** The update of the device finished or failed and the page still shows it. */
    @Override
    public boolean hasUpdateResult() {
        UpdateStatus status = device.getUpdateStatus();
        return status == UpdateStatus.Completed || status == UpdateStatus.Failed;
    }

    @Override
    public boolean isInUpdate() {
        return device.isUpdating();
    }

    @Override
    public boolean isUpgrading() {
        // True only while downloading or installing, whereas isInUpdate asks the device's broader
        // isUpdating.
        return device.isDownloading() || device.isInstalling();
    }

    /** The device is offline because it installs an update. */
    @Override
    public boolean isShowingUpdate() {
        return device.isUpdating() && !device.isOnline();
    }

    @Override
    public boolean isWaitingUpdate() {
        return device.getUpdateStatus() == UpdateStatus.WaitingUpdate;
    }

    /** Starts the firmware update the device offers. */
    @Override
    public void checkUpdate() {
        device.startUpdate();
    }

    // ---------------------------------------------------------------- connection

    @Override
    public boolean isDoorbell() {
        return device.isDoorbell();
    }

    @Override
    public boolean isOnline() {
        return device.isOnline();
    }

    @Override
    public boolean isLowLatency() {
        return lowLatency;
    }

    @Override
    public void setLowLatency(boolean lowLatency) {
        this.lowLatency = lowLatency;
    }

    @Override
    public boolean isNewP2P() {
        return device.isSupportNewP2P();
    }

    @Override
    public boolean isRelayMode() {
        return device.isRelayed();
    }

    @Override
    public boolean isDirectConnected() {
        return device.supportsDirectLive();
    }

    @Override
    public boolean isStreamActive() {
        TcpSession tcpSession = session.getTcpSession(false, false, false);
        // No TCP session counts as an inactive stream.
        return tcpSession != null && tcpSession.isActive();
    }

    @Override
    public boolean isLocalPlayback() {
        return device.isLocalOnly();
    }

    @Override
    public boolean isSdCardMode() {
        return device.isPlayRecordWithSDCard();
    }

    @Override
    public boolean isFullDuplex() {
        // Every device but a doorbell talks in both directions at once.
        return !device.isDoorbell();
    }

    @Override
    public void setForceReconnect(boolean force) {
        // Only stored; nothing here acts on it except isForceReconnect reading it back.
        this.forceReconnect = force;
    }

    public boolean isForceReconnect() {
        return forceReconnect;
    }

    @Override
    public void syncStatus() {
        // Asks DeviceManager to refresh its devices; no field of this model changes directly.
        DeviceManager.getInstance().refreshDevices();
    }

    @Override
    public void resume() {
        TcpSession tcpSession = session.getTcpSession(false, false, false);
        if (tcpSession != null) {
            // Does nothing when there is no TCP session; pause below works the same way.
            tcpSession.resume();
        }
    }

    @Override
    public void pause() {
        TcpSession tcpSession = session.getTcpSession(false, false, false);
        if (tcpSession != null) {
            tcpSession.pause();
        }
    }

    @Override
    public void releaseSession() {
        // Capture is flagged to stop before the stream session it writes to is closed.
        stopAudioCapture();
        TcpSession tcpSession = session.getTcpSession(false, false, false);
        if (tcpSession != null) {
            tcpSession.close();
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    // ---------------------------------------------------------------- doorbell

    /** Asks the cloud to wake a doorbell; other devices are awake, so the request is skipped. */
    @Override
    public void requestWakeUp(final LiveContract.Callback<BellWakeUpResult> callback) {
        if (!device.isDoorbell()) {
            // Other devices answer at once on the calling thread with a null result and true; a
            // doorbell's answer comes later with false.
            callback.onResult(null, true);
            return;
        }
        AdvertService.getInstance().bellWakeUp(device.getSrcId(), new ResultCallback<BellWakeUpResult>() {
            @Override
            public void onResult(BellWakeUpResult result) {
                callback.onResult(result, false);
            }
        });
    }

    @Override
    public void wakeUp() {
        AdvertService.getInstance().bellWakeUp(device.getSrcId(), new ResultCallback<BellWakeUpResult>() {
            @Override
            public void onResult(BellWakeUpResult result) {
                // Logs only whether any result came back.
                Logger.debug(TAG, "wake up " + device.getSrcId() + ": " + (result != null));
                // Awake, the doorbell is online again: its row is read anew from the server.
                if (result != null && result.getFailflag() == 0) {
                    DeviceManager.getInstance().refresh(DeviceManager.RefreshType.TYPE_SERVER, null, System.currentTimeMillis(), device.getSrcId());
                }
            }
        });
    }

    // ---------------------------------------------------------------- sound

    @Override
    public boolean isMute() {
        // Stored under one preference key with no device id, so mute holds for every device;
        // default false.
        return prefs.getBoolean("LivePreviewMute", false);
    }

    public boolean isMuted() {
        return isMute();
    }

    @Override
    public void setMute(boolean mute) {
        prefs.putBoolean("LivePreviewMute", mute).commit();
    }

    /** AP cameras keep their speaker volume themselves. */
    @Override
    public boolean usesLocalVolume() {
        return device.isApMode();
    }

    @Override
    public void setLocalVolume(int volume) {
        this.localVolume = volume;
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        // AP-mode devices return localVolume and others return volume; either is -1 until set.
        return usesLocalVolume() ? localVolume : volume;
    }

    @Override
    public boolean isRecordTimesPinned() {
        // Defaults to false; this model reads the key but never writes it.
        return prefs.getBoolean("RecordTimesPinned", false);
    }

    /** The sound window is offered once, the first time a doorbell is opened. */
    @Override
    public boolean shouldShowSoundWindow() {
        if (!device.isDoorbell() || prefs.getBoolean("SoundWindowShown", false)) {
            return false;
        }
        // Set before returning true so later calls return false; the key is not per device, so
        // only the first doorbell opened gets the window.
        prefs.putBoolean("SoundWindowShown", true).commit();
        return true;
    }

    // ---------------------------------------------------------------- control

    @Override
    public void sendDataPoint(int id, Object value) {
        // The default callback only logs the fail flag, or -1 when there is no result.
        sendDataPoint(id, value, new ResultCallback<EsdRequestResult>() {
            @Override
            public void onResult(EsdRequestResult result) {
                Logger.debug(TAG, "data point sent: " + (result != null ? result.getFailflag() : -1));
            }
        });
    }

    @Override
    public void sendDataPoint(final int id, final Object value, final ResultCallback<EsdRequestResult> callback) {
        // The camera takes the data point at once (PTZ moves, stream profile, arming). The cloud
        // keeps those that are saved settings and answers for them; the camera answers the others.
        final boolean saved = SettingSaver.isSaved(id, value);
        // The P2P send always goes out on its own thread; for points that are not saved settings,
        // the callback runs there with the reply's result code, or -1 when there is no reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                P2PRequest request = new P2PRequest(DATA_POINT_COMMAND, DATA_POINT_COMMAND);
                // The id goes both as len and, as text, as key; the value becomes its string form,
                // so a JSONObject is sent as its JSON text.
                request.putParam("len", id);
                request.putParam("key", String.valueOf(id));
                request.putParam("param", String.valueOf(value));
                P2PResponse reply = new DeviceSettingsQuery(device, request).execute();
                if (!saved) {
                    EsdRequestResult result = new EsdRequestResult();
                    result.setFailflag(reply == null ? -1 : reply.getResultCode());
                    callback.onResult(result);
                }
            }
        }, "data-point").start();
        // Saved settings are sent to the cloud from the calling thread alongside the P2P send, and
        // only the cloud answers the callback, so it is called once either way.
        if (saved) {
            SettingSaver.sendSetting(device.getSrcId(), getChannel(), id, value, callback);
        }
    }

    @Override
    public void setSequence(int seq) {
        this.sequence = seq;
    }

    public int getSequence() {
        return sequence;
    }

    /** Takes the PTZ control of the camera (data point 5 reset). */
    @Override
    public void requestControl(DeviceControl.Callback callback) {
        // Sends data point 5 with value 0, which goes to the camera as the param "0".
        sendDataPoint(5, Integer.valueOf(0));
    }

    /** Moves the camera: data point 5 with value (direction) and step. */
    @Override
    public void requestControl(int value, int step, DeviceControl.Callback callback) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            json.put("value", value);
            json.put("step", step);
            // Example: value 2 and step 1 send a param holding the JSON text of value 2 and step
            // 1.
            sendDataPoint(5, json);
        } catch (org.json.JSONException e) {
            Logger.info(TAG, "bad control value " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- recording

    /**
     * Starts an MP4 recording: the player asks getRecordHandle for the mux it writes to while the
     * handle is not 0.
     */
    @Override
    public synchronized void startRecord(RecordController.Listener listener) {
        File dir = new File(recordDir);
        if (!dir.exists()) {
            // The recording directory is created on demand.
            dir.mkdirs();
        }
        // Named from the local time to the second, with US-locale digits.
        recordPath = new File(dir, "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4").getAbsolutePath();
        recordListener = listener;
        recording = true;
        // The free space on the recording directory's volume in MiB, e.g. 5,368,709,120 bytes
        // gives 5120.
        listener.onRecordTime(dir.getUsableSpace() / (1024 * 1024));
    }

    /** Ends the recording; the listener hears whether a non-empty file was written. */
    @Override
    public synchronized void stopRecord() {
        if (!recording) {
            return;
        }
        recording = false;
        CMMFMediaPlayer.closeMP4Mux(recordHandle);
        // Reset so getRecordHandle returns 0 until the next startRecord.
        recordHandle = 0;
        File file = new File(recordPath);
        // True only for a file that exists and is not empty, so a recording the player never wrote
        // to reports false.
        boolean ok = file.exists() && file.length() > 0;
        if (recordListener != null) {
            recordListener.onRecordResult(ok, recordPath, false);
            // Dropped so the listener hears one result per recording.
            recordListener = null;
        }
    }

    /** The mux handle of the recording in progress for the audio format, 0 when none. */
    public synchronized long getRecordHandle(int audioFormat) {
        // The first call during a recording opens the mux with that call's audio format; later
        // calls return the same handle whatever format they pass.
        if (recording && recordHandle == 0) {
            recordHandle = CMMFMediaPlayer.createMP4Mux(recordPath, audioFormat);
        }
        return recordHandle;
    }

    public synchronized String getRecordPath() {
        return recordPath;
    }

    @Override
    public synchronized void releaseMp4Mux() {
        if (recording) {
            // Ends the recording just as stopRecord does; the nested call holds the same lock, so
            // it is reentrant.
            stopRecord();
        }
    }

    // ---------------------------------------------------------------- talk

    public boolean isTalkAvailable() {
        // Talk needs an online device that is not a private share.
        return device.isOnline() && !device.isPrivateShare();
    }

    /** Records the microphone and writes 16-bit PCM to the stream session until stopped. */
    @Override
    public synchronized void startAudioCapture(final TcpSession target, long audioOutput) {
        // A second start while capturing is ignored and the first target is kept.
        if (capturing) {
            return;
        }
        capturing = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture(target);
            }
        }, "talk-capture");
        captureThread.start();
    }

    private void capture(TcpSession target) {
        int size = AudioRecord.getMinBufferSize(TALK_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, TALK_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
            recorder.startRecording();
            byte[] buffer = new byte[Math.max(size, 1024)];
            while (capturing) {
                int read = recorder.read(buffer, 0, buffer.length);
                // With no data or an error code, it waits 20 ms and tries again while the flag
                // stays set.
                if (read <= 0) {
                    Thread.sleep(20);
                    continue;
                }
                // Loudness is taken from the whole chunk before it is sent.
                captureVolume = level(buffer, read);
                if (target != null) {
                    // Copied so the session gets exactly the bytes read while the buffer is reused
                    // on the next read.
                    byte[] chunk = new byte[read];
                    System.arraycopy(buffer, 0, chunk, 0, read);
                    target.writeData(chunk);
                }
            }
        } catch (Exception e) {
            Logger.info(TAG, "talk capture ended: " + e.getMessage());
            synchronized (this) {
                // State is cleared only if this thread is still the one registered, so a capture
                // started after this one keeps running.
                if (captureThread == Thread.currentThread()) {
                    capturing = false;
                    captureThread = null;
                }
            }
        } finally {
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                    // never started
                }
                recorder.release();
            }
            // Reset so getCaptureVolume reads 0 once talk has ended.
            captureVolume = 0;
        }
    }

    /** Loudness of a PCM chunk as 0..100. */
    private static int level(byte[] pcm, int length) {
        long sum = 0;
        // Reads little-endian 16-bit samples and scales their mean absolute value to
        // Short.MAX_VALUE. Example: samples 1000 and -3000 sum to 4000, mean 2000, times 100 gives
        // 200,000, divided by 32767 gives 6.
        int samples = length / 2;
        // A trailing odd byte is skipped, matching samples = length / 2.
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i + 1] << 8) | (pcm[i] & 0xff));
            sum += Math.abs(sample);
        }
        // Capped at 100 because -32768 would give 32768 * 100 / 32767, which is just over 100
        // before the integer division.
        return samples == 0 ? 0 : (int) Math.min(100, sum / samples * 100 / Short.MAX_VALUE);
    }

    @Override
    public synchronized void stopAudioCapture() {
        capturing = false;
        if (captureThread != null) {
            // The interrupt ends a 20 ms sleep early, which lands in the capture catch; the thread
            // itself stops and releases the recorder in its finally block.
            captureThread.interrupt();
            captureThread = null;
        }
    }
}
