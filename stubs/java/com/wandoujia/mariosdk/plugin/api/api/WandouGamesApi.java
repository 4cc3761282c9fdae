/*
 * Stand-in for the store SDK's entry point (sign-in and billing are not rebuilt here). Login
 * answers a success with this device's player id and a fresh token, or CANCEL once set to; logout
 * tells the account listeners; pay always answers unpaid.
 */
package com.wandoujia.mariosdk.plugin.api.api;

import android.app.Activity;

import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.WandouAccountListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WandouGamesApi {

	private static boolean paid = false;

	private final String playerId = UUID.randomUUID().toString();
	private final List<WandouAccountListener> accountListeners = new ArrayList<WandouAccountListener>();
	private Activity activity = null;
	private boolean resumed = false;
	private boolean cancelLogin = false;

	public void init(Activity activity) {
		this.activity = activity;
		System.out.println("WandouGamesApi (stand-in) initialised");
	}

	public boolean isInitialised() {
		return activity != null;
	}

	public boolean isResumed() {
		return resumed;
	}

	public boolean hasAccountListener() {
		return !accountListeners.isEmpty();
	}

	public void setLoginCancelled(boolean cancel) {
		cancelLogin = cancel;
	}

	public void onResume(Activity activity) {
		resumed = true;
	}

	public void onPause(Activity activity) {
		resumed = false;
	}

	public void addWandouAccountListener(WandouAccountListener listener) {
		accountListeners.add(listener);
	}

	public void login(OnLoginFinishedListener listener) {
		if (cancelLogin) {
			listener.onLoginFinished(LoginFinishType.CANCEL, null);
		} else {
			listener.onLoginFinished(LoginFinishType.LOGIN,
					new UnverifiedPlayer(playerId, UUID.randomUUID().toString()));
		}
	}

	public void logout(OnLogoutFinishedListener listener) {
		listener.onLoginFinished(LogoutFinishType.LOGOUT_SUCCESS);
		for (WandouAccountListener accountListener : accountListeners) {
			accountListener.onLogoutSuccess();
		}
	}

	public void pay(Activity activity, String productName, int amountInCents, String orderId,
			OnPayFinishedListener listener) {
		if (paid) {
			listener.onPaySuccess(new PayResult());
		} else {
			listener.onPayFail(new PayResult());
		}
	}
}
