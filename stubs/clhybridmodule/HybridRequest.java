// Stand-in for the vendor's hybrid bridge module (clhybridmodule): one call from the JS page.
package clhybridmodule;

public class HybridRequest {
    /** Bridge method the page called. */
    public String methodName;
    /** JSON payload of the call. */
    public String data;
    /** Second JSON payload (route, statistics ...). */
    public String subData;
    /** Answers to the page that made the call. */
    public JsCallback methods;

    public HybridRequest() {
    }

    public HybridRequest(String methodName, String data, String subData, JsCallback methods) {
        this.methodName = methodName;
        this.data = data;
        this.subData = subData;
        this.methods = methods;
    }
}
