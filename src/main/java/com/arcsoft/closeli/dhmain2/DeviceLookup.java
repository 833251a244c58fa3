/*
 * Resolves a Device for a source, either from a key DeviceManager already holds or, on a miss,
 * after asking DeviceManager to load that source's devices. The result is delivered through
 * DeviceCallback: synchronously when the device is found at once, and from the load listener
 * otherwise.
 */
package com.arcsoft.closeli.dhmain2;

import android.text.TextUtils;

import com.privarex.devicecomponents.Device;
import com.privarex.devicecomponents.DeviceManager;

import java.util.List;
import java.util.Map;

public class DeviceLookup {

	public static void loadDevice(final String source, final Map<String, String> info, final DeviceCallback callback) {
		// DeviceManager builds the key from the info map, and it is then resolved like any other
		// key.
		String key = DeviceManager.getInstance().buildDeviceKey(info);
		findDevice(source, key, callback);
	}

	public static void findDevice(final String source, final String key, final DeviceCallback callback) {
		// An empty or null key falls back to getDeviceByKey with a null key for the source.
		if(TextUtils.isEmpty(key)){
			// With a null callback the lookup still runs, but the result goes nowhere.
			if(callback != null){
				callback.onDevice(DeviceManager.getInstance().getDeviceByKey(null,source));
			}
			return;
		}

		Device device = DeviceManager.getInstance().getDevice(source, key);
		if (device == null) {
			// On a miss the devices are loaded and the lookup is repeated once, so the callback
			// can still receive null if the key is absent after loading.
			DeviceManager.getInstance().loadDevices(source, new DeviceManager.DeviceListListener() {

				@Override
				public void onDevicesLoaded(List<Device> devices) {
					if (callback != null) {
						callback.onDevice(DeviceManager.getInstance().getDevice(source, key));
					}
				}
			});
		} else if (callback != null) {
			callback.onDevice(device);
		}
	}

	public static interface DeviceCallback {

		void onDevice(Device device);
	}
}
