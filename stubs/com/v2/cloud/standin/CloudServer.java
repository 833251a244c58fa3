// Stand-in for the vendor cloud: an in-process HTTP server (JDK com.sun.net.httpserver) on the loopback address and a free port that answers what com.v2.clhttpclient sends, from in-memory state only.
package com.v2.cloud.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.h.a.session.NotificationHub;
import com.link.core.ConnectionManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.v2.clsdk.common.util.PasswordEncoder;
import com.v2.clsdk.server.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Start it, seed it, point the app at it:
 * <pre>
 *   CloudServer cloud = CloudServer.start();
 *   cloud.addAccount("user@example.com", "secret");
 *   cloud.addDevice("user@example.com", "xxxxS_0123456789ab", "Front door");
 *   cloud.pointAppHere();   // ServerConfig host and the clsdk.server.host system property
 * </pre>
 * Every answer comes from what was seeded or sent before. Error codes follow what the app's pages
 * read: 11205 no such user, 10005 wrong password, 10011 not activated, 205 bad token, 11013 name
 * taken, 11600 wrong check code, 11602 no check code, 11226 already activated; device calls
 * answer failflag 0 or an error code. No cloud plan and no trial exist unless a test gives them
 * (CloudStateAccess, on the test side): the stand-in itself answers unpaid, and its timeline holds
 * recordings only for a device with a plan. A device or a share bound to an account, or removed,
 * is told to the app signed in as that account (AddNewCamera / DeleteCamera device messages).
 */
public class CloudServer {
    private final HttpServer server;
    private final CloudState state = new CloudState();
    private final SecureRandom random = new SecureRandom();

    private CloudServer(HttpServer server) {
        this.server = server;
    }

    /** Listens on the loopback address and a free port. */
    public static CloudServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CloudServer cloud = new CloudServer(http);
        http.createContext("/", cloud::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "CloudStandIn");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return cloud;
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** Makes the app's cloud client use this server. */
    public void pointAppHere() {
        ServerConfig.setHost(getBaseUrl());
        System.setProperty("clsdk.server.host", getBaseUrl());
        System.setProperty("mosads.config.url", getBaseUrl() + "/mosads/v4");
        System.setProperty("pelderex.collect.url", getBaseUrl() + "/pelderex/collect");
    }

    public CloudState getState() {
        return state;
    }

    /** The account signing in with this name, or null. */
    public CloudState.Account getAccount(String name) {
        synchronized (state) {
            return findAccount(name);
        }
    }

    /** The device with this id, or null. */
    public CloudState.Device getDevice(String deviceId) {
        synchronized (state) {
            return state.devices.get(deviceId);
        }
    }

    // ------------------------------------------------------------------ seeding API

    /** An activated account that signs in with this name (e-mail, phone or user name) and password. */
    public CloudState.Account addAccount(String account, String password) {
        synchronized (state) {
            CloudState.Account a = new CloudState.Account(state.newId("u"));
            a.account = account;
            if (account != null && account.contains("@")) {
                a.email = account;
            } else if (account != null && account.matches("\\+?[0-9]{5,}")) {
                a.mobile = account;
            }
            a.password = PasswordEncoder.encode(password);
            state.accounts.put(a.userId, a);
            return a;
        }
    }

    /** A device bound to the account, online, with no cloud plan; the account's app is told. */
    public CloudState.Device addDevice(String account, String deviceId, String name) {
        CloudState.Device d;
        synchronized (state) {
            CloudState.Account owner = owner(account);
            d = new CloudState.Device(deviceId);
            d.ownerId = owner.userId;
            d.name = name;
            state.devices.put(deviceId, d);
        }
        tellApp(d.ownerId, NotificationHub.EventType.AddNewCamera, deviceId);
        return d;
    }

    /**
     * An IoT gateway of the account, disarmed, with no devices yet. It is also bound as the
     * account's device "xxxxS_" + MAC (model "Gateway", unless that device is already bound, e.g.
     * a camera with a gateway) and the account's app is told, as for a camera.
     */
    public CloudState.IotGateway addGateway(String account, String gwMac, String name) {
        CloudState.IotGateway g;
        synchronized (state) {
            CloudState.Account owner = owner(account);
            g = new CloudState.IotGateway(gwMac);
            g.ownerId = owner.userId;
            g.name = name;
            state.gateways.put(gwMac, g);
            if (!state.devices.containsKey("xxxxS_" + gwMac)) {
                CloudState.Device d = new CloudState.Device("xxxxS_" + gwMac);
                d.ownerId = owner.userId;
                d.name = name;
                d.model = "Gateway";
                state.devices.put(d.deviceId, d);
            }
        }
        tellApp(g.ownerId, NotificationHub.EventType.AddNewCamera, "xxxxS_" + gwMac);
        return g;
    }

    /** Pairs a device (type "doorLock", ...) with a gateway. */
    public CloudState.IotDevice addIotDevice(String gwMac, String sdMac, String name, String type) {
        synchronized (state) {
            CloudState.IotGateway g = state.gateways.get(gwMac);
            if (g == null) {
                throw new IllegalArgumentException("no gateway " + gwMac);
            }
            CloudState.IotDevice d = new CloudState.IotDevice(sdMac);
            d.name = name;
            d.type = type;
            g.devices.add(d);
            return d;
        }
    }

    /** Shares an owner's device with another account, whose app is told; returns the share id. */
    public String shareDevice(String deviceId, String withAccount) {
        CloudState.Share share;
        synchronized (state) {
            CloudState.Account to = findAccount(withAccount);
            if (to == null || !state.devices.containsKey(deviceId)) {
                throw new IllegalArgumentException("no account or device");
            }
            share = new CloudState.Share(state.newId("s"), deviceId, to.userId, UUID.randomUUID().toString());
            state.shares.put(share.shareId, share);
        }
        tellApp(share.userId, NotificationHub.EventType.AddNewCamera, deviceId);
        return share.shareId;
    }

