// Stand-in for the P2P SDK's server info: where the XMPP logon server is and the product keys.
package com.link.core.model;

public class ServerInfo {
    private final AddressInfo xmppAddress;
    private final ProductKeyInfo productKeyInfo;

    public ServerInfo(AddressInfo xmppAddress, ProductKeyInfo productKeyInfo) {
        this.xmppAddress = xmppAddress;
        this.productKeyInfo = productKeyInfo;
    }

    public AddressInfo getXmppAddress() {
        return xmppAddress;
    }

    public ProductKeyInfo getProductKeyInfo() {
        return productKeyInfo;
    }
}
