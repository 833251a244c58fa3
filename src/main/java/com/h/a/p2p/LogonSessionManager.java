/*
 * Wraps the native P2PWrapper as a process-wide singleton that starts the P2P stack, logs in and
 * out, and carries messages, frames and request sessions to peers. init() stores the connection
 * parameters and starts a HandlerThread. Its handler runs start, login, logout and XMPP address
 * refresh one after another, so these queued steps never overlap. setLoginInfo queues start then
 * login, reset queues logout then login, and a P2P error event queues an address refresh.
 * HolePunchManager uses createSession and sendFrame for native session handles. getStreamUrl and
 * queryDiskUsage wrap a RequestTask whose handler sends the session's peer id through
 * sendXmppMessage.
 */
package com.h.a.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.p2p.P2PWrapper;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.link.core.ConnectionManager;
import com.link.core.IdFactory;
import com.link.core.RequestTask;
import com.link.core.config.ClientConfig;
import com.link.core.model.AddressInfo;
import com.link.core.model.ConnectParams;
import com.link.core.model.JsonResponse;
import com.link.core.model.P2PResponse;
import com.h.a.c.PeerId;
import com.link.core.model.ProductKeyInfo;
import com.h.a.session.NotificationHub;
import com.h.a.session.P2PSession;
import com.h.a.session.PlaybackSession;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.common.util.NativeLoader;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogonSessionManager implements PlaybackSession {
    /**
     * Cleared by close(), after which getInstance creates a new manager that needs init() again.
     */
    private static volatile LogonSessionManager instance;

    public static LogonSessionManager getInstance() {
        if (instance == null) {
            synchronized (LogonSessionManager.class) {
                if (instance == null) {
                    instance = new LogonSessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Set only when StartP2P succeeds and cleared by close(); many calls below check it and return
     * a fallback value when it is null.
     */
    private P2PWrapper wrapper;
    private P2PWrapperCallback callback;
    private String selfId;
    private Context context;
    private ConnectParams config;

    private HandlerThread thread = null;
    private volatile Handler handler = null;

    private boolean loggedIn = false;
    /**
     * Filled by loadXmppServer. It stays null until a server address is found, and a resolved
     * value is kept even if later config has none.
     */
    private String xmppIp = null;
    /**
     * Default port, replaced only by a positive configured port.
     */
    private int xmppPort = 5222;

    static {
        // The native libraries load once, when the class is initialized, in the listed order,
        // before this class calls into P2PWrapper.
        NativeLoader.loadLibrary("stlport_shared");
        NativeLoader.loadLibrary("crypto.so");
        NativeLoader.loadLibrary("ssl.so");
        NativeLoader.loadLibrary("expat");
        NativeLoader.loadLibrary("p2p");
        NativeLoader.loadLibrary("P2PWrapper");
    }

    public P2PWrapper getWrapper() {
        return this.wrapper;
    }

    @Override
    public long getPosition() {
        // Returns the wrapper's native P2P handle, or 0 before a successful start.
        if (this.wrapper != null) {
            return this.wrapper.GetNativeP2PHandle();
        }
        return 0;
    }

    @Override
    public String getId() {
        // Returns the native SDK version string, or an empty string without a wrapper.
        if (this.wrapper != null) {
            return this.wrapper.GetSdkVersion();
        }
        return "";
    }

    private LogonSessionManager() {
    }

    private NotificationHub eventListener = new NotificationHub() {
        @Override
        public void dispatch(NotificationHub.EventType eventType, Object data, Map<String, String> params) {
            // Only error code 1 triggers action: it queues message 5, so the XMPP address is
            // reloaded on the handler thread. A non-Integer or null payload throws inside the try
            // and is printed.
            if (eventType == NotificationHub.EventType.P2PError) {
                try {
                    int errorCode = ((Integer) data).intValue();
                    if (errorCode == 1) {
                        Logger.info("LogonSession", "receive p2p error, start set xmppIp to p2p");
                        sendMessage(5);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void notifyEvent(String preId, String eventId, Object data) {
        }

        @Override
        public void notifyStatus(String preId, String statusKey, Object status) {
        }
    };

    /**
     * Must be called before setLoginInfo and the other queued requests. Until the handler exists,
     * sendMessage drops messages, and login reads config fields set here.
     */
    public void init(Context context, final ConnectParams config, P2PWrapperCallback callback) {
        this.context = context;
        this.config = config;
        this.selfId = config.selfId;
        this.callback = callback;
        this.thread = new HandlerThread("LogonSession");
        this.thread.start();

        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages 2 and 4 fall out of the switch to run a login. Message 4 is the delayed
                // retry, so case 3 removes it to stop a pending retry from logging back in after a
                // logout.
                switch (msg.what) {
                    case 1:
                        LogonSessionManager.this.startP2P();
                        return;
                    case 4:
                        break;
                    case 2:
                        break;
                    case 3:
                        removeMessages(4);
                        LogonSessionManager.this.logout();
                        return;
                    case 5:
                        LogonSessionManager.this.refreshXmppAddress();
                        return;
                    default:
                        return;
                }

                int ret = LogonSessionManager.this.loginInternal();
                int code = ret;
                // These codes are reported as P2PLoginError and end the attempt with no retry. -20
                // is also the result when the login call throws, and -1 means there is no wrapper.
                // For example, a failed StartP2P leaves wrapper null, so the login returns -1 and
                // is reported rather than retried.
                if ((code == -20) || (code == -1) || (code == -5) || (code == -8) || (code == 61440)) {
                    ConnectionManager.getInstance().dispatch(NotificationHub.EventType.P2PLoginError, Integer.valueOf(ret), null);
                    return;
                }
                // 0 and -2 count as logged in. Any other code schedules message 4, which runs this
                // login again 3000 ms later, and this repeats for as long as such codes come back.
                if ((ret == 0) || (ret == -2)) {
                    LogonSessionManager.this.loggedIn = true;
                } else {
                    // retry the login later
                    LogonSessionManager.this.sendMessageDelayed(4, 3000L);
                }
            }
        };
    }

    /**
     * Copies the volatile handler to a local, so a concurrent close() cannot null it between the
     * check and the send; after close() messages are silently dropped.
     */
    private void sendMessage(int eventType) {
        Handler h = this.handler;
        if (h != null) {
            h.sendEmptyMessage(eventType);
        }
    }

    private void sendMessageDelayed(int eventType, long delay) {
        Handler h = this.handler;
        if (h != null) {
            h.sendEmptyMessageDelayed(eventType, delay);
        }
    }

    /**
     * Runs on the handler thread. The XMPP address is loaded first so StartP2P gets the current
     * host and port. Product keys are applied to the new wrapper whatever StartP2P returns. Only
     * on success does the wrapper become this.wrapper; on failure it is stopped and the field
     * keeps its previous value.
     */
    private void startP2P() {
        ConnectionManager.getInstance().addListener(eventListener);
        P2PWrapper wrapper = P2PWrapper.getInstance(this.callback);
        wrapper.SetLogMode(false, false);

        loadXmppServer();

        //Logon启动P2P
        int ret = wrapper.StartP2P(this.config.appId, this.config.appKey, this.config.productKey, this.context, 1, false, this.xmppIp, this.xmppPort);
        setProductKeys(wrapper);

        if (ret == 0) {
            this.wrapper = wrapper;
            this.wrapper.HideOtherProductNode(true);

            Logger.info("LogonSession", "LogOn version: " + getId());
            Logger.info("LogonSession", "Init P2P successfully");
        } else {
            wrapper.StopP2P();
            Logger.info("LogonSession", String.format("Start p2p failed, ret=[%s]", new Object[] {Integer.valueOf(ret)}));
        }
    }

    /**
     * Overwrites the credentials in the shared config object, then queues message 1 before message
     * 2, so the looper starts P2P before it logs in. Calling it again runs startP2P again.
     */
    public void setLoginInfo(String account, String password, String unifiedId, String token, String productKey) {
        this.config.account = account;
        this.config.password = password;
        this.config.unifiedId = unifiedId;
        this.config.token = token;
        this.config.productKey = productKey;

        if (this.wrapper != null) {
            this.wrapper.SetLogMode(false, false);
        }
        sendMessage(1);
        sendMessage(2);
    }

    public void requestLogout() {
        sendMessage(3);
    }

    /**
     * Each attempt reloads the XMPP address and passes it to the wrapper before logging in. A
     * non-empty token selects the token path; otherwise the account path is used.
     */
    private int loginInternal() {
        if (this.wrapper == null) {
            Logger.warn("LogonSession", "wrapper is null");
            return -1;
        }

        loadXmppServer();
        this.wrapper.SetXmppServerAddr(this.xmppIp, this.xmppPort);
        this.wrapper.SetLogMode(false, false);
        return !TextUtils.isEmpty(this.config.token) ?
                loginViaToken(this.config.account, this.config.unifiedId, this.config.password, this.config.token) :
                loginViaAccount(this.config.account, this.config.unifiedId, this.config.password, this.config.token);
    }

    /**
     * The result starts at -20, so an exception from AccessToken returns -20, which the handler
     * reports as a login error. The log records only whether the token is empty, not the token
     * itself.
     */
    private int loginViaToken(String account, String unifiedId, String password, String token) {
        int result = -20;

        try
        {


            Logger.info("LogonSession",
                    String.format("access token start:self=[%s], unified=[%s], token is empty:[%s]", new Object[] {
                            this.selfId, unifiedId, Boolean.valueOf(TextUtils.isEmpty(token))
                    }));
            result = this.wrapper.AccessToken(2, unifiedId, token, this.selfId);
            Logger.info("LogonSession", "access token end");
        } catch (Exception e) {
            Logger.error("LogonSession", e, "login via token occur unexpected error");
        } finally {
            Logger.info("LogonSession", "login via token end, result: " + result);
        }
        return result;
    }

    /**
     * The login type comes from the ids: a non-empty unifiedId uses type 2; otherwise an account
     * containing '@' uses type 1 and any other account type 0. A null account with an empty
     * unifiedId throws on contains, which is caught and yields -20.
     */
    private int loginViaAccount(String account, String unifiedId, String password, String token) {
        int result = -20;
        try {
            Logger.info("LogonSession",
                    String.format("login start: self=[%s], account=[%s], unified=[%s], password is empty:[%s]", new Object[] {
                            this.selfId, account, unifiedId, Boolean.valueOf(TextUtils.isEmpty(password))
                    }));

            if (!TextUtils.isEmpty(unifiedId)) {
                result = this.wrapper.Login(2, unifiedId, password, this.selfId, this.selfId, this.selfId);
            } else {
                if (account.contains("@")) {
                    result = this.wrapper.Login(1, account, password, this.selfId, this.selfId, this.selfId);
                } else {
                    result = this.wrapper.Login(0, account, password, this.selfId, this.selfId, this.selfId);
                }
            }
            Logger.info("LogonSession", "login end");
        } catch (Exception e) {
            Logger.error("LogonSession", e, "login via accout occur unexpected error");
        } finally {
            Logger.info("LogonSession", "login via account end, result: " + result);
        }
        return result;
    }

    /**
     * Can be called directly or through message 3. With no wrapper it only logs and leaves
     * loggedIn unchanged. A Logout exception is logged and the flag is still reset.
     */
    public void logout() {
        if (this.wrapper == null) {
            Logger.info("LogonSession", "logout wrapper is null");
            return;
        }
        Logger.info("LogonSession", "logout processing");
        try {
            this.wrapper.Logout(false);
        } catch (Exception e) {
            Logger.error("LogonSession", e, "LogoutTask unknown error");
        }

        this.loggedIn = false;
    }

    /**
     * Order matters here. The handler is cleared first so no new work is queued. Then the thread
     * is quit and joined, so no handler step is still using the wrapper when StopP2P runs. The
     * join is skipped when close() runs on that thread itself, since a thread cannot wait for its
     * own end. An interrupt during the join is restored on the caller.
     */
    @Override
    public void close() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (this.thread != null) {
            this.thread.quit();
            if (Thread.currentThread() != this.thread) {
                try {
                    this.thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            this.thread = null;
        }

        if (this.wrapper != null) {
            this.wrapper.StopP2P();
            this.wrapper = null;
        }

        if (instance != null) {
            instance = null;
        }
        this.loggedIn = false;
    }


    public String getSelfId() {
        return this.selfId;
    }

    // the last 18 characters of a full id are the device or self id
    public boolean isValidFullId(String fullId) {
        // Ids shorter than 18 characters are rejected. For a 30-character id the check uses
        // characters 12 to 29, accepted if ClientConfig treats them as a device id or they equal
        // the self id, ignoring case.
        if ((!TextUtils.isEmpty(fullId)) && (fullId.length() >= 18)) {
            String guid = fullId.substring(fullId.length() - 18);
            return (ClientConfig.isDeviceId(guid)) || (guid.equalsIgnoreCase(getSelfId()));
        }

        return false;
    }

    /**
     * Returns the same 18-character suffix that isValidFullId checks, or null for an invalid id.
     */
    public String extractId(String fullId) {
        if (isValidFullId(fullId)) {
            return fullId.substring(fullId.length() - 18);
        }

        return null;
    }

    /**
     * True only for a valid full id that does not begin, ignoring case, with the configured
     * unifiedId; false when the id is invalid or no unifiedId is set. In the replacement string
     * the doubled escapes produce one backslash, so each '@' becomes the three characters \40.
     */
    public boolean isRemoteAccount(String fullId) {
        if (isValidFullId(fullId)) {
            String unifiedId = this.config.unifiedId;
            if (!TextUtils.isEmpty(unifiedId)) {
                // '@' is escaped as "\40" in full ids
                unifiedId = unifiedId.replaceAll("@", "\\\\40");

                return !fullId.toLowerCase().startsWith(unifiedId.toLowerCase());
            }
        }

        return false;
    }



    /**
     * Returns 0 when the id has no full peer id or P2P has not started; HolePunchManager treats 0
     * as no session.
     */
    public long createSession(String id) {
        String fullPeerId = ConnectionManager.getInstance().getFullPeerId(id);
        Logger.info("LogonSession", "createSession fullPeerId: " + fullPeerId);
        if ((!TextUtils.isEmpty(fullPeerId)) && (this.wrapper != null)) {
            long session = this.wrapper.CreateAppObjByFullId(fullPeerId, false);
            return session;
        }
        return 0L;
    }

    public void destroySession(long handle) {
        // Handles of 0 or below, including the 0 that createSession returns on failure, are
        // ignored.
        if ((this.wrapper != null) && (handle > 0L)) {
            this.wrapper.DestroyAppObj(handle);
        }
    }

    @Override
    public void reset() {
        // Queues a logout, then a login. Both go through the same looper, so the login runs only
        // after the logout has finished.
        sendMessage(3);
        sendMessage(2);
    }

    @Override
    public String getStreamUrl(String fullId) {
        // Returns the response data as the stream URL, unless there is no response, it carries the
        // code -1879048194, or it is not a JsonResponse. Any error reading the data also gives
        // null.
        PeerId peerId = new PeerId(fullId);
        P2PResponse response =
                createRequest(peerId, IdFactory.createStreamUrlSession(peerId.getSrcId(), peerId.getChannel()));
        if ((response != null) && (response.getCode() != -1879048194)
                && ((response instanceof JsonResponse))) {
            try {
                return ((JsonResponse) response).getData();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public int queryDiskUsage(String fullId, SDCardInfo.SDCardUsage disk) {
        // Expects a JSON array whose first object has "total" and "remain" as numeric strings,
        // stored as the total and free sizes. Returns 0 on success. It returns -1 for no response,
        // a non-JSON response, an empty array, or a missing or non-numeric value; optString turns
        // a missing value into an empty string that parseLong rejects.
        PeerId peerId = new PeerId(fullId);
        P2PResponse response = createRequest(peerId, IdFactory.createSdCardInfoSession());
        if (response != null) {
            if ((response instanceof JsonResponse)) {
                String data = ((JsonResponse) response).getData();
                JSONArray array;
                try {
                    array = new JSONArray(data);
                    JSONObject object = (JSONObject) array.get(0);
                    String total = object.optString("total");
                    String remain = object.optString("remain");
                    disk.totalsize = Long.valueOf(Long.parseLong(total));
                    disk.freesize = Long.valueOf(Long.parseLong(remain));
                } catch (JSONException | NumberFormatException e) {
                    ThrowableExtension.printStackTrace(e);
                    return -1;
                }
                return 0;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns -1 without a wrapper, with an empty source id, or when no full peer id is found;
     * otherwise returns the native SendMessage result. The online flag is only logged and does not
     * block the send.
     */
    public int sendXmppMessage(PeerId peerId, String message) {
        if (this.wrapper == null) {
            Logger.info("LogonSession", "Send xmpp message wrapper is null");
            return -1;
        }
        if (TextUtils.isEmpty(peerId.getSrcId())) {
            Logger.info("LogonSession", "srcId is " + peerId.getSrcId());
            return -1;
        }
        String target = peerId.getSrcId();
        String fullPeerId = ConnectionManager.getInstance().getFullPeerId(target);
        boolean isP2POnline = ConnectionManager.getInstance().isP2POnline(target);
        Logger.info("LogonSession",
                String.format("Send xmpp message via Logon start: srcId=[%s], fullPeerId=[%s], isP2POnline=[%s]", new Object[] {
                        target, fullPeerId, Boolean.valueOf(isP2POnline)
                }));
        if (TextUtils.isEmpty(fullPeerId)) {
            return -1;
        }
        int result = this.wrapper.SendMessage(fullPeerId, message, 30000, true, false);

        Logger.info("LogonSession", String.format("Send xmpp message via Logon end: srcId=[%s], fullPeerId=[%s], result=[%s]", new Object[] {
                target, fullPeerId, Integer.valueOf(result)
        }));

        return result;
    }

    @Override
    public int open(PeerId peerId, P2PSession session) {
        // Sends the session's peer id as the message body to the peer; this is the step
        // RequestTask runs through createRequest.
        return sendXmppMessage(peerId, session.getPeerId());
    }

    @Override
    public boolean sendFrame(long handle, byte[] buffer, int type, boolean sync) {
        // Passes a handle from createSession to the native SendData, with the caller's frame type
        // and sync flag.
        return wrapper.SendData(handle, buffer, type, sync);
    }

    @Override
    public void setPlaying(boolean isPlaying) {
        if (this.wrapper != null) {
            Logger.debug("LogonSession", "P2pManager setNetworkStatus: " + isPlaying);
            this.wrapper.SetNetworkStatus(isPlaying);
        } else {
            Logger.debug("LogonSession", "P2pManager setNetworkStatus: wrapper is null");
        }
    }

    public int getConnectType(String fullPeerId) {
        if (this.wrapper != null) {
            // Returns -1 when P2P has not started; other values come from the native library.
            return this.wrapper.GetP2pConnectType(fullPeerId);
        }
        return -1;
    }

    @Override
    public int setStreamOption(String keyPeerId, int flag) {
        return 0;
    }

    @Override
    public int writeBuffer(byte[] data) {
        return 0;
    }

    @Override
    public void setStreamFlag(String peerId, boolean isPartialFlush) {
    }

    @Override
    public String getPeerInfo(String fullPeerId) {
        return null;
    }

    @Override
    public String getStreamKey(String fullPeerId) {
        return null;
    }

    private void refreshXmppAddress() {
        // Runs on the handler thread for message 5, after P2P error code 1; the wrapper gets the
        // address only if P2P has started.
        loadXmppServer();
        if (this.wrapper != null) {
            this.wrapper.SetXmppServerAddr(this.xmppIp, this.xmppPort);
        }
    }

    /**
     * Resolves the configured XMPP host to an IP with a DNS lookup, which can block; every caller
     * runs on the handler thread. If resolution fails, the host name itself is used. With no
     * address configured, the previous ip and port stay in place.
     */
    private void loadXmppServer() {
        AddressInfo addr = null;
        if (this.config.serverInfo != null) {
            addr = this.config.serverInfo.getXmppAddress();
        }

        if ((addr != null) && (!TextUtils.isEmpty(addr.host))) {
            try {
                this.xmppIp = InetAddress.getByName(addr.host).getHostAddress();
            } catch (UnknownHostException e) {
                ThrowableExtension.printStackTrace(e);
                this.xmppIp = addr.host;
            }
        }

        if ((addr != null) && (addr.port > 0)) {
            this.xmppPort = addr.port;
        }

        Logger.info("LogonSession", "Use XMPP ip :" + this.xmppIp + ", port:" + this.xmppPort);
    }

    /**
     * Builds a RequestTask for the peer with the given session and runs it. Its handler calls
     * open, so the request is delivered as an XMPP message, and the method returns what execute
     * returns.
     */
    P2PResponse createRequest(PeerId peerId, P2PSession session) {
        return new RequestTask(peerId, 1, null, new RequestTask.RequestHandler() {
            @Override
            public int handle(String sessionId, P2PSession session) {
                return LogonSessionManager.this.open(peerId, session);
            }
        }, session).execute();
    }

    /**
     * Applies the product id, key, secret and license key only when the server info provides them.
     * The result is only logged and does not affect whether StartP2P counts as successful.
     */
    private void setProductKeys(P2PWrapper wrapper) {
        ProductKeyInfo logonProductKeyInfo = null;
        if (this.config.serverInfo != null) {
            logonProductKeyInfo = this.config.serverInfo.getProductKeyInfo();
        }

        boolean result;
        if ((logonProductKeyInfo != null) && (wrapper != null)) {
            result = wrapper.SetProductKeyInfo(logonProductKeyInfo.getProductId(), logonProductKeyInfo.getProductKey(), logonProductKeyInfo.getProductSecret(), logonProductKeyInfo.getLicenseKey());
            Logger.info("LogonSession", String.format("SetProductKeyInfo result = %s ", new Object[] {Boolean.valueOf(result)}));
        }
    }
}
