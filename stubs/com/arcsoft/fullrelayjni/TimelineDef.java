// Stand-in for the native relay library's SD card timeline search records.
package com.arcsoft.fullrelayjni;

import java.util.ArrayList;
import java.util.List;

public class TimelineDef {
    public static class InTimeLineParam {
        public long startTime;
        public long endTime;
    }

    public static class OutTimeLineParam {
        /** Recorded sections found, each {start, end} in ms. */
        public List<long[]> sections = new ArrayList<>();
    }
}
