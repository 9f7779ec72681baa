package com.quavozo.landlord;

public final class BuildConfig {
	/**
	 * 判断是否为调试模式
	 */
	public static final boolean DEBUG = false;
}
