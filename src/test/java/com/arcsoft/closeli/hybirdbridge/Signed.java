package com.arcsoft.closeli.hybirdbridge;

import static com.arcsoft.closeli.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.arcsoft.closeli.AppTestBase;
import com.arcsoft.closeli.cloud.CloudAccountManager;
import com.privarex.cljsbridge.BridgeWebView;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.cloud.standin.CloudServer;

/** Test support: signs in through the app, talks as a bridge page. */
public final class Signed {
    private Signed() {
    }

    /** Signs the account in as the login page does and loads its device list. */
    public static void in(CloudServer cloud, String account) throws Exception {
        if (cloud.getAccount(account) == null) {
            cloud.addAccount(account, "secret1");
        }
        CloudAccountManager.logout();
        CloudAccountManager.login(account, "secret1", "", null);
        waitFor(() -> CloudAccountManager.loginState == 1);
        final boolean[] loaded = {false};
        DeviceManager.getInstance().fetchDevices(null, list -> loaded[0] = true);
        waitFor(() -> loaded[0]);
    }

    public static BridgeWebView webView(View view) {
        return (BridgeWebView) AppTestBase.find(view, v -> v instanceof BridgeWebView);
    }

    /** The page posts a message through the bridge's native object. */
    public static void post(BridgeWebView web, String message, String callbackId) throws Exception {
        Object nativeSide = shadowOf(web).getJavascriptInterface(BridgeWebView.NATIVE_NAME);
        java.lang.reflect.Method m = nativeSide.getClass().getMethod("postMessage", String.class, String.class);
        m.setAccessible(true);
        m.invoke(nativeSide, message, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last script the app ran in the page. */
    public static String lastJs(BridgeWebView web) {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }
}
