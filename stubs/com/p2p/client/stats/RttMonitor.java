// Stand-in for the P2P client SDK's round-trip monitor under its stats name: the RTT samples are com.h.a.p2p.HolePunchManager's.
package com.p2p.client.stats;

import com.h.a.p2p.HolePunchManager;

public class RttMonitor {
    private static final RttMonitor INSTANCE = new RttMonitor();

    public static RttMonitor getInstance() {
        return INSTANCE;
    }

    public RttInfo getRttInfo(String srcId) {
        HolePunchManager.RttInfo info = HolePunchManager.getInstance().getRttInfo(srcId);
        return info == null ? null : new RttInfo(info.getRtt(), info.getTimestamp());
    }

    public static class RttInfo {
        private final int rtt;
        private final long timestamp;

        public RttInfo(int rtt, long timestamp) {
            this.rtt = rtt;
            this.timestamp = timestamp;
        }

        public int getRtt() {
            return rtt;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
