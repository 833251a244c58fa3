// Stand-in for the vendor's hybrid bridge module (clhybridmodule): native-to-JS answers, handed to the page's event sink.
package clhybridmodule;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsCallback {

    /** Receives every answer: the bridge method it belongs to and its JSON body. */
    public interface Sink {
        void send(String method, String json);
    }

    private final Sink sink;

    public JsCallback(Sink sink) {
        this.sink = sink;
    }

    /** Sends an answer for a bridge method. */
    public void respond(String method, JSONObject body) {
        if (sink != null) {
            sink.send(method, body == null ? "{}" : body.toString());
        }
    }

    public void getPageParams(Map<String, ?> params) {
        respond("getPageParams", new JSONObject(params));
    }

    public void getNativeState(Map<String, String> state) {
        respond("getNativeState", new JSONObject(state));
    }

    public void checkChildDevice(String code, String name) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("code", code);
        body.put("name", name);
        respond("checkChildDevice", body);
    }
}
