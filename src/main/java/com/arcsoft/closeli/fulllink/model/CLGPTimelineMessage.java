package com.arcsoft.closeli.fulllink.model;

/** Event 70014: a clip made or saved to the cloud from the timeline. */
public class CLGPTimelineMessage extends CLGPMessage {
    /** The play session the timeline events belong to. */
    public static String playId;

    public void setSourcefrom(int sourcefrom) {
        put("sourcefrom", sourcefrom);
    }

    public void setDataType(int dataType) {
        put("dataType", dataType);
    }

    @Override
    public org.json.JSONObject toJson() {
        org.json.JSONObject json = super.toJson();
        try {
            json.putOpt("playId", playId);
        } catch (org.json.JSONException ignored) {
            // a string always fits
        }
        return json;
    }
}
