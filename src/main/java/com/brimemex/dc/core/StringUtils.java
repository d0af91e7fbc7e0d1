/*
 * Tests strings for emptiness, treating null and whitespace-only text as empty.
 */
package com.brimemex.dc.core;

/**
 * 文本工具操作类。<br/>
 */
public class StringUtils {

	/**
	 * 字符串判空
	 */
	public static boolean isNotEmpty(String s) {
		return s != null && !"".equals(s.trim());
	}

	public static boolean isEmpty(String s) {
		return s == null || "".equals(s.trim());
	}

}
