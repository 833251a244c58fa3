package com.arcsoft.closeli.hybirdbridge.proxy;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;

import clhybridmodule.HybridModule;

/**
 * The empty bodies are never what runs. create uses this class only for the interfaces it declares
 * directly, and every call on the returned proxy goes to the handlers that ProxyDispatcher
 * registers.
 */
public class ModuleProxyFactory implements HybridCallbacks.CombinedHandler {
    /**
     * Any interface added to this class is also implemented by the proxy. Each of its methods then
     * needs a public method with the same return type, name and parameter types on a registered
     * handler.
     */
    public static HybridCallbacks.CombinedHandler create(Context context, HybridHost host) {
        return ProxyDispatcher.create(context, host, ModuleProxyFactory.class);
    }


    @Override
    public void init(Context context, HybridHost host, HybridModule module) {
    }


    @Override
    public void onAttach(HybridModule module) {
    }


    @Override
    public void onDetach(HybridModule module) {
    }


    @Override
    public void onSuspend(HybridModule module) {
    }


    @Override
    public void onBind() {
    }


    @Override
    public void onProgress(HybridModule module) {
    }


    @Override
    public void onResult(HybridModule module) {
    }


    @Override
    public void onPause(HybridModule module) {
    }


    @Override
    public void onRefresh(HybridModule module) {
    }


    @Override
    public void onStart(HybridModule module) {
    }


    @Override
    public void onResume(HybridModule module) {
    }


    @Override
    public void onError(HybridModule module) {
    }


    @Override
    public void onStopped(HybridModule module) {
    }


    @Override
    public void onRetry(HybridModule module) {
    }


    @Override
    public void onReset(HybridModule module) {
    }


    @Override
    public void onConnecting(HybridModule module) {
    }


    @Override
    public void onUpdate(HybridModule module) {
    }


    @Override
    public void onConnected(HybridModule module) {
    }


    @Override
    public void onFinish(HybridModule module) {
    }


    @Override
    public void onDisconnected(HybridModule module) {
    }


    @Override
    public void onLoad(HybridModule module) {
    }


    @Override
    public void onUnload(HybridModule module) {
    }


    @Override
    public void onShow(HybridModule module) {
    }


    @Override
    @Deprecated
    public void onHide(HybridModule module) {
    }


    @Override
    public void onValidate(HybridModule module) {
    }
}
