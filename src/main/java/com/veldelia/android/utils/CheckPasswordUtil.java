/*
 * Grades a password's strength and turns a password into the lowercase hex SHA-256 digest that is
 * stored instead of the plain text; both methods are static and share no state.
 */
package com.veldelia.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码强度检查
 */
public class CheckPasswordUtil {
	/** "2"：少于8位；"3"：缺少数字、大写字母、小写字母或特殊字符；"1"：强密码 */
	public static String isStrongPwd(String pwd) {
		if (pwd.length() < 8) {
			return "2";
		}
		boolean digit = false, upper = false, lower = false, special = false;
		for (char c : pwd.toCharArray()) {
			if (Character.isDigit(c)) {
				digit = true;
			} else if (Character.isUpperCase(c)) {
				upper = true;
			} else if (Character.isLowerCase(c)) {
				lower = true;
			} else {
				// Anything that is not a digit or a cased letter counts as special, including
				// spaces, punctuation and caseless letters such as Chinese characters.
				special = true;
			}
		}
		// Example: "Abcdefg1" has a digit, an upper-case and a lower-case letter but no special
		// character, so it yields "3"; "Abcdef1!" yields "1".
		return digit && upper && lower && special ? "1" : "3";
	}

	/** 本地只保存密码的SHA-256摘要（十六进制），不保存明文 */
	public static String digest(String pwd) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8))) {
				// %02x keeps each byte's leading zero and prints negative bytes as unsigned, so
				// the 32 digest bytes always give 64 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
