/*
 * Routes calls on a dynamic proxy to whichever registered object has a matching public method,
 * using a key made of the simple names of the return type, the method name and the parameter
 * types. Handlers are kept in registration order, and the key table is rebuilt on each
 * registration, so the last registered owner of a key wins; clear empties both.
 */
package com.arcsoft.closeli.hybirdbridge.bridge;

import com.arcsoft.closeli.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MethodDispatchHandler implements InvocationHandler {

    private List<Object> handlers = new ArrayList<>();
    private Map<String, Object> methodTargets = new HashMap<>();

    public static HybridHandler createProxy(MethodDispatchHandler dispatchHandler, Class<?> baseClass) {
        return (HybridHandler) Proxy.newProxyInstance(
                baseClass.getClassLoader(),
                baseClass.getInterfaces(),
                dispatchHandler
        );
    }

    /**
     * Each call rebuilds the keys for all handlers in list order, so later handlers overwrite
     * earlier ones for shared keys, including Object methods such as String_toString.
     */
    public void register(Object handler) {
        handlers.add(handler);
        Logger.info("HyBirdBridgeIml","-----------------------");
        for (Object item : handlers) {
            for (Method m : item.getClass().getMethods()) {
                methodTargets.put(methodKey(m), item);
            }
            Logger.info("HyBirdBridgeIml",String.format("action=[%s], class=[%s]", "register", item));
        }
    }

    /**
     * For example, receiveData(String, HybridResponse) returning void gives
     * void_receiveData_String_HybridResponse; package names are dropped.
     */
    public String methodKey(Method method) {
        StringBuilder sb = new StringBuilder();
        sb.append(method.getReturnType().getSimpleName())
                .append("_")
                .append(method.getName());
        for (Class paramClass : method.getParameterTypes()) {
            sb.append("_").append(paramClass.getSimpleName());
        }
        return sb.toString();
    }

    // Routes each proxy call to the registered handler that provides a method with the same signature key
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // A call needs a handler that owns the key; with none, target is null and Method.invoke
        // throws NullPointerException for an instance method.
        Object target = methodTargets.get(methodKey(method));
        return method.invoke(target, args);
    }

    public void clear(){
        handlers.clear();
        methodTargets.clear();
    }
}
