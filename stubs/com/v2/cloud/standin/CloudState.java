// Stand-in for the vendor cloud's data: accounts, devices, settings, shares, events, clips, ads and app facts, in memory only.
package com.v2.cloud.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in cloud knows. Tests and the start fill it through CloudServer; requests
 * change it. Access is synchronized on the state object.
 */
public class CloudState {
    final AtomicLong ids = new AtomicLong(1000);

    final Map<String, Account> accounts = new LinkedHashMap<>();      // by user id
    final Map<String, String> tokens = new ConcurrentHashMap<>();     // token or session id -> user id
    final Map<String, Device> devices = new LinkedHashMap<>();        // by device id
    final Map<String, Share> shares = new LinkedHashMap<>();          // by share id
    final Map<String, IotGateway> gateways = new LinkedHashMap<>();   // IoT gateways by MAC
    final Map<String, String> checkCodes = new ConcurrentHashMap<>(); // mobile / account -> last code sent
    final List<Country> countries = new ArrayList<>();
    final Map<String, List<Ad>> ads = new LinkedHashMap<>();          // position type -> ads
    final Map<String, String> mallUrls = new ConcurrentHashMap<>();   // bundle id -> shop page
    final List<Map<String, Object>> pushRegistrations = new ArrayList<>();
    final List<com.google.gson.JsonObject> dataCollections = new ArrayList<>(); // player SDK reports
    final List<Map<String, Object>> loginReports = new ArrayList<>();
    Ad splash;
    int useThirdSplash;
    final Map<String, com.google.gson.JsonObject> adNetworks = new LinkedHashMap<>(); // ad aggregation config by network sign
    com.google.gson.JsonObject lastAdRequest;
    final Map<String, Integer> calls = new LinkedHashMap<>();      // path -> requests answered
    final Map<String, byte[]> files = new ConcurrentHashMap<>();      // served under /files/
    AppRelease appRelease;

    String newId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public static class Account {
        public final String userId;
        public String account;
        public String email;
        public String mobile;
        /** As the cloud keeps it: encoded the way the app sends it (PasswordEncoder), never plain. */
        public String password;
        public boolean activated = true;
        public int activationMailsSent;
        public final List<String> followedCameras = new ArrayList<>();

        Account(String userId) {
            this.userId = userId;
        }

        public String unifiedId() {
            return userId + "@standin";
        }
    }

    public static class Device {
        public final String deviceId;
        public String ownerId;
        public String name;
        public String model = "IPC";
        public boolean online = true;
        public boolean asleep;
        public String timezone = "UTC";
        /** Where the app fetches the list picture; none unless a test gives one. */
        public String thumbnailUrl;
        public String parentMac;
        public String channelNo;
        public String deviceTag;
        public int ptzFeature;
        public String firmwareVersion = "1.0.0";
        public String newFirmwareVersion;
        public int firmwareUpdateType = 1;
        public String relayHost;
        public int relayPort;
        /** The cloud recording plan: none (unpaid) until a test gives one. */
        public int serviceId;
        public int serviceDays;
        public String serviceName;
        public long maxClipSeconds;
        public boolean trialAllowed;
        public String trialService;
        /** Viewers the camera serves at once, and those watching through the relay now. */
        public int maxViewers = 4;
        public int relayViewers;
        public int p2pViewers;
        public final Map<String, String> settings = new LinkedHashMap<>();
        public final Map<String, String> supports = new LinkedHashMap<>();
        public final List<Event> events = new ArrayList<>();
        public final List<Clip> clips = new ArrayList<>();

        Device(String deviceId) {
            this.deviceId = deviceId;
        }

        long usedClipSeconds() {
            long used = 0;
            for (Clip c : clips) {
                used += c.seconds();
            }
            return used;
        }
    }

    public static class Share {
        public final String shareId;
        public final String deviceId;
        public final String userId;
        public final String token;

        Share(String shareId, String deviceId, String userId, String token) {
            this.shareId = shareId;
            this.deviceId = deviceId;
            this.userId = userId;
            this.token = token;
        }
    }

    public static class Event {
        public final String eventId;
        public final int eventType;
        public final long startTime;
        public final long endTime;
        public boolean seen;

        Event(String eventId, int eventType, long startTime, long endTime) {
            this.eventId = eventId;
            this.eventType = eventType;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    public static class Clip {
        public final String clipId;
        public final long startTime;
        public final long endTime;

        Clip(String clipId, long startTime, long endTime) {
            this.clipId = clipId;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        long seconds() {
            return Math.max(0, (endTime - startTime) / 1000);
        }
    }

    public static class Country {
        public final String name;
        public final String code;
        public final String mark;

        Country(String name, String code, String mark) {
            this.name = name;
            this.code = code;
            this.mark = mark;
        }
    }

    public static class Ad {
        public final String id;
        public String name;
        public String imageUrl;
        public String redirectUrl;
        public String logoutRedirectUrl;
        public String documents;
        public int showRule;
        public boolean skippable = true;
        public int duration = 3;
        public long startTime;
        public long endTime = Long.MAX_VALUE;

        Ad(String id) {
            this.id = id;
        }
    }

    /** An IoT gateway of an account, with the devices (door locks, sensors) paired to it. */
    public static class IotGateway {
        public final String gwMac;
        public String ownerId;
        public String name;
        /** 0 armed, 1 disarmed. */
        public int defense = 1;
        public final List<IotDevice> devices = new ArrayList<>();

        IotGateway(String gwMac) {
            this.gwMac = gwMac;
        }
    }

    public static class IotDevice {
        public final String sdMac;
        public String name;
        /** "doorLock", "sensor", ... */
        public String type;

        IotDevice(String sdMac) {
            this.sdMac = sdMac;
        }
    }

    public static class AppRelease {
        public String version;
        public String url;
        public int updateType = 1;
        public String checksum;
        public String description;
    }
}
