/*
 * Keeps one process-wide router that decides which session object serves a stream request, and
 * caches those sessions in streamBuffer by key. init stores relay settings and callbacks, starts
 * the logon manager, and posts a message so the handler thread resolves the STUN and TURN hosts
 * and then runs the one-time TCP buffer setup. connect can also trigger that setup, and whichever
 * caller gets there first decides the hosts and account used. getStreamSession chooses between a
 * relay/TCP session and a P2P session. Relay-address, AP-mode and device-route updates are later
 * pushed into the cached sessions, and each cache lookup-or-create and each update holds the
 * streamBuffer lock.
 */
package com.h.a.p2p;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.fullrelayjni.TCPBufferCallback;
import com.arcsoft.p2p.P2PWrapperCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.h.a.ConnectionManager;
import com.h.a.DeviceQueryClient;
import com.h.a.SessionCache;
import com.h.a.a.StreamParams;
import com.h.a.b.ClientConfig;
import com.h.a.b.ClientConfig.ClientCallback;
import com.h.a.c.ConnectParams;
import com.h.a.c.RelayConfig;
import com.h.a.c.RelayServers;
import com.peer.sdk.model.StreamInfo;
import com.h.a.c.StreamRequest;
import com.h.a.c.TcpBufferConfig;
import com.h.a.session.PlaybackSession;
import com.h.a.session.TcpSession;
import com.v2.clhttpclient.AppContext;
import com.v2.clhttpclient.api.b.ResultCallback;
import com.v2.clsdk.common.Logger;
import com.v2.clsdk.common.util.NetworkUtil;
import com.v2.clsdk.a.b.TaskExecutor;
import com.v2.clsdk.b.ServerAddresses;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK路由管理
 */
public class SessionRouter {

    private static final String TAG = "CLSessionRouter";
    /**
     * Dedicated looper thread created in the constructor, so blocking DNS waits in parseServerIP
     * never run on the caller of init.
     */
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    private static final int MSG_TYPE_PARSE_SERVERIP = 0x1;
    /**
     * Volatile so the unlocked first check in getInstance cannot see a partly built router.
     */
    private static volatile SessionRouter instance;

    /**
     * Volatile because initTcpBuffer reads it without the lock; it is set once and never reset, so
     * the TCP buffer setup runs at most once per process.
     */
    private volatile boolean initialized = false;

    /**
     * Double-checked locking: only the first caller builds the instance, and with it the single
     * handler thread.
     */
    public static SessionRouter getInstance() {
        if (instance == null) {
            synchronized (SessionRouter.class) {
                if (instance == null) {
                    instance = new SessionRouter();
                }
            }
        }
        return instance;
    }

    private Context context;
    private RelayConfig relayConfig; // 中继配置
    /**
     * Created empty in init and returned as-is by getPorts; null until init runs.
     */
    private Map<String, int[]> ports; // 端口映射表
    /**
     * Null until init, which is why each method that uses it checks for null first. Keys are
     * stream flags from getTcpSession or full peer ids from getP2PSession.
     */
    private SessionCache<TcpSession> streamBuffer; // 流缓存
    public int streamCount; // 流计数
    private DeviceQueryClient deviceClient; // 设备查询客户端
    /**
     * MAC to {ip, port as text, iv, key, key3}, filled by addDevice outside any lock and read in
     * getTcpSession, hence the concurrent map.
     */
    private final Map<String, String[]> apRoutes = new ConcurrentHashMap<String, String[]>();
    ClientCallback callback;

    /**
     * Handed to TcpSessionImpl.configure in initTcpBuffer; relayCallback goes to PlaybackManager
     * there. Both must be set by init before that runs.
     */
    private TCPBufferCallback tcpCallback;
    private TCPBufferCallback relayCallback;

