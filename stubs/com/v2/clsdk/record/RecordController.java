// Stand-in for the vendor SDK's local recording controller: its listener type.
package com.v2.clsdk.record;

public class RecordController {
    public interface Listener {
        void onRecordResult(boolean result, String msg, boolean isFullScreen);

        void onRecordTime(long spaceTime);
    }
}
