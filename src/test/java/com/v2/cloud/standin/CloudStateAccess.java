package com.v2.cloud.standin;

/** Test access to the stand-in's state: empty it between tests, read its shares. */
public final class CloudStateAccess {
    private CloudStateAccess() {
    }

    public static void clear(CloudServer cloud) {
        CloudState s = cloud.getState();
        synchronized (s) {
            s.accounts.clear();
            s.tokens.clear();
            s.devices.clear();
            s.shares.clear();
            s.gateways.clear();
            s.ads.clear();
            s.appRelease = null;
        }
    }

    /** Whether the cloud still takes this login token (or store session id). */
    public static boolean knowsToken(CloudServer cloud, String token) {
        return cloud.getState().tokens.containsKey(token);
    }

    /** How many requests to this path the stand-in has answered. */
    public static int calls(CloudServer cloud, String path) {
        synchronized (cloud.getState()) {
            return cloud.getState().calls.getOrDefault(path, 0);
        }
    }

    public static boolean isShared(CloudServer cloud, String deviceId) {
        CloudState s = cloud.getState();
        synchronized (s) {
            for (CloudState.Share share : s.shares.values()) {
                if (share.deviceId.equals(deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The push registrations the stand-in keeps (copies). */
    public static java.util.List<java.util.Map<String, Object>> pushRegistrations(CloudServer cloud) {
        CloudState s = cloud.getState();
        synchronized (s) {
            java.util.List<java.util.Map<String, Object>> out = new java.util.ArrayList<>();
            for (java.util.Map<String, Object> r : s.pushRegistrations) {
                out.add(new java.util.LinkedHashMap<>(r));
            }
            return out;
        }
    }

    public static void unshare(CloudServer cloud, String deviceId) {
        CloudState s = cloud.getState();
        synchronized (s) {
            s.shares.values().removeIf(share -> share.deviceId.equals(deviceId));
        }
    }

    /** The player SDK's data collection reports the stand-in received. */
    public static java.util.List<com.google.gson.JsonObject> dataCollections(CloudServer cloud) {
        CloudState s = cloud.getState();
        synchronized (s) {
            return new java.util.ArrayList<>(s.dataCollections);
        }
    }

    /** Gives the device a paid cloud recording plan (tests only: the stand-in itself answers unpaid). */
    public static void setCloudPlan(CloudServer cloud, String deviceId, int serviceId, String serviceName, int days, long maxClipSeconds) {
        synchronized (cloud.getState()) {
            CloudState.Device d = cloud.getDevice(deviceId);
            d.serviceId = serviceId;
            d.serviceName = serviceName;
            d.serviceDays = days;
            d.maxClipSeconds = maxClipSeconds;
        }
    }

    public static void setTrialAllowed(CloudServer cloud, String deviceId, boolean allowed, String trialService) {
        synchronized (cloud.getState()) {
            CloudState.Device d = cloud.getDevice(deviceId);
            d.trialAllowed = allowed;
            d.trialService = trialService;
        }
    }
}
