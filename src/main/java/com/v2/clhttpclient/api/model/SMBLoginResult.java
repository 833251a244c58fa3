package com.v2.clhttpclient.api.model;

/**
 * Answer of the store-business login: code 0 with the user id, session id and token.
 */
public class SMBLoginResult extends SMBRequestResult {
    private Data data;

    public Data getData() { return data; }

    public static class Data {
        private String id;
        private String sessionid;
        private String token;

        public String getId() { return id; }
        public String getSessionid() { return sessionid; }
        public String getToken() { return token; }
    }
}
