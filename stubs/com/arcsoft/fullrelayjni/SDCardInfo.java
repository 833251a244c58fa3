// Stand-in for the native relay library's SD card info records.
package com.arcsoft.fullrelayjni;

public class SDCardInfo {
    public static class SDCardUsage {
        public long totalsize;
        public long freesize;
        public boolean iswriting;
    }
}
