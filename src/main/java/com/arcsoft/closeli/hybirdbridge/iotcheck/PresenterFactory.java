/*
 * Records the add mode and rule in AddDeviceState, then picks the presenter. A Wi-Fi change always
 * gets CheckWifiChangePresenter. Otherwise rules 99, 1001 and 1002 get CheckCameraPresenter, 1000
 * gets AlternateCheckPresenter, and any other rule gets DefaultCheckPresenter.
 */
package com.arcsoft.closeli.hybirdbridge.iotcheck;

import com.arcsoft.closeli.adddevice.state.AddDeviceState;

public class PresenterFactory {
    public static BasePresenter createPresenter(int rule, boolean changeWiFi, int addMode) {
        AddDeviceState.getInstance().update(addMode, rule, !changeWiFi);
        if (changeWiFi) {
            return new CheckWifiChangePresenter();
        }
        switch (rule) {
            case 99:
                return new CheckCameraPresenter();
            case 1000:
                return new AlternateCheckPresenter();
            case 1001:
            case 1002:
                return new CheckCameraPresenter();
            default:
                return new DefaultCheckPresenter();
        }
    }
}
