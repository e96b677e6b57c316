package com.uu.guide.util;

/**
 * 字节序转换工具
 */
public class ByteOrderConverter {
	
	/**
	 * 字节序枚举
	 */
	public enum ByteOrder {
		LOW_HIGH,
		HIGH_LOW,
	}
	
	/**
	 * 将int值转换成byte数组表示。
	 * HIGH_LOW时低字节在数组的低位，否则高字节在数组的低位
	 * @param value 要转换的数据
	 * @param order 字节序枚举
	 * @return 返回转换后的字节数组。
	 */
	public static byte[] toBytes(int value, ByteOrder order) {
		byte[] data = new byte[4];
		if (order == ByteOrder.HIGH_LOW) {
			data[0] =  (byte)((value & 0xFF));
			data[1] =  (byte)((value & 0xFF00) >> 8);
			data[2] =  (byte)((value & 0xFF0000) >> 16);
			data[3] =  (byte)((value & 0xFF000000) >> 24);
		} else {
			data[3] =  (byte)((value & 0xFF));
			data[2] =  (byte)((value & 0xFF00) >> 8);
			data[1] =  (byte)((value & 0xFF0000) >> 16);
			data[0] =  (byte)((value & 0xFF000000) >> 24);
		}
		return data;
	}
	
	/**
	 * 将字节数据转换成int类型，
	 * HIGH_LOW时数组的第一个元素是低字节，否则数组的第一个元素是高字节
	 * 与0xFF相与是为了去掉负数相应的高位，例如 byte — 0x87→ int 0xFFFFFF87
	 * @param value 字节数据
	 * @param order 字节序枚举
	 * @return int类型的值
	 */
	public static int fromBytes(byte[] value, ByteOrder order) {
		if (order == ByteOrder.HIGH_LOW) {
			return (int)(value[0] & 0xFF) | ((value[1] << 8) & 0xFF00) | ((value[2] << 16) & 0xFF0000) | ((value[3] << 24) & 0xFF000000);
		} else {
			return (int)(value[3] & 0xFF) | ((value[2] << 8) & 0xFF00) | ((value[1] << 16) & 0xFF0000) | ((value[0] << 24) & 0xFF000000);
		}
	}
}
