package com.v2.clhttpclient.api.impl.gateway;

import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.service.gateway.GatewayService;
import com.v2.clhttpclient.utils.ApiUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes each call on the proxy to whichever handler has a public method with the same key from
 * ApiUtils.getMethodKey. Each proxy keeps the lookup map built by the createProxy call that
 * created it.
 */
public class GatewayProxy implements InvocationHandler {
    public static AuthCodeApi authCodeApi;
    public static ProductKeyApi productKeyApi;
    public static EsdCompatibilityApi compatibilityApi;

    static List<Object> handlers = new ArrayList<>();
    static Map<String, Object> methodHandlers = new HashMap<>();
    private final Map<String, Object> proxyMethodHandlers = methodHandlers;

    public static GatewayService createProxy(Class<?> interfaceType, ApiHost apiHost, RequestParams params) {
        authCodeApi = new AuthCodeApi(apiHost, params);
        productKeyApi = new ProductKeyApi(apiHost, params);
        compatibilityApi = new EsdCompatibilityApi(apiHost, params);
        handlers.clear();
        methodHandlers = new HashMap<>();
        handlers.add(authCodeApi);
        handlers.add(productKeyApi);
        handlers.add(compatibilityApi);

        // Map every public method of each handler to that handler so calls can be dispatched by method key.
        for (Object api : handlers) {
            Class apiImpl = api.getClass();
            for (Method m : apiImpl.getMethods()) {
                String key = ApiUtils.getMethodKey(m);
                methodHandlers.put(key, api);
            }
        }

        // The proxy implements the interfaces declared by interfaceType, not interfaceType itself.
        return (GatewayService) Proxy.newProxyInstance(interfaceType.getClassLoader(), 
                interfaceType.getInterfaces(), new GatewayProxy()); 
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // Any failure falls to the catch below and returns a default value instead of
            // throwing. This includes a key with no handler, which gives a null target.
            String key = ApiUtils.getMethodKey(method);

            return method.invoke(proxyMethodHandlers.get(key), args);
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
        // Return types not listed above, including void and object types, get null.
        return null;
    }

    /**
     * Returns true only when all three handlers allow the call. Evaluation stops at the first
     * refusal. createProxy must run first, because these fields are null until then.
     */
    public static boolean isAllowed(String interfaceName, String methodName) {
        return authCodeApi.checkAllowed(interfaceName, methodName)
                && productKeyApi.checkAllowed(interfaceName, methodName)
                && compatibilityApi.checkAllowed(interfaceName, methodName);
    }
}
