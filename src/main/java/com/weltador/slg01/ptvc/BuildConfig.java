package com.weltador.slg01.ptvc;

public final class BuildConfig {
	/**
	 * Debug模式
	 */
	public static final boolean DEBUG = true;
}
