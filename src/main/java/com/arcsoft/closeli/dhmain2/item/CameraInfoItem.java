/*
 * Holds one camera's settings, network address and key material as plain fields, filled from a
 * CLXApGetDeviceInfoResult by fromApDeviceInfo. refreshFrom builds a temporary item from a newer
 * result and copies part of it into an existing item, so a list row keeps its identity while its
 * settings change. As a list row it has view type and sort order 0, and its MAC address is its
 * device id.
 */
package com.arcsoft.closeli.dhmain2.item;

import android.text.TextUtils;

import com.v2.clsdk.apdevice.model.CLXApGetDeviceInfoResult;

import java.util.List;

public class CameraInfoItem implements CameraListItem {
	String	name;
	String	srcId;
	String	description;
	String	subtitle;
	
	String	hd;
	String	rotate;
	String light;
	String	support;
	int position;
	
	String	ip;
	String	mac;
	int	port;
	
	String key;
	String iv;
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLight() {
		return light;
	}

	public void setLight(String light) {
		this.light = light;
	}

	public String getRotate() {
		return rotate;
	}

	public void setRotate(String rotate) {
		this.rotate = rotate;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	/**
	 * Overrides the interface default, so lookups get the srcId field rather than getDeviceId; it
	 * stays null until set.
	 */
	public String getSrcId() {
		return srcId;
	}

	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac2() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp2() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort2() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public int getSortOrder() {
		return 0;
	}

	@Override
	public int getItemViewType() {
		return 0;
	}

	@Override
	public void setDragging(boolean dragging) {
	}

	/**
	 * The MAC address is the row's device id; it is null when the result had no device-info block.
	 */
	@Override
	public String getDeviceId() {
		return mac;
	}

	@Override
	public boolean isDragging() {
		return false;
	}
	
	
	/**
	 * With a null deviceInfo no field is set, srcId and name included. An empty or null name
	 * becomes "Camera". Each nested block is read only when present, so a missing setting or
	 * device-info block leaves those fields null and port at 0.
	 */
	public static CameraInfoItem fromApDeviceInfo(String srcId, String name, CLXApGetDeviceInfoResult deviceInfo) {
		CameraInfoItem item = new CameraInfoItem();
		
		if (deviceInfo != null) {
			item.setIv(deviceInfo.getIv());
			item.setKey(deviceInfo.getKey());
			item.setSrcId(srcId);
			item.setName(TextUtils.isEmpty(name) ? "Camera" : name);
			if (deviceInfo.getSetting() != null) {
				item.setHd(deviceInfo.getSetting().getHD());
				item.setRotate(deviceInfo.getSetting().getROTATE());
				item.setLight(deviceInfo.getSetting().getLIGHT());
			}
			// Join the supported features into a comma-separated list
			List<String> supStr = deviceInfo.getSurport();
			// A null or empty list leaves support null; ["a","b","c"] becomes "a,b,c", with no
			// comma after the last entry.
			if (supStr!= null && !supStr.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				int size = supStr.size();
				for (int i = 0; i < size; i++) {
					sb.append(supStr.get(i));
					if (i != size - 1) {
						sb.append(",");
					}
				}
				item.setSupport(sb.toString());
			}
			
			if (deviceInfo.getDeviceInfo() != null) {
				item.setIp(deviceInfo.getDeviceInfo().getIp());
				item.setPort(deviceInfo.getDeviceInfo().getPort());
				item.setMac(deviceInfo.getDeviceInfo().getMac());
			}
		}
		return item;
	}

	public static void refreshFrom(CameraInfoItem dest, CLXApGetDeviceInfoResult deviceInfo) {
		if (dest == null || deviceInfo == null) {
			return ;
		}
		// The old srcId and name only feed the temporary item; just hd, rotate and position go
		// back into dest, and its other fields keep their values.
		CameraInfoItem item = CameraInfoItem.fromApDeviceInfo(dest.getSrcId(), dest.getName(), deviceInfo);	
		dest.setHd(item.getHd());
		dest.setRotate(item.getRotate());
		dest.setPosition(item.getPosition());

		return ;
	}
}
