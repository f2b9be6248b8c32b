// Replacement for cocos2d's Base64 helper: decoding hands on to the JDK's.
package org.cocos2d.utils;

public class Base64 {
	public static byte[] decode(String data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