    public CloudState.Event addEvent(String deviceId, int eventType, long startTime, long endTime) {
        synchronized (state) {
            CloudState.Event e = new CloudState.Event(state.newId("e"), eventType, startTime, endTime);
            device(deviceId).events.add(e);
            return e;
        }
    }

    public CloudState.Clip addClip(String deviceId, long startTime, long endTime) {
        synchronized (state) {
            CloudState.Clip c = new CloudState.Clip(state.newId("c"), startTime, endTime);
            device(deviceId).clips.add(c);
            return c;
        }
    }

    public void addCountry(String name, int dialCode, String mark) {
        synchronized (state) {
            state.countries.add(new CloudState.Country(name, String.valueOf(dialCode), mark));
        }
    }

    /** The splash (bootstrap) page ad. */
    public CloudState.Ad setSplashAd(String name, String imageUrl, String redirectUrl) {
        synchronized (state) {
            CloudState.Ad ad = new CloudState.Ad(String.valueOf(state.ids.incrementAndGet()));
            ad.name = name;
            ad.imageUrl = imageUrl;
            ad.redirectUrl = redirectUrl;
            state.splash = ad;
            return ad;
        }
    }

    public void removeSplashAd() {
        synchronized (state) {
            state.splash = null;
        }
    }

    public void setUseThirdSplash(boolean useThird) {
        synchronized (state) {
            state.useThirdSplash = useThird ? 1 : 0;
        }
    }

    /** An in-app ad at a position type ("15" marquee text, "26" dialog, "28" list banner ...). */
    public CloudState.Ad addAd(String typeId, String name, String imageUrl, String redirectUrl, String documents, int showRule) {
        synchronized (state) {
            CloudState.Ad ad = new CloudState.Ad(String.valueOf(state.ids.incrementAndGet()));
            ad.name = name;
            ad.imageUrl = imageUrl;
            ad.redirectUrl = redirectUrl;
            ad.documents = documents;
            ad.showRule = showRule;
            state.ads.computeIfAbsent(typeId, k -> new ArrayList<>()).add(ad);
            return ad;
        }
    }

    /**
     * A third-party ad network ("gdt" or "tt") in the ad aggregation config that the ad SDK asks
     * for: its app id, its weight (0..1) and its splash unit.
     */
    public void addAdNetwork(String sign, String appId, double priority, String splashUnitId) {
        synchronized (state) {
            JsonObject unit = new JsonObject();
            unit.addProperty("type", "splash");
            unit.addProperty("unit_id", splashUnitId);
            unit.addProperty("priority", "100");
            unit.addProperty("d", 5);
            JsonArray units = new JsonArray();
            units.add(unit);
            JsonObject network = new JsonObject();
            network.addProperty("app_id", appId);
            network.addProperty("priority", priority);
            network.add("POS_I", units);
            state.adNetworks.put(sign, network);
        }
    }

    /** The body of the last splash-ad request. */
    public JsonObject lastAdRequest() {
        synchronized (state) {
            return state.lastAdRequest;
        }
    }

    /** A file served at the returned URL (an ad image on its CDN, say). */
    public String putFile(String name, byte[] bytes) {
        state.files.put(name, bytes);
        return getBaseUrl() + "/files/" + name;
    }

    public void setMallUrl(String bundleId, String url) {
        state.mallUrls.put(bundleId, url);
    }

    public void setAppRelease(String version, String url, int updateType, String description) {
        synchronized (state) {
            CloudState.AppRelease r = new CloudState.AppRelease();
            r.version = version;
            r.url = url;
            r.updateType = updateType;
            r.description = description;
            state.appRelease = r;
        }
    }

    /** The last check code sent to a phone or account (what the user would read in the SMS). */
    public String lastCheckCode(String mobileOrAccount) {
        return state.checkCodes.get(mobileOrAccount);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/") || path.equals("/lecam/v1/event/thumbnail")) {
            byte[] file = path.startsWith("/files/") ? state.files.get(path.substring("/files/".length()))
                    : eventThumbnail(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
            return;
        }
        JsonObject body;
        try {
            body = parse(read(exchange.getRequestBody()));
        } catch (RuntimeException e) {
            respond(exchange, 400, error("code", 400));
            return;
        }
        String headerToken = exchange.getRequestHeaders().getFirst("token");
        if (headerToken != null && !body.has("token")) {
            body.addProperty("token", headerToken);
        }
        JsonObject answer;
        synchronized (state) {
            state.calls.merge(path, 1, Integer::sum);
            try {
                answer = route(path, body);
            } catch (Refused refused) {
                answer = code(refused.code);
            }
        }
        if (answer == null) {
            respond(exchange, 404, error("code", 404));
        } else {
            respond(exchange, 200, answer);
        }
    }

