/*
 * Supplies the interface list for a dynamic proxy. create asks ProxyDispatcher for a
 * CombinedHandler proxy built from the interfaces this class implements directly. Calls on that
 * proxy are routed to registered handlers by method signature, so the empty overrides here are
 * never reached through it.
 */
package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;

import clhybridmodule.HybridRequest;

public class ModuleProxyFactory implements HybridCallbacks.CombinedHandler {
    /**
     * Each call builds a new dispatcher, BridgeHub and handler set. getInterfaces() returns only
     * the interfaces in this class's own implements clause, so adding one there adds it to the
     * proxy.
     */
    public static HybridCallbacks.CombinedHandler create(Context context, HybridHost host) {
        return ProxyDispatcher.create(context, host, ModuleProxyFactory.class);
    }


    @Override
    public void init(Context context, HybridHost host, HybridRequest module) {
    }


    @Override
    public void onAttach(HybridRequest module) {
    }


    @Override
    public void onDetach(HybridRequest module) {
    }


    @Override
    public void onSuspend(HybridRequest module) {
    }


    @Override
    public void onBind() {
    }


    @Override
    public void onProgress(HybridRequest module) {
    }


    @Override
    public void onResult(HybridRequest module) {
    }


    @Override
    public void onPause(HybridRequest module) {
    }


    @Override
    public void onRefresh(HybridRequest module) {
    }


    @Override
    public void onStart(HybridRequest module) {
    }


    @Override
    public void onResume(HybridRequest module) {
    }


    @Override
    public void onError(HybridRequest module) {
    }


    @Override
    public void onStopped(HybridRequest module) {
    }


    @Override
    public void onRetry(HybridRequest module) {
    }


    @Override
    public void onReset(HybridRequest module) {
    }


    @Override
    public void onConnecting(HybridRequest module) {
    }


    @Override
    public void onUpdate(HybridRequest module) {
    }


    @Override
    public void onConnected(HybridRequest module) {
    }


    @Override
    public void onFinish(HybridRequest module) {
    }


    @Override
    public void onDisconnected(HybridRequest module) {
    }


    @Override
    public void onLoad(HybridRequest module) {
    }


    @Override
    public void onUnload(HybridRequest module) {
    }


    @Override
    public void onShow(HybridRequest module) {
    }


    @Override
    @Deprecated
    public void onHide(HybridRequest module) {
    }


    @Override
    public void onValidate(HybridRequest module) {
    }
}
