package com.h.a.c;

import android.net.Uri;
import android.text.TextUtils;

import com.h.a.b.ClientConfig;
import com.link.core.model.AddressInfo;
import com.link.core.model.ProductKeyInfo;
import com.link.core.model.ServerInfo;

/**
 * Logon parameters built from the router's relay config: this client's id as self id, the product
 * key and secret as app id and key, and the relay host as the XMPP server.
 */
public class ConnectParams extends com.link.core.model.ConnectParams {
    public final ClientConfig.ClientCallback callback;

    public ConnectParams(RelayConfig config, ClientConfig.ClientCallback callback) {
        this.callback = callback;
        if (config == null) {
            return;
        }
        this.selfId = config.clientConfig != null ? config.clientConfig.getClientId() : null;
        this.appId = config.productKey;
        this.appKey = config.productSecret;
        this.productKey = config.productKey;
        this.account = config.account;
        this.serverInfo = new ServerInfo(new AddressInfo(hostOf(config.relayHost), 5222),
                new ProductKeyInfo(config.productKey, config.productKey, config.productSecret, null));
    }

    private static String hostOf(String relayHost) {
        if (TextUtils.isEmpty(relayHost)) {
            return null;
        }
        if (relayHost.contains("://")) {
            String host = Uri.parse(relayHost).getHost();
            return host != null ? host : relayHost;
        }
        int colon = relayHost.indexOf(':');
        return colon > 0 ? relayHost.substring(0, colon) : relayHost;
    }
}
