/*
 * Contract for a page that exposes its fragment and receives device added and removed notices.
 */
package com.arcsoft.closeli.dhmain2;

import com.arcsoft.closeli.account.BaseFragment;

public interface SubPageHost {

	public BaseFragment getFragment();

	public void onDeviceAdded(String deviceId);

	public void onDeviceRemoved(String deviceId, String deviceMac, boolean isDelayOffline);
}
