/*
 * Stand-in for the store SDK (sign-in and billing are not rebuilt here).
 */
package com.wandoujia.mariosdk.plugin.api.model.callback;

public interface WandouAccountListener {
	void onLoginSuccess();

	void onLoginFailed(int code, String message);

	void onLogoutSuccess();
}
