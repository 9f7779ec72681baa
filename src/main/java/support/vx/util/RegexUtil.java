/*
 * Checks whole strings against email, general phone, mainland mobile and QQ number patterns. Each
 * method returns false for null or empty input before matching, and matches() requires the entire
 * string to fit, not just a substring.
 */
package support.vx.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

	/**
	 * 判断是否符合邮箱地址格式
	 */
	public static boolean isEmailAddress(String str) {
		boolean result;
		if (TextUtils.isEmpty(str)) {
			result = false;
		} else {
			Matcher m = Patterns.EMAIL_ADDRESS.matcher(str);
			result = m.matches();
		}
		return result;
	}

	/**
	 * A 1 followed by exactly ten digits, so 12345678901 matches while a string of 10 or 12 digits
	 * does not.
	 */
	private static final Pattern CHINESE_MOBILE_PHONE_PATTERN = Pattern.compile("^(1)\\d{10}$");

	/**
	 * 判断是否符合手机号码格式
	 */
	public static boolean isChineseMobilePhoneNumber(String str) {
		boolean result;
		if (TextUtils.isEmpty(str)) {
			result = false;
		} else {
			Matcher m = CHINESE_MOBILE_PHONE_PATTERN.matcher(str);
			result = m.matches();
		}
		return result;
	}

	/**
	 * 判断是否符合电话格式
	 */
	public static boolean isPhoneNumber(String str) {
		boolean result;
		if (TextUtils.isEmpty(str)) {
			result = false;
		} else {
			Matcher m = Patterns.PHONE.matcher(str);
			result = m.matches();
		}
		return result;
	}

	/**
	 * A nonzero first digit and at least four more digits, so 10000 matches but 01234 and 9999 do
	 * not.
	 */
	private static final Pattern QQ_PATTERN = Pattern.compile("[1-9][0-9]{4,}");

	/**
	 * 判断是否符合QQ格式
	 */
	public static boolean isQQNumber(String str) {
		boolean result;
		if (TextUtils.isEmpty(str)) {
			result = false;
		} else {
			Matcher m = QQ_PATTERN.matcher(str);
			result = m.matches();
		}
		return result;
	}

}
