package com.arcsoft.closeli.permission;

import java.util.List;

/** Runtime permission requests of the pages. */
public class PermissionHelper {

    /** Result of a runtime permission request. */
    public interface Callback {
        void onGranted();

        /** The permissions the user refused. */
        void onDenied(List<String> permissions);
    }
}
