package co.zalvevel.agruweather.controllers.updates;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import co.zalvevel.agruweather.dialogs.Dialogs;

/**
 * Asks the user to update an outdated version of the app, and opens its store page when the user
 * agrees.
 */
public class UpdateManager {

	private static final String STORE_PAGE = "market://details?id=";

	private static UpdateManager instance = null;

	private UpdateManager() {
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * Shows the two buttons dialog on the UI thread. The first button only closes the dialog and
	 * the second one opens the store page.
	 */
	public void showUpdateAppDialog(final String title, final String message, final String cancelName,
			final String updateName, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialogs.getInstance().getTwoButtonsTextDialog(title, message, cancelName, updateName, activity,
						new Dialogs.TwoButtonsDialogListener() {
					@Override
					public void onFirstButtonPressed() {
					}

					@Override
					public void onSecondButtonPressed() {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(STORE_PAGE + activity.getPackageName())));
					}
				}).show();
			}
		});
	}
}
