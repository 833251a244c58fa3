/*
 * Routes each call on a generated CombinedHandler proxy to a registered object that has a public
 * method with the same return type, name and parameter types. create builds a BridgeHub and
 * registers six handlers with the hub and as dispatch targets. It then wraps the dispatcher in a
 * proxy, and each call is resolved only by this key lookup.
 */
package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.AlarmHandler;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.BridgeHub;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.CameraInfoHandler;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.DeviceListHandler;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.NetworkHandler;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.SettingsHandler;
import com.arcsoft.closeli.hybirdbridge.module.proxy.handler.StatusHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyDispatcher implements InvocationHandler {
    private List<Object> targets = new ArrayList<>();
    private Map<String, Object> methodTargets = new HashMap<>();

    public static HybridCallbacks.CombinedHandler create(Context context, HybridHost host, Class<?> target) {
        ProxyDispatcher dispatcher = new ProxyDispatcher();
        BridgeHub bridgeHub = new BridgeHub(context, host);

        dispatcher.addTarget(bridgeHub);
        dispatcher.register(bridgeHub, new CameraInfoHandler(context, host));
        dispatcher.register(bridgeHub, new DeviceListHandler(context, host));
        dispatcher.register(bridgeHub, new NetworkHandler(context, host));
        dispatcher.register(bridgeHub, new AlarmHandler(context, host));
        dispatcher.register(bridgeHub, new StatusHandler(context, host));
        dispatcher.register(bridgeHub, new SettingsHandler(context, host));


        return (HybridCallbacks.CombinedHandler) Proxy.newProxyInstance(target.getClassLoader(), target.getInterfaces(), dispatcher);
    }

    private void register(BridgeHub bridgeHub, BaseHandler handler) {
        bridgeHub.addHandler(handler);
        addTarget(handler);
    }

    /**
     * Rebuilds the map over all targets in order, so when several targets share a key the last one
     * added wins. getMethods includes Object's public methods, so keys such as equals and hashCode
     * end up on the last registered handler.
     */
    public void addTarget(Object obj) {
        targets.add(obj);
        for (Object target : targets)
            for (Method method : target.getClass().getMethods())
                methodTargets.put(methodKey(method), target);
    }

    // Key made of return type, method name and parameter types
    public String methodKey(Method m) {
        // Uses simple names only, e.g. void onAttach(HybridRequest) gives
        // "void_onAttach_HybridRequest". Two types with the same simple name in different packages
        // therefore give the same key.
        StringBuilder key = new StringBuilder();
        key.append(m.getReturnType().getSimpleName()).append("_");
        key.append(m.getName());
        for (Class type : m.getParameterTypes())
            key.append("_").append(type.getSimpleName());
        return key.toString();
    }

    /**
     * A method with no matching target is invoked on null and throws NullPointerException.
     * Exceptions thrown by a target come back wrapped in InvocationTargetException.
     */
    @Override
    public Object invoke(Object o, Method method, Object[] args) throws Throwable {
        // The target is found by key, not by declaring class. Calls to toString, hashCode and
        // equals on the proxy also arrive here.
        return method.invoke(methodTargets.get(methodKey(method)), args);
    }
}
