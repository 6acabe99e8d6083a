package com.torlelio.hospital.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * String checks and conversions.
 */
public class StringUtils {
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]{2,10}$");

	/** True for null, "" or only whitespace. */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/** The text, or "" for null. */
	public static String getContent(String input) {
		return input == null ? "" : input;
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isMobileNO(String input) {
		// Surrounding spaces are accepted here, but not by checkRealName.
		return input != null && MOBILE.matcher(input.trim()).matches();
	}

	/** 2 to 10 Chinese characters. */
	public static boolean checkRealName(String input) {
		return input != null && REAL_NAME.matcher(input).matches();
	}

	/**
	 * An amount in fen as yuan. scale is the number of decimals kept; 0 keeps only those needed,
	 * so "1250" gives "12.5" and "1000" gives "10". A value that is not a number gives "0".
	 */
	public static String FengToYuan(String fen, int scale) {
		try {
			// Dividing by 100 always terminates, so divide() without a rounding mode cannot throw
			// here.
			BigDecimal yuan = new BigDecimal(fen.trim()).divide(BigDecimal.valueOf(100));
			if (scale > 0)
				return yuan.setScale(scale, RoundingMode.HALF_UP).toPlainString();
			// toPlainString keeps "1000" as "10" instead of "1E+1" after stripping.
			yuan = yuan.stripTrailingZeros();
			// Zero is returned as "0" directly rather than relying on how stripTrailingZeros
			// treats zero.
			return yuan.signum() == 0 ? "0" : yuan.toPlainString();
		} catch (Exception e) {
			return "0";
		}
	}
}
