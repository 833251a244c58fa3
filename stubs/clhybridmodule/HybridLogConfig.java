// Stand-in for the vendor's hybrid bridge module (clhybridmodule): bridge logging switch.
package clhybridmodule;

public final class HybridLogConfig {

    private static volatile boolean clxHybridLog;

    private HybridLogConfig() {
    }

    public static void setCLXHybridLog(boolean enabled) {
        clxHybridLog = enabled;
    }

    public static boolean isCLXHybridLog() {
        return clxHybridLog;
    }
}
