/*
 * Divides the input by 8, picks the largest unit from TB down to B that fits the result, and
 * formats it to at most two decimal places with the unit name. A result of 0 or less gives "0KB".
 */
package com.arcsoft.util;

import java.text.DecimalFormat;

public class FileSizeFormat {

	/**
	 * @Description: 计算文件大小
	 */
	public static String formatFileSize(long size) {
		long[] units = new long[] { 1099511627776L, 1073741824, 1048576,
				1024, 1 };
		String[] unitNames = new String[] { "TB", "GB", "MB", "KB", "B" };
		// For example, 16384 becomes 2048, which gives "2KB", and 12000 becomes 1500, which gives
		// "1.46KB". Inputs below 8 become 0 and give "0KB".
		size /= 8;
		if (size <= 0)
			return "0KB";
		String result = null;
		for (int i = 0; i < units.length; i++) {
			if (size >= units[i]) {
				result = formatValue(size, units[i], unitNames[i]);
				break;
			}
		}
		return result;
	}

	private static String formatValue(long value, long unit,
			String unitName) {
		double d = unit > 1 ? (double) value / unit
				: value;
		return new DecimalFormat("#.##").format(d) + unitName;
	}
}
