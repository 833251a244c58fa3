/*
 * Builds one dynamic proxy that serves the device service interfaces by routing each call to one
 * of six API objects that share the same host and request parameters. createProxy creates the
 * handlers, indexes their public methods by key in static collections and returns the proxy;
 * invoke then looks up the handler for each call and falls back to a default value when the call
 * fails. The static fields are set only by createProxy, so isAllowed must not be called before it.
 */
package com.v2.clhttpclient.api.impl.device;

import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.service.device.DeviceService;
import com.v2.clhttpclient.utils.ApiUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches like GatewayProxy, over six device handlers. The static handler list and map are
 * shared by all proxies.
 */
public class DeviceProxy implements InvocationHandler {
    public static TrialAllowApi trialAllowApi;
    public static SecondaryApi secondaryApi;
    public static FileShareApi fileShareApi;
    public static TertiaryApi tertiaryApi;
    public static RelayEventApi relayEventApi;
    public static BellWakeUpApi bellWakeUpApi;

    static List<Object> handlers = new ArrayList<>();
    static Map<String, Object> methodHandlers = new HashMap<>();

    public static DeviceService createProxy(Class<?> interfaceType, ApiHost apiHost, RequestParams params) {
        trialAllowApi = new TrialAllowApi(apiHost, params);
        secondaryApi = new SecondaryApi(apiHost, params);
        fileShareApi = new FileShareApi(apiHost, params);
        relayEventApi = new RelayEventApi(apiHost, params);
        tertiaryApi = new TertiaryApi(apiHost, params);
        bellWakeUpApi = new BellWakeUpApi(apiHost, params);
        handlers.add(trialAllowApi);
        handlers.add(secondaryApi);
        handlers.add(fileShareApi);
        handlers.add(relayEventApi);
        handlers.add(tertiaryApi);
        handlers.add(bellWakeUpApi);

        // Map every public method of each handler to that handler so calls can be dispatched by method key.
        for (Object api : handlers) {
            Class apiImpl = api.getClass();
            for (Method m : apiImpl.getMethods()) {
                String key = ApiUtils.getMethodKey(m);
                // put replaces an earlier entry, so when two handlers yield the same key the one
                // added later wins; with this order, a method all handlers share, such as
                // isAllowed, would resolve to bellWakeUpApi if their keys match.
                methodHandlers.put(key, api);
            }
        }

        // interfaceType.getInterfaces() gives the interfaces the passed class implements, and the
        // proxy implements exactly those.
        return (DeviceService) Proxy.newProxyInstance(interfaceType.getClassLoader(),
                interfaceType.getInterfaces(), new DeviceProxy());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String key = ApiUtils.getMethodKey(method);

            // A key with no handler gives null here, and invoking an instance method on null
            // throws; that, like an exception thrown by the handler itself, lands in the catch
            // below.
            return method.invoke(methodHandlers.get(key), args);
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to a default value matching the return type.
            Class clazz = method.getReturnType();
            if (String.class == clazz) {
                return "";
            } else if (int.class == method.getReturnType()) {
                return 0;
            } else if (boolean.class == method.getReturnType()) {
                return false;
            } else if (long.class == method.getReturnType()) {
                return 0L;
            } else if (short.class == method.getReturnType()) {
                return (short) 0;
            }
        }
        // Reached only after a failure whose return type is not String or one of the listed
        // primitives, for example Integer or void.
        return null;
    }

    /**
     * The handlers are checked in turn and the first false stops the chain; tertiaryApi and
     * bellWakeUpApi are not consulted.
     */
    public static boolean isAllowed(String interfaceName, String methodName) {
        return trialAllowApi.checkAllowed(interfaceName, methodName)
                && relayEventApi.checkAllowed(interfaceName, methodName)
                && fileShareApi.checkAllowed(interfaceName, methodName)
                && secondaryApi.checkAllowed(interfaceName, methodName);
    }
}
