package com.v2.clhttpclient.api.service.device;

/**
 * Every device call, each answered by the handler DeviceProxy routes it to.
 */
public interface DeviceService extends TrialAllowService, SecondaryService, FileShareService, RelayEventService,
        TertiaryService, BellWakeUpService {
}
