// Stand-in for the vendor's hybrid bridge module (clhybridmodule): the JS-facing module that turns page calls into HybridBridge calls.
package clhybridmodule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HybridModule {

    private final HybridBridge bridge;
    /** Answers to the page; set by the host once the page side is ready. */
    public JsCallback methods;

    public HybridModule(HybridBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * A call from the page: runs the bridge method of that name with a request carrying the data
     * and this module's answer channel. Returns false when the bridge has no such method.
     */
    public boolean call(String methodName, String data, String subData) {
        Method method;
        try {
            method = HybridBridge.class.getMethod(methodName, HybridRequest.class);
        } catch (NoSuchMethodException e) {
            return false;
        }
        try {
            method.invoke(bridge, new HybridRequest(methodName, data, subData, methods));
        } catch (IllegalAccessException e) {
            return false;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
        return true;
    }
}
