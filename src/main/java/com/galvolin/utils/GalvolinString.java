/*
 * English texts for network errors and loading dialogs; the login and pay requests use the loading
 * texts as their dialog messages.
 */
package com.galvolin.utils;

public class GalvolinString {
	public static final String network_not_available = "The network is not available";
	public static final String network_timed_out = "The network timed out";
	public static final String network_unknown_error = "Unknown network error";
	public static final String network_loading_login = "Logging in...";
	public static final String network_loading_pay = "Paying...";
}
