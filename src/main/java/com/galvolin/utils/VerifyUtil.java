/*
 * Returns true only for a string that is non-null and not empty.
 */
package com.galvolin.utils;

public class VerifyUtil {
	public static boolean notEmpty(String value) {
		return value != null && value.length() > 0;
	}
}
