/*
 * Holds the platform singleton that a game uses for login, payment and the toolbar. init builds a
 * run config from the activity and sets up the shared GalvolinController with it. It then creates
 * the proxy, whose constructor fills the managers through createManager. release posts a
 * PlatformReleaseEvent and drops the instance. Pause and resume become events on the controller's
 * event manager, and exit shows a confirm dialog that reports to an ExitHandler.
 */
package com.galvolin.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.engine.manager.AbstractToolBarManager;
import com.galvolin.engine.sdkproxy.WDJGPlatformProxy;
import com.galvolin.event.PlatformReleaseEvent;
import com.galvolin.event.exevent.ActivityPauseEvent;
import com.galvolin.event.exevent.ActivityResumeEvent;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.HandlerNotifier;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;
import com.galvolin.utils.R;

public abstract class GalvolinPlatform {

	/**
	 * Null until init runs, and null again after release; getInstance returns it as is.
	 */
	private static GalvolinPlatform instance = null;

	protected final GalvolinRunConfig config;
	protected UserManager userManager;
	protected PaymentManager paymentManager;
	protected AbstractToolBarManager toolbarManager;

	public interface PlatformInitCompleteCallback {
		void onPlatformInitComplete(int code);
	}

	/**
	 * createManager runs inside this constructor, before any subclass field initializer or
	 * constructor body, so it can rely on config and the controller but not on the subclass's own
	 * fields.
	 */
	protected GalvolinPlatform(GalvolinRunConfig config, PlatformInitCompleteCallback callback) {
		this.config = config;
		createManager();
	}

	protected abstract void createManager();

	/** Sets up the controller for the activity and creates this build's platform proxy. */
	public static void init(Activity activity, PlatformInitCompleteCallback callback) {
		GalvolinRunConfig config = new GalvolinRunConfig(activity);
		// Initialising the controller first means it is ready by the time the proxy's constructor
		// and createManager run.
		GalvolinController.getInstance().init(config);
		instance = new WDJGPlatformProxy(config, callback);
	}

	public static GalvolinPlatform getInstance() {
		return instance;
	}

	public static void release() {
		if (instance != null) {
			// post runs the handlers synchronously on this thread, so they still see getInstance
			// return the platform before it is cleared.
			GalvolinController.getInstance().getEventManager().post(new PlatformReleaseEvent());
			instance = null;
		}
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	public AbstractToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	public String getChannel() {
		return config.getChannel();
	}

	public String getAppID() {
		return config.getAppId();
	}

	/** Asks the player to confirm leaving: yes calls onExit, no calls onCancel. */
	public void exit(Activity activity, final ExitHandler handler) {
		// Each button goes through HandlerNotifier, so with a null handler the dialog just closes.
		new AlertDialog.Builder(activity).setTitle(R.string.notice_exit_title)
				.setMessage(R.string.notice_exit_content)
				.setPositiveButton(R.string.notice_exit_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HandlerNotifier.exit(handler);
					}
				})
				.setNegativeButton(R.string.notice_exit_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						HandlerNotifier.cancel(handler);
					}
				}).show();
	}

	/**
	 * Pause and resume become events for the registered EventHandlers; the other lifecycle hooks
	 * below do nothing here and are for subclasses to override.
	 */
	public void onActivityPause() {
		GalvolinController.getInstance().getEventManager().post(new ActivityPauseEvent());
	}

	public void onActivityResume() {
		GalvolinController.getInstance().getEventManager().post(new ActivityResumeEvent());
	}

	public void onActivityStart() {
	}

	public void onActivityStop() {
	}

	public void onActivityRestart() {
	}

	public void onActivityNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
