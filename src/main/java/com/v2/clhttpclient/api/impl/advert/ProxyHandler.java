/*
 * Routes calls on a generated proxy to concrete API objects by method key. createProxy registers
 * an AdvertApi and an AdvertExtraApi in static state, maps each public method key of the
 * registered objects to its owner, and returns the proxy. invoke looks up the key and calls the
 * owner. All state is static and shared, so createProxy must run before invoke or checkBoth.
 */
package com.v2.clhttpclient.api.impl.advert;

import com.v2.clhttpclient.api.RequestParams;
import com.v2.clhttpclient.api.core.ApiHost;
import com.v2.clhttpclient.api.contract.advert.ProxyApiContract;
import com.v2.clhttpclient.utils.ApiUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProxyHandler implements InvocationHandler {
    static List<Object> proxyApi = new ArrayList<>();
    public static AdvertApi advertApi;
    public static AdvertExtraApi extraApi;
    static Map<String, Object> methodCache = new HashMap<>();

    public static ProxyApiContract createProxy(Class<?> clz,
        ApiHost host,
        RequestParams requestParams) {
        advertApi = new AdvertApi(host, requestParams);
        extraApi = new AdvertExtraApi(host, requestParams);
        proxyApi.add(advertApi);
        proxyApi.add(extraApi);
        // The list keeps the objects from every earlier createProxy call, and put replaces
        // entries. A key shared by several objects therefore ends on the last one added, which is
        // the latest extraApi.
        for (Object obj : proxyApi) {
            Method[] methods = obj.getClass().getMethods();
            for (Method method : methods) {
                String name = ApiUtils.getMethodKey(method);
                methodCache.put(name, obj);
            }
        }

        // clz.getInterfaces lists only the interfaces that clz declares itself, so this cast holds
        // only when clz directly implements ProxyApiContract.
        return (ProxyApiContract) Proxy.newProxyInstance(clz.getClassLoader(), clz.getInterfaces(),
            new ProxyHandler());
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            String name = ApiUtils.getMethodKey(method);
            Object temp = methodCache.get(name);
            // A missing key (null target), a target of the wrong type, or a target that throws all
            // end in the catch below; Errors pass through.
            return method.invoke(temp, args);
        } catch (Exception e) {
            e.printStackTrace();
            //返回一个合理的默认值
            if (String.class == method.getReturnType()) {
                return "";
            } else if (int.class == method.getReturnType()) {
                return 0;
            } else if (boolean.class == method.getReturnType()) {
                return false;
            } else if (long.class == method.getReturnType()) {
                return 0L;
            } else if (short.class == method.getReturnType()) {
                return (short) 0;
            } else {
                return null;
            }
        }
    }

    public static boolean checkBoth(String path, String requestBody) {
        // Short-circuits: extraApi is checked only when advertApi accepts.
        return advertApi.isValid(path, requestBody) && extraApi.isValid(path, requestBody);
    }
}
