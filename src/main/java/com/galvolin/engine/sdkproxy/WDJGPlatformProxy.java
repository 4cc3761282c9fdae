/*
 * Adapts the engine's platform interface to the WandouGamesApi SDK. It supplies user, payment and
 * toolbar managers as inner proxies that read the shared wandouGamesApi field at call time. Login
 * goes through the SDK first, and its token is then exchanged with the game server through a
 * TPLoginRequest. Payment first creates a server order and then hands the order id to the SDK pay
 * screen. The constructor initialises the SDK with the config's context, reports initialisation
 * done from a separate thread, and forwards activity resume and pause events to the SDK.
 */
package com.galvolin.engine.sdkproxy;

import android.app.Activity;

import com.galvolin.engine.GalvolinApplication;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.engine.GalvolinRunConfig;
import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractPaymentManager;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.engine.manager.AbstractUserManager;
import com.galvolin.event.Handle;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.handler.EventHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.network.CreateOrderRequest;
import com.galvolin.network.TPLoginRequest;
import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.WandouAccountListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WDJGPlatformProxy extends GalvolinPlatform {

	private WandouGamesApi wandouGamesApi;

	@Override
	protected void createManager() {
		userManager = new UserManagerProxy();
		paymentManager = new PaymentManagerProxy();
		toolbarManager = new ToolBarManagerProxy();
	}

	public WDJGPlatformProxy(final GalvolinRunConfig config,
			final GalvolinPlatform.PlatformInitCompleteCallback callback) {
		super(config, callback);

		wandouGamesApi = GalvolinApplication.getWandouGamesApi();
		// The config's context must be an Activity, because it is cast here and again in the
		// resume and pause handlers.
		wandouGamesApi.init((Activity) config.getContext());
		// The completion callback runs on a new thread with status 0, so it may fire after the
		// constructor has returned.
		new Thread() {
			@Override
			public void run() {
				if (callback!=null) {
					callback.onPlatformInitComplete(0);
				}
			}
		}.start();

		GalvolinController.getInstance().getEventManager()
				.registerEventHandler(new EventHandler() {

					@Handle(PlatformReleaseEvent.class)
					private void onPlatformRelease(PlatformReleaseEvent evt) {
					}

					@Handle(ActivityResumeEvent.class)
					private void onActivityResume(ActivityResumeEvent evt) {
						wandouGamesApi.onResume((Activity) config.getContext());
					}

					@Handle(ActivityPauseEvent.class)
					private void onActivityPause(ActivityPauseEvent evt) {
						wandouGamesApi.onPause((Activity) config.getContext());
					}

				});
	}

	/**
	 * Routes user actions to the SDK. Auto-login has no cached-token path here; it is the same as
	 * an explicit login.
	 */
	private class UserManagerProxy extends AbstractUserManager {

		@Override
		protected void requestAutoLogin() {
			doLogin();
		}

		@Override
		protected void doLogin() {
			wandouGamesApi.login(new OnLoginFinishedListener() {

				@Override
				public void onLoginFinished(LoginFinishType finishType,
						UnverifiedPlayer player) {
					// Every finish type except CANCEL is treated as a result carrying a player
					// token and id, and these are sent to the server for verification.
					if (finishType != LoginFinishType.CANCEL) {
						String tokenString = player.getToken();
						String idString = player.getId();
						Map<String, String> extra_data = new HashMap<String, String>();
						// The SDK player id travels inside extra_data, and TPLoginRequest sends it
						// as one JSON string, for example {"tp_uid":"42"}.
						extra_data.put("tp_uid", idString);
						new TPLoginRequest("wandoujia", tokenString, extra_data) {

							@Override
							protected void onLoginSuccess(String user_id,
									String user_name, String access_token,
									String tp_name, String tp_user_id) {
								GalvolinController.getInstance()
										.notifyTokenLoginSuccess(user_id,
												user_name, access_token,
												tp_name, tp_user_id);
							}

							@Override
							protected void onLoginFailed(String message) {
								UserManagerProxy.this.notifyLoginFailed();

							}

						}.connect();
					} else {
						notifyLoginFailed();
					}
				}
			});
		}

		@Override
		protected void doGetInfo() {
		}

		@Override
		protected void doLogout() {
			// Each finish type, whether success, cancel or any other, ends in the same session
			// logout request.
			wandouGamesApi.logout(new OnLogoutFinishedListener() {

				@Override
				public void onLoginFinished(LogoutFinishType finishType) {
					if (finishType == LogoutFinishType.LOGOUT_SUCCESS) {
						GalvolinController.getInstance().getUserSession()
								.requestLogout();
					} else if (finishType == LogoutFinishType.CANCEL) {
						GalvolinController.getInstance().getUserSession()
								.requestLogout();
					} else {
						GalvolinController.getInstance().getUserSession()
								.requestLogout();
					}
				}
			});
		}

		@Override
		protected void doSwitchUser() {
			// doLogin starts as soon as doLogout returns, not from the logout callback, so the SDK
			// login is requested while the logout may still be in progress.
			doLogout();
			doLogin();
		}

	}

	private class PaymentManagerProxy extends AbstractPaymentManager {
		@Override
		protected void doPay(final PaymentManager.PaymentRequest request) {
			// Payment runs in two stages: the server creates an order, and only its id is then
			// passed to the SDK pay call.
			CreateOrderRequest createOrderRequest = new CreateOrderRequest(
					"wandoujia", request) {
				@Override
				protected void onCreateOrderSuccess(final String orderId,
						JSONObject feeDataJSON) {
					// The SDK pay screen is opened on the UI thread, because the order callback
					// may arrive on a network thread.
					PaymentManagerProxy.this.getActivityContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The amount is multiplied by 100 and truncated to an int, so 6.5
							// becomes 650.
							wandouGamesApi.pay(PaymentManagerProxy.this.getActivityContext(),
									request.getProductName(),
									(int) (request.getAmount() * 100), orderId,
									new OnPayFinishedListener() {

										@Override
										public void onPaySuccess(
												PayResult payResult) {
											PaymentManagerProxy.this.notifyPaySuccess(orderId,
													request.getProductId());
										}

										@Override
										public void onPayFail(
												PayResult payResult) {
											PaymentManagerProxy.this.notifyPayFailed();
										}
									});
						}
					});
				}

				@Override
				protected void onCreateOrderFailed(int errorType, String message) {
					PaymentManagerProxy.this.notifyPayFailed();
				}
			};
			createOrderRequest.connect();
		}

		@Override
		public void notifyActivityPayResult(int status, String order_id,
				String final_money) {
			// Do nothing...
		}
	}

	/**
	 * Only a logout reported by the SDK account listener counts as an account change; login events
	 * and the show, hide and release calls do nothing.
	 */
	private class ToolBarManagerProxy extends AbstractToolBarManager {

		@Override
		protected void doRegisterAccountEvent() {
			wandouGamesApi.addWandouAccountListener(new WandouAccountListener() {

				@Override
				public void onLoginSuccess() {
				}

				@Override
				public void onLoginFailed(int errorCode, String message) {
				}

				@Override
				public void onLogoutSuccess() {
					notifyAccountChange();
				}
			});
			// The SDK listener is added before the base class does its own registration.
			super.doRegisterAccountEvent();
		}

		@Override
		public void hide() {
		}

		@Override
		public void release() {
		}

		@Override
		public void show() {
		}

	}
}
