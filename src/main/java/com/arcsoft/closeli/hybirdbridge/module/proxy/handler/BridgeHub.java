/*
 * Routes add-device page calls to the registered handlers. Handlers join with addHandler, which
 * gives each a reference back to the hub, so they can reach each other through find, as the
 * add-by-id path reaches AlarmHandler. Each callback here looks up the handler class that does the
 * work and forwards the request unchanged, except onHide, which opens the AP-link add screen
 * itself and closes the page. onBind releases every handler.
 */
package com.arcsoft.closeli.hybirdbridge.module.proxy.handler;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.bridge.HybridCallbacks;
import com.arcsoft.closeli.hybirdbridge.bridge.HybridHost;
import com.arcsoft.closeli.hybirdbridge.proxy.BaseHandler;
import com.arcsoft.closeli.utils.WebActivityIntents;

import java.util.ArrayList;
import java.util.List;

import clhybridmodule.HybridRequest;

/**
 * Coordinator of the add-device handlers. It answers every module callback that no handler
 * declares itself (ProxyDispatcher gives a key to the last target that has it) and passes the
 * lifecycle calls of the add-device page to the handler that does the work.
 */
public class BridgeHub implements HybridCallbacks.CombinedHandler {

    private final Context context;
    private final HybridHost host;
    /**
     * Kept in the order added; find returns the first that matches.
     */
    private final List<BaseHandler> handlers = new ArrayList<>();

    public BridgeHub(Context context, HybridHost host) {
        this.context = context;
        this.host = host;
    }

    public void addHandler(BaseHandler handler) {
        handlers.add(handler);
        // Gives the handler the hub so it can look up other handlers through find.
        handler.attachHub(this);
    }

    @SuppressWarnings("unchecked")
    <T extends BaseHandler> T find(Class<T> type) {
        for (BaseHandler handler : handlers) {
            if (type.isInstance(handler)) {
                return (T) handler;
            }
        }
        return null;
    }

    // ---- page lifecycle: passed to the handler doing the work ----

    @Override
    public void onBind() {
        // Each handler frees its own work here; for AlarmHandler this stops all running checks.
        for (BaseHandler handler : handlers) {
            handler.releaseHandler();
        }
    }

    /** addDeviceStart */
    @Override
    public void onAttach(HybridRequest request) {
        find(StatusHandler.class).beginRun(request);
    }

    /** addDeviceWays */
    @Override
    public void onDetach(HybridRequest request) {
        find(StatusHandler.class).listWays(request);
    }

    /** addDeviceCancelConfirm */
    @Override
    public void onSuspend(HybridRequest request) {
        find(StatusHandler.class).cancelRun(request);
    }

    /** currentWIFI */
    @Override
    public void onRefresh(HybridRequest request) {
        find(NetworkHandler.class).currentWifi(request);
    }

    /** getNvrList */
    @Override
    public void onReset(HybridRequest request) {
        find(DeviceListHandler.class).parentDevices(request);
    }

    /** goDeviceUnbind */
    @Override
    public void onUpdate(HybridRequest request) {
        find(SettingsHandler.class).unbindDevice(request);
    }

    /** setDeviceName */
    @Override
    public void onLoad(HybridRequest request) {
        find(SettingsHandler.class).renameDevice(request);
    }

    /** stopCheckNetworkStatus */
    @Override
    public void onUnload(HybridRequest request) {
        find(NetworkHandler.class).stopNetworkCheck(request);
    }

    /** fishEyeSetting */
    @Override
    public void onShow(HybridRequest request) {
        find(SettingsHandler.class).fishEyeMount(request);
    }

    /** openPageToApLink */
    @Override
    public void onHide(HybridRequest request) {
        android.content.Intent intent = WebActivityIntents.createApLinkAddIntent(context);
        // An Activity context can start the screen in its own task; any other context needs a new
        // task on Android.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The add page closes once the AP-link screen has been started.
        host.finish();
    }

    /** checkNetworkStatus */
    @Override
    public void onValidate(HybridRequest request) {
        find(NetworkHandler.class).checkNetwork(request);
    }

    // ---- calls that the handlers declare themselves; these run only when none is registered ----

    @Override
    public void init(Context context, HybridHost host, HybridRequest request) {
        // Forwards to CameraInfoHandler, which starts the add by id.
        find(CameraInfoHandler.class).init(context, host, request);
    }

    @Override
    public void onError(HybridRequest request) {
        // The forwarding calls below pass the request on as it is; any reply comes from the
        // handler.
        find(NetworkHandler.class).onError(request);
    }

    @Override
    public void onRetry(HybridRequest request) {
        find(NetworkHandler.class).onRetry(request);
    }

    @Override
    public void onConnecting(HybridRequest request) {
        find(DeviceListHandler.class).onConnecting(request);
    }

    @Override
    public void onConnected(HybridRequest request) {
        find(DeviceListHandler.class).onConnected(request);
    }

    @Override
    public void onDisconnected(HybridRequest request) {
        find(DeviceListHandler.class).onDisconnected(request);
    }

    @Override
    public void onProgress(HybridRequest request) {
        // CameraInfoHandler maps this callback to the add by scan.
        find(CameraInfoHandler.class).onProgress(request);
    }

    @Override
    public void onStart(HybridRequest request) {
        find(CameraInfoHandler.class).onStart(request);
    }

    @Override
    public void onFinish(HybridRequest request) {
        find(CameraInfoHandler.class).onFinish(request);
    }

    @Override
    public void onResult(HybridRequest request) {
        find(CameraInfoHandler.class).onResult(request);
    }

    @Override
    public void onPause(HybridRequest request) {
        find(CameraInfoHandler.class).onPause(request);
    }

    @Override
    public void onResume(HybridRequest request) {
        find(CameraInfoHandler.class).onResume(request);
    }

    @Override
    public void onStopped(HybridRequest request) {
        find(CameraInfoHandler.class).onStopped(request);
    }
}
