/*
 * Contract for delivering device notifications. dispatch takes one of the EventType kinds with a
 * data object and string extras. notifyEvent and notifyStatus take a device id with free-form
 * event or status strings. No implementation is shown, so delivery order and threading are left to
 * implementers.
 */
package com.h.a.session;

import java.util.Map;

/**
 * 事件通知接口
 */
public interface NotificationHub {
    void dispatch(EventType eventType, Object data, Map<String, String> extras);
    void notifyEvent(String deviceId, String event, Object data);
    void notifyStatus(String deviceId, String status, Object data);
    
    enum EventType {
        AddNewCamera,
        AddNewCameraError,
        ChangePassword,
        DeleteCamera,
        ServiceExpired,
        ServiceUpgraded,
        Setting,
        CameraNotification,
        CameraMessage,
        Customized,
        BatteryMode,
        DownloadProgress,
        UpdatingCamera,
        MechanicalShutter,
        RemoveAccount,
        RingCall,
        IotDeviceOperation,
        P2PError,
        P2PLoginError,
        BatteryStatusNotify,
        DoorbellActive,
        DoorbellPIR,
        DoorbellWakeup,
        AbnormalLogin,
        ConnectionState,
        DoorbellSleepOn,
        DoorbellSleepOff
    }
}