    private JsonObject route(String path, JsonObject b) {
        switch (path) {
            // account (core host)
            case "/core/v1/user/login": return login(b);
            case "/core/v1/user/token/login": return tokenLogin(b);
            case "/core/v1/user/query": return code(findAccount(str(b, "account")) == null ? 11205 : 0);
            case "/core/v1/checkcode/send": return sendCheckCode(str(b, "mobile"));
            case "/core/v1/checkcode/verify": return code(checkCode(str(b, "mobile"), str(b, "checkcode")));
            case "/core/v1/user/change_password": return changePassword(b);
            case "/core/v1/user/bind_mobile": return bindMobile(b);
            case "/core/v1/user/change_email": return changeEmail(b);
            case "/core/v1/user/delete": return deleteAccount(b);
            case "/core/v1/user/report_login": return reportLogin(b);
            case "/core/v1/user/activate_mail": return activateMail(str(b, "email"));
            case "/support/mobile/country": return countries();
            case "/productKey/getBundleIdInfo": return bundleInfo(str(b, "bundle_id"));
            // ads
            case "/ms/v1/ads/page/start": state.lastAdRequest = b; return bootstrapAds();
            case "/mosads/v4": return adNetworkConfig(str(b, "appId"));
            case "/app/v1/ads/adv/common":
            case "/app/v2/ads/adv/common": return code(account(b) == null ? 205 : 0);
            // store business (SMB)
            case "/app/v1/user/login": return smbLogin(b);
            case "/app/v1/user/logout": return smbLogout(b);
            case "/app/v1/noAuth/forgetPWD": return smbForget(str(b, "username"));
            case "/app/v1/noAuth/resetPWD": return resetPassword(str(b, "username"), str(b, "password"), str(b, "verifyCode"), "code");
            case "/app/v1/user/updatePWD": return smbUpdatePassword(b);
            case "/app/v1/star/addStarCamera": return follow(b, true);
            case "/app/v1/star/deleteStarCamera": return follow(b, false);
            case "/app/v1/store/deviceList": return deviceList(session(b), null, "code");
            case "/lecam/openapiSig/device/device2rdList": return deviceList(account(b), str(b, "deviceId"), "failflag");
            // devices
            case "/lookup/sigV2/bellWakeUp": return bellWakeUp(b);
            case "/lookup/getRelayIPList": return relayList(b);
            case "/lookup/v1/stream/info": return streamInfo(b);
            case "/lookup/v1/live/count": return liveCount(str(b, "deviceid"));
            case "/lookup/v1/battery": return battery(str(b, "deviceid"));
            case "/lookup/v1/event/count": return missedEvents(str(b, "deviceId"));
            case "/lecam/service/device/setAppInfo": return failflag(findAccountByToken(str(b, "account")) == null ? 205 : 0);
            case "/lecam/service/support/getProductkeyInfo": return failflag(403);
            case "/lecam/service/device/setting/save": return saveSetting(b);
            case "/lecam/service/share/cancel": return cancelShare(b);
            case "/lecam/service/share/delete": return deleteShare(b);
            case "/lecam/service/share/token": return shareToken(b);
            case "/lecam/v1/share/file": return shareFile(b);
            case "/lecam/component/purchase/trial/allow": return trialAllow(b);
            case "/auto-update/checkCompatibility": return checkCompatibility(parse(str(b, "jsonObject")));
            case "/auto-update/checkFirmware": return checkFirmware(parse(str(b, "jsonObject")));
            // the player SDK's data collection
            case "/pelderex/collect": state.dataCollections.add(b); return code(0);
            // push
            case "/service/device/register": return pushRegister(b);
            case "/service/device/subscribeAll": return pushSubscribeAll(b);
            // timeline
            case "/lecam/v1/event/recent": return recentEvents(b);
            case "/lecam/v1/timeline/list": return timeline(b);
            case "/lecam/v1/clip/storage": return clipStorage(b);
            case "/lecam/v1/clip/sum": return clipSum(b);
            case "/lecam/v1/clip/save": return saveClip(b);
            // IoT gateways
            case "/iot/v1/gateway/list": return iotGateways(b);
            case "/iot/v1/device/list": return iotDevices(b);
            default: return null;
        }
    }

    // ------------------------------------------------------------------ account

    private JsonObject login(JsonObject b) {
        CloudState.Account a = findAccount(str(b, "account"));
        if (a == null) {
            return code(11205);
        }
        if (!passwordMatches(a, str(b, "password"))) {
            return code(10005);
        }
        if (!a.activated) {
            return code(10011);
        }
        return loginAnswer(a, issueToken(a));
    }

    private JsonObject tokenLogin(JsonObject b) {
        String token = str(b, "token");
        CloudState.Account a = findAccountByToken(token);
        String name = str(b, "account");
        if (a == null || (!name.isEmpty() && a != findAccount(name))) {
            return code(205);
        }
        return loginAnswer(a, token);
    }

    /** Whether the encoded password sent is the account's. */
    private boolean passwordMatches(CloudState.Account a, String encoded) {
        return a.password != null && a.password.equals(encoded);
    }

    private void setEncodedPassword(CloudState.Account a, String encoded) {
        a.password = encoded;
    }

    private JsonObject loginAnswer(CloudState.Account a, String token) {
        JsonObject o = code(0);
        o.addProperty("username", a.account);
        o.addProperty("email", a.email);
        o.addProperty("mobile", a.mobile);
        o.addProperty("token", token);
        o.addProperty("user_id", a.userId);
        o.addProperty("unified_id", a.unifiedId());
        return o;
    }

