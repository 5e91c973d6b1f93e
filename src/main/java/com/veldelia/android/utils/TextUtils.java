/*
 * Returns the first of a fixed list of charsets in which the string encodes and decodes back
 * unchanged, or an empty string when none does.
 */
package com.veldelia.android.utils;

import java.io.UnsupportedEncodingException;

/**
 * 文本工具
 */
public class TextUtils {
	/**
	 * Order decides ties, so plain ASCII text, which survives all four, is reported as GB2312.
	 */
	private static final String[] ENCODINGS = { "GB2312", "ISO-8859-1", "UTF-8", "GBK" };

	/** 文本能原样往返的第一个编码，都不能时返回 "" */
	public static String getEncoding(String str) {
		for (String encoding : ENCODINGS) {
			try {
				if (str.equals(new String(str.getBytes(encoding), encoding))) {
					return encoding;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
