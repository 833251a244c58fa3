// Stand-in for the vendor's React Native bundle bridge (clhybridmodule): keeps the start configuration and the local bundles.
package clhybridmodule.reactnative.bridge;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReactNativeBridge {

    private static Context appContext;
    private static int releaseVersion;
    private static List<Map<String, Object>> localBundles = Collections.emptyList();
    private static boolean started;
    private static final Map<String, Integer> bundleVersions = new HashMap<>();

    private ReactNativeBridge() {
    }

    /**
     * Takes the configuration; {@link #start()} then makes the local bundles available. The beta
     * version, product key and server flags select remote bundle updates, which this stand-in does
     * not fetch.
     */
    public static synchronized void init(Context context, int beta, String key, int release,
                                         List<Map<String, Object>> localData, boolean isTestServer,
                                         boolean disableBackgroundPush) {
        appContext = context == null ? null : context.getApplicationContext();
        releaseVersion = release;
        localBundles = localData == null ? Collections.<Map<String, Object>>emptyList() : localData;
        started = false;
        bundleVersions.clear();
    }

    /** Registers every local bundle ("code" to "releaseVersion"); does nothing before init. */
    public static synchronized void start() {
        if (appContext == null || started) {
            return;
        }
        for (Map<String, Object> bundle : localBundles) {
            Object code = bundle.get("code");
            Object version = bundle.get("releaseVersion");
            if (code != null) {
                bundleVersions.put(String.valueOf(code),
                        version instanceof Number ? ((Number) version).intValue() : releaseVersion);
            }
        }
        started = true;
    }

    /** Version of the local bundle for a module code, or -1 when none is registered. */
    public static synchronized int getBundleVersion(String moduleCode) {
        Integer v = bundleVersions.get(moduleCode);
        return v == null ? -1 : v;
    }
}
