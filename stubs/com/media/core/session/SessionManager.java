// Stand-in for the media SDK's session manager: releasing it ends every device connection of the session layer (com.h.a.p2p.SessionRouter).
package com.media.core.session;

import com.h.a.p2p.SessionRouter;

public class SessionManager {
    public static void release() {
        SessionRouter.getInstance().stop();
    }
}
