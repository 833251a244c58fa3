package com.arcsoft.closeli.control;

/**
 * Control requests to a camera (taking PTZ control, moving it). The Callback hears whether the
 * camera accepted a request.
 */
public class DeviceControl {

    public interface Callback {
        /**
         * @param success whether the camera accepted the request
         * @param code    the camera's answer code, 0 for accepted
         */
        void onControlResult(boolean success, int code);
    }
}