    private String issueToken(CloudState.Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, a.userId);
        return token;
    }

    private JsonObject sendCheckCode(String mobile) {
        if (mobile.isEmpty()) {
            return code(11608);
        }
        // The six-digit code is only kept in memory, where lastCheckCode reads it; no SMS is sent,
        // whereas a real check-code service delivers the code to the phone.
        String code = String.format("%06d", random.nextInt(1000000));
        state.checkCodes.put(mobile, code);
        return code(0);
    }

    private int checkCode(String key, String given) {
        String sent = state.checkCodes.get(key);
        if (sent == null) {
            return 11602;
        }
        if (!sent.equals(given)) {
            return 11600;
        }
        return 0;
    }

    private JsonObject resetPassword(String name, String encoded, String checkCode, String codeKey) {
        CloudState.Account a = findAccount(name);
        if (a == null) {
            return error(codeKey, 11205);
        }
        int check = checkCode(name, checkCode);
        if (check != 0) {
            return error(codeKey, check);
        }
        state.checkCodes.remove(name);
        setEncodedPassword(a, encoded);
        return error(codeKey, 0);
    }

    private JsonObject changePassword(JsonObject b) {
        CloudState.Account a = signedIn(b);
        if (!passwordMatches(a, str(b, "password"))) {
            return code(10005);
        }
        setEncodedPassword(a, str(b, "new_password"));
        return code(0);
    }

    private JsonObject bindMobile(JsonObject b) {
        CloudState.Account a = signedIn(b);
        String mobile = str(b, "mobile");
        CloudState.Account other = findAccount(mobile);
        if (other != null && other != a) {
            return code(11603);
        }
        int check = checkCode(mobile, str(b, "checkcode"));
        if (check != 0) {
            return code(check);
        }
        state.checkCodes.remove(mobile);
        a.mobile = mobile;
        return code(0);
    }

    private JsonObject changeEmail(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return failflag(205);
        }
        if (!passwordMatches(a, str(b, "password"))) {
            return failflag(10005);
        }
        String email = str(b, "email");
        if (!email.contains("@")) {
            return failflag(11011);
        }
        CloudState.Account other = findAccount(email);
        if (other != null && other != a) {
            return failflag(11013);
        }
        if (a.email != null && a.email.equals(a.account)) {
            a.account = email;
        }
        a.email = email;
        return failflag(0);
    }

    private JsonObject deleteAccount(JsonObject b) {
        CloudState.Account a = signedIn(b);
        if (!passwordMatches(a, str(b, "password"))) {
            return code(10005);
        }
        state.accounts.remove(a.userId);
        state.tokens.values().removeIf(a.userId::equals);
        state.devices.values().removeIf(d -> a.userId.equals(d.ownerId));
        for (CloudState.Share s : state.shares.values()) {
            if (!a.userId.equals(s.userId) && !state.devices.containsKey(s.deviceId)) {
                tellApp(s.userId, NotificationHub.EventType.DeleteCamera, s.deviceId);
            }
        }
        state.shares.values().removeIf(s -> a.userId.equals(s.userId) || !state.devices.containsKey(s.deviceId));
        return code(0);
    }

    private JsonObject reportLogin(JsonObject b) {
        CloudState.Account a = signedIn(b);
        Map<String, Object> report = new java.util.LinkedHashMap<>();
        report.put("userId", a.userId);
        report.put("type", intv(b, "type", 0));
        report.put("bundleId", str(b, "bundle_id"));
        state.loginReports.add(report);
        return code(0);
    }

    private JsonObject activateMail(String email) {
        CloudState.Account a = findAccount(email);
        if (a == null) {
            return code(11205);
        }
        if (a.activated) {
            return code(11226);
        }
        // Only the request is counted in activationMailsSent; no activation mail is sent, unlike
        // the real service, which mails the account.
        a.activationMailsSent++;
        return code(0);
    }

    private JsonObject countries() {
        JsonObject o = code(0);
        JsonArray list = new JsonArray();
        for (CloudState.Country c : state.countries) {
            JsonObject item = new JsonObject();
            item.addProperty("name", c.name);
            item.addProperty("code", c.code);
            item.addProperty("mark", c.mark);
            list.add(item);
        }
        o.add("countryConf", list);
        return o;
    }

    private JsonObject bundleInfo(String bundleId) {
        String url = state.mallUrls.get(bundleId);
        if (url == null) {
            return code(404);
        }
        JsonObject o = code(0);
        o.addProperty("mallUrl", url);
        return o;
    }

    // ------------------------------------------------------------------ ads

    private JsonObject adNetworkConfig(String appId) {
        JsonObject o = new JsonObject();
        if (appId.isEmpty()) {
            o.addProperty("resCode", 1001);
            o.addProperty("resMsg", "no app id");
            return o;
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, JsonObject> e : state.adNetworks.entrySet()) {
            data.add(e.getKey(), e.getValue());
        }
        JsonObject result = new JsonObject();
        result.addProperty("SDKVerCode", "4");
        result.add("data", data);
        o.addProperty("resCode", 0);
        o.add("result", result);
        return o;
    }

    private JsonObject bootstrapAds() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (state.splash != null) {
            CloudState.Ad ad = state.splash;
            JsonObject page = new JsonObject();
            page.addProperty("id", ad.id);
            page.addProperty("name", ad.name);
            page.addProperty("skippable", ad.skippable ? "1" : "0");
            page.addProperty("redirectUrl", ad.redirectUrl);
            page.addProperty("logoutRedirectUrl", ad.logoutRedirectUrl);
            page.addProperty("duration", ad.duration);
            page.addProperty("startTime", ad.startTime);
            page.addProperty("endTime", ad.endTime);
            page.addProperty("imageUrl", ad.imageUrl);
            o.add("bootstrapPage", page);
        }
        JsonObject third = new JsonObject();
        third.addProperty("useThirdBootstrapPage", state.useThirdSplash);
        o.add("useThirdAdsJson", third);
        JsonObject dataList = new JsonObject();
        for (Map.Entry<String, List<CloudState.Ad>> e : state.ads.entrySet()) {
            JsonArray list = new JsonArray();
            for (CloudState.Ad ad : e.getValue()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", ad.id);
                item.addProperty("name", ad.name);
                item.addProperty("imageUrl", ad.imageUrl);
                item.addProperty("redirectUrl", ad.redirectUrl);
                item.addProperty("documents", ad.documents);
                item.addProperty("showRule", ad.showRule);
                list.add(item);
            }
            dataList.add(e.getKey(), list);
        }
        o.add("dataList", dataList);
        return o;
    }

    // ------------------------------------------------------------------ SMB

    private JsonObject smbLogin(JsonObject b) {
        CloudState.Account a = findAccount(str(b, "username"));
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("code", 11205);
            o.addProperty("msg", "user not exist");
            return o;
        }
        if (!passwordMatches(a, str(b, "password"))) {
            o.addProperty("code", 10005);
            o.addProperty("msg", "wrong password");
            return o;
        }
        String token = issueToken(a);
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        JsonObject data = new JsonObject();
        data.addProperty("id", a.userId);
        data.addProperty("sessionid", token);
        data.addProperty("token", token);
        o.add("data", data);
        return o;
    }

    private JsonObject smbLogout(JsonObject b) {
        String session = str(b, "sessionid");
        if (state.tokens.remove(session) == null) {
            return code(205);
        }
        return code(0);
    }

    private JsonObject smbForget(String name) {
        if (findAccount(name) == null) {
            return code(11205);
        }
        return sendCheckCode(name);
    }

    private JsonObject smbUpdatePassword(JsonObject b) {
        CloudState.Account a = session(b);
        if (a == null) {
            return code(205);
        }
        if (!passwordMatches(a, str(b, "password"))) {
            return code(10005);
        }
        setEncodedPassword(a, str(b, "newPassword"));
        return code(0);
    }

    private JsonObject follow(JsonObject b, boolean add) {
        CloudState.Account a = session(b);
        if (a == null) {
            return code(205);
        }
        String camera = str(b, "cameraId");
        if (!canSee(a, state.devices.get(camera))) {
            return code(404);
        }
        a.followedCameras.remove(camera);
        if (add) {
            a.followedCameras.add(camera);
        }
        return code(0);
    }

    // ------------------------------------------------------------------ devices

    /** A device's row as the device list gives it to this account. */
    private JsonObject deviceRow(CloudState.Account a, CloudState.Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceid", d.deviceId);
        o.addProperty("name", d.name);
        o.addProperty("model", d.model);
        o.addProperty("online", d.online && !d.asleep);
        o.addProperty("timezone", d.timezone);
        o.addProperty("thumbnailUrl", d.thumbnailUrl);
        CloudState.Share share = shareOf(a, d);
        o.addProperty("sharestatus", share == null ? 0 : 1);
        if (share != null) {
            o.addProperty("shareid", share.shareId);
        }
        o.addProperty("parentMac", d.parentMac);
        o.addProperty("channelNo", d.channelNo);
        o.addProperty("deviceTag", d.deviceTag);
        o.addProperty("ptzFeature", d.ptzFeature);
        o.addProperty("serviceId", d.serviceId);
        o.addProperty("serviceDays", d.serviceDays);
        o.addProperty("dvrstatus", d.maxClipSeconds > 0 ? 1 : 0);
        o.addProperty("serviceName", d.serviceName);
        o.addProperty("firmwareVersion", d.firmwareVersion);
        o.addProperty("followType", a.followedCameras.contains(d.deviceId) ? 1 : 0);
        o.add("settings", toJson(d.settings));
        o.add("supports", toJson(d.supports));
        return o;
    }

    private JsonObject deviceList(CloudState.Account a, String only, String flagKey) {
        if (a == null) {
            return error(flagKey, 205);
        }
        JsonObject o = error(flagKey, 0);
        JsonArray list = new JsonArray();
        for (CloudState.Device d : state.devices.values()) {
            if (!canSee(a, d)) {
                continue;
            }
            if (only != null && !only.isEmpty() && !only.equals(d.deviceId) && !only.equals(d.parentMac)) {
                continue;
            }
            list.add(deviceRow(a, d));
        }
        o.add("data", list);
        return o;
    }

    private JsonObject bellWakeUp(JsonObject b) {
        JsonObject inner = parse(str(b, "jsonObject"));
        CloudState.Device d = state.devices.get(str(inner, "deviceid"));
        if (d == null) {
            return failflag(404);
        }
        if (!d.online) {
            return failflag(1);
        }
        d.asleep = false;
        // The server's wake-up call reaches the camera itself.
        com.link.core.device.CameraStandIn.get(d.deviceId).wakeup();
        JsonObject o = failflag(0);
        o.addProperty("relayhost", relayHost(d));
        o.addProperty("relayport", relayPort(d));
        return o;
    }

    private JsonObject relayList(JsonObject b) {
        CloudState.Account a = account(b);
        CloudState.Device d = state.devices.get(str(b, "deviceid"));
        if (a == null) {
            return failflag(205);
        }
        if (!canSee(a, d)) {
            return failflag(404);
        }
        JsonObject o = failflag(0);
        JsonArray list = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("ip", relayHost(d));
        item.addProperty("port", relayPort(d));
        list.add(item);
        o.add("data", list);
        return o;
    }

    /** Where a device's stream is relayed (the session layer's stream lookup). */
    private JsonObject streamInfo(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "deviceid"));
        if (!d.online) {
            return code(1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("host", relayHost(d));
        data.addProperty("port", relayPort(d));
        JsonArray ips = new JsonArray();
        ips.add(relayHost(d));
        data.add("iplist", ips);
        JsonObject o = code(0);
        o.add("data", data);
        return o;
    }

    /** How many watch the camera now, and how many it serves at once. */
    /** The battery the camera reports: level 1 (low) at 20% or less, else 2, and the percent. */
    private JsonObject battery(String deviceId) {
        if (!state.devices.containsKey(deviceId)) {
            return null;
        }
        int percent = com.link.core.device.CameraStandIn.get(deviceId).getBatteryPercent();
        JsonObject o = new JsonObject();
        o.addProperty("battery", percent <= 20 ? 1 : 2);
        o.addProperty("percent", percent);
        return o;
    }

    private JsonObject liveCount(String deviceId) {
        CloudState.Device d = state.devices.get(deviceId);
        if (d == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("P2P_live_count", d.p2pViewers);
        o.addProperty("Relay_live_count", d.relayViewers);
        o.addProperty("Max_count", d.maxViewers);
        return o;
    }

    /** The device's relay as seeded; with none, this cloud's own address serves as the relay. */
    private String relayHost(CloudState.Device d) {
        return d.relayHost != null ? d.relayHost : server.getAddress().getAddress().getHostAddress();
    }

    private int relayPort(CloudState.Device d) {
        return d.relayHost != null ? d.relayPort : server.getAddress().getPort();
    }

    private JsonObject missedEvents(String deviceId) {
        CloudState.Device d = state.devices.get(deviceId);
        if (d == null) {
            return failflag(404);
        }
        int count = 0;
        for (CloudState.Event e : d.events) {
            if (!e.seen) {
                count++;
            }
        }
        JsonObject o = failflag(0);
        o.addProperty("data0", String.valueOf(count));
        return o;
    }

    private JsonObject saveSetting(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return failflag(205);
        }
        CloudState.Device d = state.devices.get(str(b, "deviceid"));
        if (!canSee(a, d)) {
            return failflag(404);
        }
        // A channel of a hub is addressed by the hub's id and the channel number.
        int channel = intv(b, "channelno", -1);
        if (channel >= 0) {
            for (CloudState.Device sub : state.devices.values()) {
                if (d.deviceId.equals(sub.parentMac) && String.valueOf(channel).equals(sub.channelNo)) {
                    d = sub;
                    break;
                }
            }
        }
        String path = str(b, "path");
        if (path.isEmpty()) {
            return failflag(400);
        }
        JsonElement value = b.get("value");
        String text;
        if (value == null || value.isJsonNull()) {
            text = "";
        } else if (value.isJsonObject() && value.getAsJsonObject().has("value")) {
            JsonElement v = value.getAsJsonObject().get("value");
            text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
        } else if (value.isJsonObject() && value.getAsJsonObject().has("status")) {
            text = value.getAsJsonObject().get("status").getAsString();
        } else {
            text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        if (path.endsWith("/firmwareUpgrade")) {
            // The camera installs the offered version; any other version is refused.
            if (d.newFirmwareVersion == null || !d.newFirmwareVersion.equals(text)) {
                return failflag(404);
            }
            d.firmwareVersion = text;
            d.newFirmwareVersion = null;
            return failflag(0);
        }
        d.settings.put(path, text);
        if ("profile/general/title".equals(path) && !text.isEmpty()) {
            d.name = text;
        }
        if ("profile/general/timeZone".equals(path) && !text.isEmpty()) {
            d.timezone = text.split(" ")[0];
        }
        return failflag(0);
    }

    private JsonObject cancelShare(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return failflag(205);
        }
        String deviceId = str(b, "deviceid");
        boolean removed = state.shares.values().removeIf(s -> s.deviceId.equals(deviceId) && s.userId.equals(a.userId));
        if (removed) {
            tellApp(a.userId, NotificationHub.EventType.DeleteCamera, deviceId);
        }
        return failflag(removed ? 0 : 404);
    }

    private JsonObject deleteShare(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return failflag(205);
        }
        CloudState.Device d = state.devices.get(str(b, "deviceid"));
        CloudState.Share s = state.shares.get(str(b, "shareid"));
        if (s == null || d == null || !s.deviceId.equals(d.deviceId)
                || !(a.userId.equals(d.ownerId) || a.userId.equals(s.userId))) {
            return failflag(404);
        }
        state.shares.remove(s.shareId);
        tellApp(s.userId, NotificationHub.EventType.DeleteCamera, d.deviceId);
        return failflag(0);
    }

    private JsonObject shareToken(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Share s = state.shares.get(str(b, "shareid"));
        if (s == null || !s.userId.equals(a.userId)) {
            return code(404);
        }
        state.tokens.put(s.token, s.userId);
        JsonObject o = code(0);
        o.addProperty("token", s.token);
        return o;
    }

    /**
     * Only the token is checked; nothing is stored or passed on, so a shared file can't be found
     * afterwards.
     */
    private JsonObject shareFile(JsonObject b) {
        CloudState.Account a = account(b);
        return code(a == null ? 205 : 0);
    }

    private JsonObject trialAllow(JsonObject b) {
        CloudState.Account a = account(b);
        JsonObject o = new JsonObject();
        if (a == null) {
            o.addProperty("failflag", "205");
            return o;
        }
        o.addProperty("failflag", "0");
        JsonArray list = new JsonArray();
        JsonArray ids = b.has("deviceIds") && b.get("deviceIds").isJsonArray() ? b.getAsJsonArray("deviceIds") : new JsonArray();
        for (JsonElement e : ids) {
            String raw = e.getAsString();
            String id = raw.contains("$") ? raw.substring(raw.indexOf('$') + 1) : raw;
            CloudState.Device d = state.devices.get(id);
            if (!canSee(a, d)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("deviceId", id);
            boolean allowed = d.trialAllowed && d.maxClipSeconds == 0;
            item.addProperty("trialAllow", allowed ? "1" : "0");
            if (allowed && d.trialService != null) {
                item.addProperty("trailService", d.trialService);
            }
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("deviceList", list);
        o.add("data", data);
        return o;
    }

    private JsonObject checkCompatibility(JsonObject req) {
        JsonObject o = failflag(0);
        CloudState.AppRelease r = state.appRelease;
        if (r == null || compareVersions(r.version, str(req, "clientAppVersion")) <= 0) {
            o.addProperty("updatetype", 0);
            return o;
        }
        o.addProperty("url", r.url);
        o.addProperty("version", r.version);
        o.addProperty("updatetype", r.updateType);
        o.addProperty("urltype", 0);
        o.addProperty("checksum", r.checksum);
        o.addProperty("clientDesc", r.description);
        return o;
    }

    private JsonObject checkFirmware(JsonObject req) {
        CloudState.Account a = findAccountByToken(str(req, "token"));
        if (a == null) {
            return failflag(205);
        }
        JsonObject o = failflag(0);
        JsonArray list = new JsonArray();
        JsonArray ids = req.has("cameraId") && req.get("cameraId").isJsonArray() ? req.getAsJsonArray("cameraId") : new JsonArray();
        for (JsonElement e : ids) {
            CloudState.Device d = state.devices.get(e.getAsString());
            if (!canSee(a, d) || d.newFirmwareVersion == null || compareVersions(d.newFirmwareVersion, d.firmwareVersion) <= 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("srcId", d.deviceId);
            item.addProperty("currentVersion", d.firmwareVersion);
            item.addProperty("newVersion", d.newFirmwareVersion);
            item.addProperty("updateType", d.firmwareUpdateType);
            list.add(item);
        }
        o.add("data", list);
        return o;
    }

    private JsonObject pushRegister(JsonObject b) {
        CloudState.Account a = signedIn(b);
        Map<String, Object> reg = new java.util.LinkedHashMap<>();
        reg.put("userId", a.userId);
        reg.put("deviceToken", str(b, "device_token"));
        reg.put("deviceUnique", str(b, "device_unique"));
        reg.put("bundleId", str(b, "bundle_id"));
        state.pushRegistrations.removeIf(r -> r.get("deviceUnique").equals(reg.get("deviceUnique")));
        state.pushRegistrations.add(reg);
        return code(0);
    }

    /** Subscribe type 2 unsubscribes the phone (device_unique, and bundle_id when use_bundle) from all pushes. */
    private JsonObject pushSubscribeAll(JsonObject b) {
        if (account(b) == null) {
            return code(205);
        }
        boolean useBundle = b.has("use_bundle") && b.get("use_bundle").getAsBoolean();
        if (b.has("subscribe_type") && b.get("subscribe_type").getAsInt() == 2) {
            state.pushRegistrations.removeIf(r -> r.get("deviceUnique").equals(str(b, "device_unique"))
                    && (!useBundle || r.get("bundleId").equals(str(b, "bundle_id"))));
        }
        return code(0);
    }

    // ------------------------------------------------------------------ timeline

    private JsonObject eventJson(CloudState.Event e) {
        JsonObject item = new JsonObject();
        item.addProperty("eventId", e.eventId);
        item.addProperty("eventType", e.eventType);
        item.addProperty("startTime", e.startTime);
        item.addProperty("endTime", e.endTime);
        item.addProperty("server", getBaseUrl());
        return item;
    }

    private List<CloudState.Event> newestFirst(CloudState.Device d, String types) {
        Set<Integer> wanted = new HashSet<>();
        for (String t : types.split(",")) {
            if (!t.trim().isEmpty()) {
                try {
                    wanted.add(Integer.parseInt(t.trim()));
                } catch (NumberFormatException ignored) {
                    // not a code
                }
            }
        }
        List<CloudState.Event> list = new ArrayList<>();
        for (CloudState.Event e : d.events) {
            if (wanted.isEmpty() || wanted.contains(e.eventType)) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong((CloudState.Event e) -> e.startTime).reversed());
        return list;
    }

    private JsonObject recentEvents(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "device_id"));
        List<CloudState.Event> events = newestFirst(d, str(b, "event_type"));
        int count = intv(b, "count", 1);
        JsonArray list = new JsonArray();
        for (int i = 0; i < events.size() && i < count; i++) {
            list.add(eventJson(events.get(i)));
        }
        JsonObject row = new JsonObject();
        row.addProperty("deviceId", d.deviceId);
        row.add("events", list);
        JsonArray devices = new JsonArray();
        devices.add(row);
        JsonObject o = code(0);
        o.add("devices", devices);
        return o;
    }

    private JsonObject timeline(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "device_id"));
        long start = longv(b, "start_time", 0);
        long end = longv(b, "end_time", Long.MAX_VALUE);
        long before = longv(b, "before", -1);
        int limit = Math.max(1, intv(b, "limit", 100));
        if ("true".equals(str(b, "only_clip"))) {
            return clipTimeline(d, start, end, before, limit);
        }
        if (d.maxClipSeconds <= 0) {
            // With no plan, paid or trial, the cloud records nothing for the device; its saved clips stay listed.
            JsonObject none = code(0);
            none.add("events", new JsonArray());
            none.addProperty("hasMore", false);
            return none;
        }
        List<CloudState.Event> inRange = new ArrayList<>();
        for (CloudState.Event e : newestFirst(d, str(b, "event_type"))) {
            if (e.startTime >= start && e.startTime <= end && (before <= 0 || e.startTime < before)) {
                inRange.add(e);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < inRange.size() && i < limit; i++) {
            inRange.get(i).seen = true;
            list.add(eventJson(inRange.get(i)));
        }
        JsonObject o = code(0);
        o.add("events", list);
        o.addProperty("hasMore", inRange.size() > limit);
        return o;
    }

    /**
     * The picture of an event the account may see (GET, query client_id, token, event_id,
     * device_id, size "640x360"): the camera's picture at that size, as its list picture is the
     * camera's frame. Null when there is no such event for the account.
     */
    private byte[] eventThumbnail(String query) {
        Map<String, String> q = new java.util.HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (state) {
            CloudState.Device d = state.devices.get(q.get("device_id"));
            if (!canSee(findAccountByToken(q.get("token")), d)
                    || d.events.stream().noneMatch(e -> e.eventId.equals(q.get("event_id")))) {
                return null;
            }
        }
        String[] size = String.valueOf(q.get("size")).split("x");
        // The picture is one solid colour taken from the camera object, sized from the "WxH" query
        // (each side at least 1) and JPEG-compressed at quality 70; a real event thumbnail is a
        // recorded frame. For example, size "640x360" gives a 640 by 360 picture, and a missing
        // size gives 1 by 1.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(Math.max(1, toInt(size[0])),
                Math.max(1, toInt(size[size.length - 1])), android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(com.link.core.device.CameraStandIn.get(q.get("device_id")).getFrameColor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, out);
        picture.recycle();
        return out.toByteArray();
    }

    /** The device's saved clips in the range, newest first, as timeline entries. */
    private JsonObject clipTimeline(CloudState.Device d, long start, long end, long before, int limit) {
        List<CloudState.Clip> inRange = new ArrayList<>();
        for (CloudState.Clip c : d.clips) {
            if (c.startTime >= start && c.startTime <= end && (before <= 0 || c.startTime < before)) {
                inRange.add(c);
            }
        }
        inRange.sort(Comparator.comparingLong((CloudState.Clip c) -> c.startTime).reversed());
        JsonArray list = new JsonArray();
        for (int i = 0; i < inRange.size() && i < limit; i++) {
            CloudState.Clip c = inRange.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("eventId", c.clipId);
            item.addProperty("startTime", c.startTime);
            item.addProperty("endTime", c.endTime);
            item.addProperty("server", getBaseUrl());
            list.add(item);
        }
        JsonObject o = code(0);
        o.add("events", list);
        o.addProperty("hasMore", inRange.size() > limit);
        return o;
    }

    private JsonObject clipStorage(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "device_id"));
        long used = d.usedClipSeconds();
        JsonObject o = code(0);
        o.addProperty("maxStorageTime", d.maxClipSeconds);
        o.addProperty("usedStorageTime", used);
        return o;
    }

    private JsonObject clipSum(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "device_id"));
        JsonObject o = code(0);
        JsonObject data = new JsonObject();
        data.addProperty("clip_sum", d.clips.size());
        o.add("data", data);
        return o;
    }

    /** Keeps a clip only within a paid plan's room; with no plan (unpaid) it is refused. */
    private JsonObject saveClip(JsonObject b) {
        CloudState.Account a = signedIn(b);
        CloudState.Device d = visibleDevice(a, str(b, "device_id"));
        long start = longv(b, "start_time", 0);
        long end = longv(b, "end_time", 0);
        if (end <= start) {
            return code(400);
        }
        long used = d.usedClipSeconds();
        if (d.maxClipSeconds <= 0 || used + (end - start) / 1000 > d.maxClipSeconds) {
            return code(402);
        }
        // Only the clip's start and end times are recorded; no video is stored, while a real cloud
        // keeps the recording itself.
        d.clips.add(new CloudState.Clip(state.newId("c"), start, end));
        return code(0);
    }

    // ------------------------------------------------------------------ lookups

    /** Answers a request {"code": code} from within a handler's lookups. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private CloudState.Account owner(String account) {
        CloudState.Account owner = findAccount(account);
        if (owner == null) {
            throw new IllegalArgumentException("no account " + account);
        }
        return owner;
    }

    private CloudState.Device device(String deviceId) {
        CloudState.Device d = state.devices.get(deviceId);
        if (d == null) {
            throw new IllegalArgumentException("no device " + deviceId);
        }
        return d;
    }

    private CloudState.Account findAccount(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (CloudState.Account a : state.accounts.values()) {
            if (name.equalsIgnoreCase(a.account) || name.equalsIgnoreCase(a.email) || name.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private CloudState.Account findAccountByToken(String token) {
        String userId = token == null ? null : state.tokens.get(token);
        return userId == null ? null : state.accounts.get(userId);
    }

    /** The account of the request's token. */
    private CloudState.Account account(JsonObject b) {
        return findAccountByToken(str(b, "token"));
    }

    /** The account of the request's token; without one the request is answered 205. */
    private CloudState.Account signedIn(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            throw new Refused(205);
        }
        return a;
    }

    /** The device that the account may see; else the request is answered 404. */
    private CloudState.Device visibleDevice(CloudState.Account a, String deviceId) {
        CloudState.Device d = state.devices.get(deviceId);
        if (!canSee(a, d)) {
            throw new Refused(404);
        }
        return d;
    }

    /** The account of the request's session id (SMB calls). */
    private CloudState.Account session(JsonObject b) {
        return findAccountByToken(str(b, "sessionid"));
    }

    /**
     * A device message to the app signed in as this account (one the cloud gave a token), handed
     * on the way the messaging SDK hands the app its other device messages.
     */
    private void tellApp(String userId, NotificationHub.EventType type, String deviceId) {
        // The message goes straight to the in-process ConnectionManager instead of through a push
        // service, and only while some token in this cloud maps to the account.
        if (state.tokens.containsValue(userId)) {
            ConnectionManager.getInstance().dispatch(type, deviceId, null);
        }
    }

    private CloudState.Share shareOf(CloudState.Account a, CloudState.Device d) {
        for (CloudState.Share s : state.shares.values()) {
            if (s.deviceId.equals(d.deviceId) && s.userId.equals(a.userId)) {
                return s;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ IoT

    private static JsonObject iotAnswer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject iotGateways(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return iotAnswer("205", "invalid token");
        }
        JsonObject o = iotAnswer("0", "");
        JsonArray list = new JsonArray();
        for (CloudState.IotGateway g : state.gateways.values()) {
            if (a.userId.equals(g.ownerId)) {
                JsonObject row = new JsonObject();
                row.addProperty("gwMac", g.gwMac);
                row.addProperty("name", g.name);
                row.addProperty("defense", g.defense);
                list.add(row);
            }
        }
        o.add("gateWayList", list);
        return o;
    }

    private JsonObject iotDevices(JsonObject b) {
        CloudState.Account a = account(b);
        if (a == null) {
            return iotAnswer("205", "invalid token");
        }
        CloudState.IotGateway g = state.gateways.get(str(b, "gwMac"));
        if (g == null || !a.userId.equals(g.ownerId)) {
            return iotAnswer("404", "no such gateway");
        }
        JsonObject o = iotAnswer("0", "");
        JsonArray list = new JsonArray();
        for (CloudState.IotDevice d : g.devices) {
            JsonObject row = new JsonObject();
            row.addProperty("gwMac", g.gwMac);
            row.addProperty("sdMac", d.sdMac);
            row.addProperty("name", d.name);
            row.addProperty("type", d.type);
            list.add(row);
        }
        o.add("deviceInfoList", list);
        return o;
    }

    private boolean canSee(CloudState.Account a, CloudState.Device d) {
        return a != null && d != null && (a.userId.equals(d.ownerId) || shareOf(a, d) != null);
    }

    // ------------------------------------------------------------------ JSON helpers

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject code(int code) {
        return error("code", code);
    }

    private static JsonObject failflag(int flag) {
        return error("failflag", flag);
    }

    private static JsonObject error(String key, int value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static JsonObject toJson(Map<String, String> map) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : map.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e instanceof JsonNull) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intv(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longv(JsonObject o, String key, long fallback) {
        try {
            return Long.parseLong(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        JsonElement e = new JsonParser().parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
