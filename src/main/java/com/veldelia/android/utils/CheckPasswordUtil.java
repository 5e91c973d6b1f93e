package com.veldelia.android.utils;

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
				special = true;
			}
		}
		return digit && upper && lower && special ? "1" : "3";
	}
}
