/*
 * Turns a string into the lowercase hex MD5 digest of its bytes in the platform default charset,
 * 32 characters for the 16 digest bytes, or null if the digest step throws.
 */
package com.zenrilin.qhny.scan;

import java.security.MessageDigest;

/**
 * MD5 摘要工具
 *
 */
public class Md5Utils {

	private Md5Utils() {

	}

	public static String encoder(String string) {
		try {
			// 1.指定摘要算法类型
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// 2.将字符串转换为byte数组，然后计算哈希
			byte[] bytes = digest.digest(string.getBytes());

			// 3.循环遍历bytes，和0xff进行与运算，然后转成16进制
			StringBuffer buffer = new StringBuffer();
			for (byte b : bytes) {
				// Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as "ff".
				int number = b & 0xff;
				String str = Integer.toHexString(number);
				// A byte of 10 gives "a", so a leading 0 keeps every byte at two digits.
				if (str.length() < 2) {
					buffer.append(0);
				}
				buffer.append(str);
			}
			return buffer.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
