/*
 * Wraps a network request in a progress dialog: markProcessing shows it on the active activity's
 * UI thread, and markFinished dismisses it there.
 */
package com.galvolin.network;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galvolin.engine.controller.GalvolinController;

/** A request to the pay server that shows a progress dialog with loadingMessage while it runs. */
public class GalvolinRequest extends NetworkRequest {

	protected String loadingMessage = "";
	protected boolean cancelable = true;
	private boolean progressDialogEnabled = true;
	private ProgressDialog progressDialog;

	/**
	 * Call this before the request is submitted, since markProcessing and markFinished both read
	 * it.
	 */
	public void enableProgressDialog(boolean enable) {
		progressDialogEnabled = enable;
	}

	@Override
	protected void markProcessing() {
		super.markProcessing();
		if (progressDialogEnabled) {
			// The active context must be an Activity, or the cast fails; it is the activity the
			// run config was built from.
			final Activity activity = (Activity) GalvolinController.getInstance().getActiveContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = ProgressDialog.show(activity, null, loadingMessage, true,
							cancelable);
				}
			});
		}
	}

	@Override
	protected void markFinished() {
		super.markFinished();
		if (progressDialogEnabled) {
			((Activity) GalvolinController.getInstance().getActiveContext())
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The dismiss runnable is queued on the same UI thread after the show
							// runnable, so progressDialog is set by the time it runs.
							progressDialog.dismiss();
						}
					});
		}
	}
}