    private SessionRouter() {
        handlerThread = new HandlerThread("CLSessionRouterThread");
        handlerThread.start();
        // Handles only MSG_TYPE_PARSE_SERVERIP, so parseServerIP and the TCP buffer setup it
        // triggers always run on the router's own thread.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TYPE_PARSE_SERVERIP) {
                    parseServerIP();
                }
            }
        };
    }

    /**
     * Must run before connect and the stream methods, because it creates relayConfig,
     * streamBuffer, ports and deviceClient. A second call replaces the config and starts new,
     * empty caches, but the TCP buffer setup is not repeated.
     */
    public void init(Context context, String host, String key, String secret, String region, String account,
                ClientCallback callback, P2PWrapperCallback p2PWrapperCallback,
                TCPBufferCallback relayCallback, TCPBufferCallback tcpCallback) {
        Logger.info(TAG, "CLSessionRouter init method enter");
        relayConfig = new RelayConfig();
        relayConfig.clientConfig = ClientConfig.create(context);
        relayConfig.relayHost = host;
        relayConfig.productKey = key;
        relayConfig.productSecret = secret;
        relayConfig.region = region;
        relayConfig.account = account;
        // Starting port; handleTcpBuffer may replace it later with the port from a stream lookup.
        relayConfig.port = 443;
        // The network type is sampled once here and copied into every StreamRequest built later.
        relayConfig.networkType = NetworkUtil.getNetworkType(context);

        // Context and callbacks are stored before the message below is posted, because
        // initTcpBuffer on the handler thread reads relayConfig and both TCP callbacks.
        this.context = context;
        this.callback = callback;
        this.relayCallback=relayCallback;
        this.tcpCallback=tcpCallback;
        // 在工作线程解析 STUN/TURN 服务器地址
        handler.sendEmptyMessage(MSG_TYPE_PARSE_SERVERIP);

        ConnectParams params = new ConnectParams(relayConfig, this.callback);
        LogonSessionManager.getInstance().init(this.context, params, p2PWrapperCallback);
        streamBuffer = new SessionCache<TcpSession>();
        ports = new ConcurrentHashMap<String, int[]>();
        deviceClient = new DeviceQueryClient(callback);
        Logger.info(TAG, "CLSessionRouter init method exit");
    }

    /**
     * Runs on the handler thread. Resolves both hosts on TaskExecutor and waits at most 5 s. On
     * timeout or failure both addresses stay empty, so RelayServers keeps its previous hosts.
     */
    private void parseServerIP(){
        final String stunHost = ServerAddresses.getStunServer();
        final String turnHost = ServerAddresses.getTurnServer();
        Future<String[]> future = TaskExecutor.getInstance().submit(new Callable<String[]>() {

            @Override
            public String[] call() throws Exception {
                return resolveHosts();
            }


            // Each lookup has its own try, so one failed host leaves only its slot null. For
            // example, if STUN resolves and TURN fails the result is {stunIp, null}, and only
            // stunHost can change.
            public String[] resolveHosts(){
                String[] ips = new String[2];
                try {
                    ips[0] = InetAddress.getByName(stunHost).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                try {
                    ips[1] = InetAddress.getByName(turnHost).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                return ips;
            }
        });
        String stunServerIp="";
        String trunServerIp="";
        try {
            // If get throws, both strings stay empty, and both checks below fail.
            String[] ips = future.get(5, TimeUnit.SECONDS);
            stunServerIp = ips[0];
            trunServerIp = ips[1];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        boolean changed = false;
        if(!TextUtils.isEmpty(stunServerIp) && !"0.0.0.0".equals(stunServerIp) && !RelayServers.stunHost.equals(stunServerIp)){
            RelayServers.stunHost = stunServerIp;
            changed = true;
        }
        if(!TextUtils.isEmpty(trunServerIp) && !"0.0.0.0".equals(trunServerIp) && !RelayServers.turnHost.equals(trunServerIp)){
            RelayServers.turnHost = trunServerIp;
            changed = true;
        }
        Logger.info(TAG, String.format("parse Stun:%s:%s, ReTurn:%s:%s, needUpdate:%s", stunHost, stunServerIp, turnHost, trunServerIp, changed));
        // Called whether or not anything resolved, so the TCP buffer still gets configured with
        // the hosts already in RelayServers.
        initTcpBuffer("parseServerIP");

    }
    /**
     * At most one run per process, guarded by the class lock; from only labels the log. If connect
     * gets here before parseServerIP finishes, the STUN/TURN hosts in RelayServers at that moment,
     * and the account connect just set, are used.
     */
    private void initTcpBuffer(String from){
        if(!initialized){// 第一次检查
            synchronized (SessionRouter.class) {
                if(!initialized){// 加锁后再次检查
                    Logger.info(TAG, String.format("initTcpBuffer start from %s", from));
                    TcpSessionImpl.configure(
                            RelayServers.stunHost, RelayServers.stunPort,
                            RelayServers.turnHost, RelayServers.turnPort,
                            tcpCallback);
                    TcpBufferConfig tcpBufferConfig = new TcpBufferConfig(relayConfig, relayConfig.account, relayConfig.port);

                    PlaybackManager.getInstance().initTcpBuffer(tcpBufferConfig, relayCallback);
                    // Set only after both configure calls return. If either throws, the flag stays
                    // false and a later call retries.
                    initialized = true;
                    Logger.info(TAG, String.format("initTcpBuffer end from %s", from));
                }else{
                    Logger.info(TAG, String.format("skip initTcpBuffer 2 from %s", from));
                }
            }
        }else{
            Logger.info(TAG, String.format("skip initTcpBuffer 1 from %s", from));
        }
    }

    public int getStreamCount() {
        return streamCount;
    }

    /**
     * 连接中继服务: logs the signed-in account on to the P2P network and the relay.
     * @param account  账号
     * @param token    登录令牌
     * @param serverAddress 服务器地址（中继/登录主机），为空时保持原值
     * @param clientId 客户端ID（产品key）
     * @param productKey 产品key
     */
    public void connect(String account, String token, String serverAddress, String clientId, String productKey) {
        // relayConfig must already exist, so init must have run. The account is written before
        // initTcpBuffer, so a setup that has not yet run is built with this account. An empty
        // serverAddress keeps the previous relay host.
        relayConfig.account = account;
        if (!TextUtils.isEmpty(serverAddress)) {
            relayConfig.relayHost = serverAddress;
        }
        initTcpBuffer("connect");
        HolePunchManager.getInstance().start();
        // The password and unified id come from AppContext, not from the arguments.
        LogonSessionManager.getInstance().setLoginInfo(account, AppContext.getInstance().getPassword(),
                AppContext.getInstance().getUnifiedId(), token, productKey);
        // Uses relayConfig.relayHost, which is the new serverAddress if one was given and
        // otherwise the earlier value.
        PlaybackManager.getInstance().connect(account, token, relayConfig.relayHost, clientId, productKey);
    }

    /**
     * 停止设备连接
     */
    public void stop() {
        // Stops hole punching, logs out and stops playback, then empties the cache. initialized
        // and apRoutes are left as they are, so a later connect skips the TCP buffer setup and
        // stored AP routes still apply.
        HolePunchManager.getInstance().stop();
        LogonSessionManager.getInstance().requestLogout();
        PlaybackManager.getInstance().stop();
        if(this.streamBuffer != null) {
            this.streamBuffer.clear();
        }
    }

    /**
     * 获取端口列表
     * @return 端口映射
     */
    public Map<String, int[]> getPorts() {
        return this.ports;
    }

    /**
     * 获取实时流或SD卡回放会话
     * @param bPlayback 是否回放
     * @param isPlaySDCard 是否播放SD卡
     * @param isSupportNewP2P 是否支持新P2P
     * @param srcId 源ID
     * @param relaySrcId 中继源ID
     * @param channelNo 频道号
     * @param sdCardRelay SD卡是否走中继
     * @param streamParams  stream参数
     * @return 流会话，无法获取时为 null
     */
    public TcpSession getStreamSession(boolean suffixFlag, int type, boolean bPlayback, boolean isPlaySDCard,
                                       boolean isSupportNewP2P, String srcId, int streamType, String code,
                                       String targetIp, int fileChannelId, boolean isReverb, String url,
                                       String relaySrcId, int channelNo, boolean sdCardRelay, String iv2,
                                       String challenge, String psk, StreamParams streamParams) {

        // Resolved once here, for the log and for the P2P choice below; getP2PSession looks it up
        // again.
        String peerid = ConnectionManager.getInstance().getFullId(srcId);
        Logger.debug(TAG, "getStreamSession bPlayback : " + bPlayback + " ,isPlaySDCard : " + isPlaySDCard
                + " ,sdCardRelay : " + sdCardRelay + " ,isSupportNewP2P : " + isSupportNewP2P
                + " ,fullPeerId : " + peerid);

        // Live view: type 0 always gets a TCP session. Any other type gets TCP when
        // isSupportNewP2P is true, otherwise P2P when a full peer id exists, otherwise null.
        // streamType, not type, becomes getTcpSession's type argument.
        if (!bPlayback) {
           if (type == 0) {
                return getTcpSession(srcId, streamType, code, targetIp, fileChannelId, isReverb, url, suffixFlag, iv2, challenge, psk, streamParams, relaySrcId, channelNo);
            } else {
                Logger.info(TAG, String.format("getStreamSession playLive, fullPeerId=[%s], supportNewP2P=[%s]", peerid, isSupportNewP2P));
                if (isSupportNewP2P) {//支持P2P
                    return getTcpSession(srcId, streamType, code, targetIp, fileChannelId, isReverb, url, suffixFlag, iv2, challenge, psk, streamParams, relaySrcId, channelNo);
                }else {
                    if (!TextUtils.isEmpty(peerid)) {
                        return getP2PSession(srcId);
                    } else {
                        return null;
                    }
                }
            }

        }else{//获取回放相关接口
            // Playback returns a session only for SD card play. It uses TCP when sdCardRelay or
            // isSupportNewP2P is true, otherwise P2P if a peer id exists. For example, SD card
            // with both flags false and an empty peer id gives null, and playback without SD card
            // always falls through to null.
            if (isPlaySDCard) {
                Logger.info(TAG, String.format("getStreamSession playSDCard, fullPeerId=[%s], supportNewP2P=[%s]", peerid, isSupportNewP2P));
                if (sdCardRelay || isSupportNewP2P) {
                    return getTcpSession(srcId, streamType, code, targetIp, fileChannelId, isReverb, url, suffixFlag, iv2, challenge, psk, streamParams, relaySrcId, channelNo);
                }else {
                    if (!TextUtils.isEmpty(peerid)) {
                        return getP2PSession(srcId);
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取设备会话
     * @param bPlayBack 是否是回放
     * @return
     */
    public PlaybackSession getSession(boolean bPlayBack) {
        // Playback maps to PlaybackManager and live to LogonSessionManager, both singletons.
        return bPlayBack ? this.getEventManager() : this.getTcpManager();
    }

    /**
     * 获取或创建 TCP 流会话
     * @return 实时流会话接口
     */
    public TcpSession getTcpSession(String srcId, int type, String code, String targetIp, int fileChannelId, boolean isReverb, String url, boolean suffixFlag, String iv2, String challenge, String psk, StreamParams streamParams, String relaySrcId, int channelNo) {
        Logger.info(TAG, String.format("getTCPSession relaySrcId=[%s],srcId=[%s],channelNo=[%s]", relaySrcId, srcId, channelNo));
        // Null before init; no session is created then.
        if(this.streamBuffer == null){
            return null;
        }

        synchronized (this.streamBuffer) {
            // Key layout: base id (relaySrcId when non-empty, otherwise srcId), then "_" plus the
            // suffix, then "_channelNo" only when channelNo is at least 0, then "_url" when url is
            // non-empty. For example, srcId "d1", suffix S, channel 2 and url "u" give "d1_S_2_u".
            String streamFlag = null;
            if (!TextUtils.isEmpty(relaySrcId)) {
                if (channelNo >= 0) {
                    streamFlag = relaySrcId + "_" + StreamRequest.buildSuffix(suffixFlag, type) + "_" + channelNo;
                } else {
                    streamFlag = relaySrcId + "_" + StreamRequest.buildSuffix(suffixFlag, type);
                }
            } else {
                if (channelNo >= 0) {
                    streamFlag = srcId + "_" + StreamRequest.buildSuffix(suffixFlag, type) + "_" + channelNo;
                } else {
                    streamFlag = srcId + "_" + StreamRequest.buildSuffix(suffixFlag, type);
                }
            }

            if (!TextUtils.isEmpty(url)) {
                streamFlag = streamFlag + "_" + url;
            }
            Logger.debug(TAG, "getTcpSession streamFlag is " + streamFlag);
            // A cached session is reused only when its feature bit 0x8 matches whether iv2 was
            // given: set for a non-empty iv2, clear for an empty one. On a mismatch the entry is
            // removed and a new session is created under the same key.
            TcpSession cachedSession = this.streamBuffer.get(streamFlag);
            if (cachedSession != null) {
                boolean suc = false;
                if ((!TextUtils.isEmpty(iv2) && (cachedSession.getFeature() & 8) == 8)
                        || (TextUtils.isEmpty(iv2) && (cachedSession.getFeature() & 8) == 0)) {
                    suc = true;
                }

                Logger.info(TAG, String.format("get tcpbuffer from streamBuffer=[%s],checked=[%s],feature=[%s],iv2=[%s]", streamFlag, suc, cachedSession.getFeature(), !TextUtils.isEmpty(iv2)));
                if (suc) {
                    return cachedSession;
                }
                Logger.info(TAG, String.format("closeStream tcpbuffer from streamBuffer=[%s],suc=[%s]", streamFlag, this.streamBuffer.remove(streamFlag)));
            }

            Logger.info(TAG, "get tcpbuffer from new " + streamFlag);
            StreamRequest streamRequest;
            // streamParams, when given, supplies the device id, stream name, channel name and
            // share id. Otherwise these come from relayConfig. Region and network type always come
            // from relayConfig.
            if (streamParams != null) {
                streamRequest = new StreamRequest(relayConfig, streamParams.getDeviceId(), streamParams.getStreamName(), streamParams.getChannelName(), streamParams.getShareId(), this.relayConfig.region, srcId, type, code, targetIp, fileChannelId, isReverb, url, this.relayConfig.networkType, suffixFlag, iv2, challenge, psk, relaySrcId, channelNo);
            } else {
                streamRequest = new StreamRequest(relayConfig, this.relayConfig.deviceId, this.relayConfig.streamName,this.relayConfig.channelName,this.relayConfig.shareId, this.relayConfig.region, srcId, type, code, targetIp, fileChannelId, isReverb, url, this.relayConfig.networkType, suffixFlag, iv2, challenge, psk, relaySrcId, channelNo);
            }

            TcpSession tcpSession = new TcpSessionImpl(streamRequest);
            // addDevice stores routes under the MAC, so this applies only when srcId is that MAC.
            // The port, kept as text, is parsed back to an int.
            String[] apRoute = apRoutes.get(srcId);
            if (apRoute != null) {
                tcpSession.updateApMode(apRoute[0], Integer.parseInt(apRoute[1]), apRoute[2], apRoute[3], apRoute[4]);
            }
            Logger.info(TAG, "addWhenNew streamFlag is " + streamFlag);
            // Stored after creation, so the next call with the same key and the same iv2 presence
            // returns this object.
            this.streamBuffer.put(streamFlag, tcpSession);
            return tcpSession;
        }
    }

    /**
     * 获取P2P会话
     * @param srcId
     * @return 实时流会话接口
     */
    public TcpSession getP2PSession(String srcId) {
        // P2P sessions are cached under the full peer id, not a stream flag, so each peer has one
        // session whatever the stream type or channel. An empty peer id returns null and caches
        // nothing.
        if (this.streamBuffer == null) {
            return null;
        }

        synchronized (this.streamBuffer) {
            String fullPeerId = ConnectionManager.getInstance().getFullId(srcId);
            Logger.info(TAG, "getP2PSession fullPeerId:" + fullPeerId);
            if (!TextUtils.isEmpty(fullPeerId)) {
                TcpSession tcpSession = this.streamBuffer.get(fullPeerId);
                if (tcpSession != null) {
                    Logger.info(TAG, String.format("getP2PSession from streamBuffer srcId:%s, fullPeerId:%s", srcId, fullPeerId));
                } else {
                    Logger.info(TAG, String.format("getP2PSession from new srcId:%s, fullPeerId:%s", srcId, fullPeerId));
                    // A new P2P session starts from the live manager's current position.
                    tcpSession = new P2PSessionImpl(this.getTcpManager().getPosition(), srcId, fullPeerId);
                    this.streamBuffer.put(fullPeerId, tcpSession);
                }
                return tcpSession;
            }
            Logger.info(TAG, String.format("getP2PSession srcId:%s, fullPeerId:%s", srcId, fullPeerId));
            return null;
        }
    }

    /**
     * 获取设备连接
     * @return 设备会话接口
     */
    public PlaybackSession getTcpManager() {
        return LogonSessionManager.getInstance();
    }

    /**
     * 获取回放设备连接
     * @return 回放设备会话接口
     */
    public PlaybackSession getEventManager() {
        return PlaybackManager.getInstance();
    }

    /**
     * 设置是否播放视频
     * @param playVideo 视频播放标志
     */
    public void setEnabled(boolean playVideo) {
        // Both managers get the same flag, so live and playback are switched together.
        this.getTcpManager().setPlaying(playVideo);
        this.getEventManager().setPlaying(playVideo);
    }

    /**
     * 更新中继服务器的IP地址和端口
     * @param srcId 源ID
     * @param streamName 流名称
     * @param relayIP 中继服务器IP
     * @param relayPort 中继服务器端口
     * @param channaleNO 频道号
     */
    public void updateRelayIPAndPort(String srcId, String streamName, String relayIP, int relayPort, String channaleNO) {
        if(this.streamBuffer != null) {
            synchronized (this.streamBuffer) {
                // Three cache keys are tried: srcId_720p, the same key with "_download" appended,
                // and srcId_qvga. For 720p the channel is appended only if it parses to a number
                // of at least 0; a non-numeric value throws, the exception is swallowed, and the
                // channel is left out.
                String streamFlag = srcId + "_720p";

                try {
                    if(!TextUtils.isEmpty(channaleNO) && Integer.valueOf(channaleNO)>=0){
                        streamFlag+="_"+channaleNO;
                    }
                } catch (Exception e) {
                }

                if (!TextUtils.isEmpty(streamName)) {
                    streamFlag += "_" + streamName;
                }
                Logger.info(TAG, "updateRelayIPAndPort streamFlag is " + streamFlag);
                Logger.info(TAG, "updateRelayIPAndPort streamBuffer is " + this.streamBuffer.toString());
                boolean exist = false;

                TcpSession tcpStream = this.streamBuffer.get(streamFlag);
                if (tcpStream != null) {
                    exist = true;
                    Logger.info(TAG, "updateRelayIPAndPort tcpbuffer from streamBuffer " + streamFlag);
                    Logger.info(TAG, "updateRelayIPAndPort tcpbuffer ip : " + relayIP + " port" + relayPort);
                    tcpStream.setRelayAddress(relayIP, relayPort);
                }

                tcpStream = this.streamBuffer.get(streamFlag + "_" + "download");
                if (tcpStream != null) {
                    Logger.info(TAG, "downloadStream exist");
                    tcpStream.setRelayAddress(relayIP, relayPort);
                }

                // Here the channel is appended whenever it is non-empty. For example, srcId "d1",
                // channel "0" and an empty stream name give "d1_720p_0", "d1_720p_0_download" and
                // "d1_qvga_0".
                String qvgaKey = srcId + "_qvga";
                if (!TextUtils.isEmpty(channaleNO)) {
                    qvgaKey += "_" + channaleNO;
                }

                if (!TextUtils.isEmpty(streamName)) {
                    qvgaKey += "_" + streamName;
                }

                tcpStream = this.streamBuffer.get(qvgaKey);
                if (tcpStream != null) {
                    exist = true;
                    Logger.info(TAG, "updateRelayIPAndPort tcpbuffer from streamBuffer " + qvgaKey);
                    Logger.info(TAG, "updateRelayIPAndPort tcpbuffer ip : " + relayIP + " port" + relayPort);
                    tcpStream.setRelayAddress(relayIP, relayPort);
                }
                // exist is set only by the 720p and qvga keys, so a lone download session still
                // produces this log line.
                if(!exist){
                    Logger.info(TAG, "updateRelayIPAndPort skips because tcpbuffer does not exist yet:"+srcId);
                }
            }
        } else {
            Logger.info(TAG, "updateRelayIPAndPort streamBuffer is null");
        }
    }

    /**
     * 更新AP模式参数
     * @param srcId 源ID
     * @param ip IP地址
     * @param port 端口
     */
    public void updateApModeParam(String srcId, String ip, int port, String ssid, String password, String channel) {
        if(this.streamBuffer != null) {
            synchronized (this.streamBuffer) {
                boolean exist = false;
                // Only the bare keys srcId_720p and srcId_qvga are tried, so sessions cached with
                // a channel or url suffix are not reached here. Sessions created later get the
                // route from apRoutes in getTcpSession instead.
                String streamKey = srcId + "_720p";
                TcpSession tcpStream = this.streamBuffer.get(streamKey);
                if (tcpStream != null) {
                    exist = true;
                    Logger.info(TAG, "updateApModeParam tcpbuffer from streamBuffer " + streamKey);
                    tcpStream.updateApMode(ip, port, ssid, password, channel);
                }

                streamKey = srcId + "_qvga";
                tcpStream = this.streamBuffer.get(streamKey);
                if (tcpStream != null) {
                    exist = true;
                    Logger.info(TAG, "updateApModeParam tcpbuffer from streamBuffer " + streamKey);
                    tcpStream.updateApMode(ip, port, ssid, password, channel);
                }

                if(!exist){
                    Logger.info(TAG, "updateApModeParam skips because tcpbuffer does not exist yet:"+srcId);
                }
            }
        } else {
            Logger.info(TAG, "updateApModeParam streamBuffer is null");
        }
    }

    /**
     * Registers the route to a camera on its own Wi-Fi (AP mode): its address and keys are kept
     * for the sessions opened to it later, and sessions already cached are pointed at it.
     */
    public void addDevice(String mac, String ip, int port, String iv, String key, String key3) {
        // An empty MAC is ignored. The route is stored before the update so that sessions created
        // afterwards also get it, and a second call for the same MAC replaces the earlier route.
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        apRoutes.put(mac, new String[]{ip, String.valueOf(port), iv, key, key3});
        updateApModeParam(mac, ip, port, iv, key, key3);
    }

    /**
     * The session of the relay (broadcast) domain. Closing it drops its links, which reopen on
     * next use.
     */
    public PlaybackSession getBroadcastSession() {
        return this.getEventManager();
    }

    /**
     * Takes a relay address found by a stream lookup: when the lookup succeeded (sdkCode 0) it
     * becomes the relay for new sessions and every cached session moves to it.
     */
    public void handleTcpBuffer(String host, int port, String json, int type, String channelNo) {
        // Stays -1 when the JSON does not parse or has no sdkCode, and then nothing changes.
        int code = -1;
        try {
            code = new JSONObject(json).optInt("sdkCode", -1);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        Logger.info(TAG, String.format("handleTcpBuffer host=%s, port=%s, code=%s, channel=%s", host, port, code, channelNo));
        if (code != 0 || TextUtils.isEmpty(host)) {
            return;
        }
        // New StreamRequests read this host and port. TcpBufferConfig reads them only if
        // initTcpBuffer has not yet run.
        if (relayConfig != null) {
            relayConfig.relayHost = host;
            relayConfig.port = port;
        }
        if (streamBuffer != null) {
            synchronized (streamBuffer) {
                // Every cached session, P2P entries included, is repointed under the lock. For
                // example, sdkCode 0 with host h and port p calls setRelayAddress(h, p) on each
                // entry.
                for (TcpSession session : streamBuffer.values()) {
                    session.setRelayAddress(host, port);
                }
            }
        }
    }

    /**
     * 请求流信息
     * @param jsonObj JSON对象
     * @param callback 返回结果回调 交给了client执行
     */
    public void requestStreamInfo(String jsonObj, ResultCallback<StreamInfo> callback) {
        // Nothing happens, and callback is never called, before init, for empty input, or for
        // malformed JSON. Missing string keys read as "" and a missing channelno reads as 0; the
        // token is masked in the log.
        if (deviceClient != null && !TextUtils.isEmpty(jsonObj)) {
            try {
                JSONObject obj = new JSONObject(jsonObj);
                if (obj != null) {
                    String deviceId = obj.optString("deviceid");
                    String streamName = obj.optString("streamname");
                    String channelName = obj.optString("channelname");
                    int channelIndex = obj.optInt("channelno");
                    String shareId = obj.optString("shareid");
                    String deviceToken = obj.optString("token");
                    Logger.info(TAG, "deviceId : " + deviceId + ", streamname : " + streamName + " , channelname : " + channelName + " , channelno : " + channelIndex + " , shareid : " + shareId + " , token : " + (TextUtils.isEmpty(deviceToken) ? "" : "***"));
                    deviceClient.queryStreamInfo(deviceId, streamName, channelName, channelIndex, shareId, deviceToken, callback);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }
}
