/*
 * Builds the app's dialogs: a one-button text dialog, a two-button text dialog, a two-button
 * dialog wrapping a caller's view, and a progress dialog. None of them can be cancelled by the
 * user, so a button press is the only way out. Each button handler calls the listener and then
 * cancels the dialog. showCustomCodeDialog turns a web-service response code into a title and
 * message through WebServicesManager. It then hands off to UpdateManager or shows a one-button
 * dialog on the UI thread. The three builders return their dialog unshown, so callers must call
 * show(); getProgressDialog shows its dialog itself.
 */
package co.zalvevel.agruweather.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zalvevel.agruweather.R;
import co.zalvevel.agruweather.controllers.updates.UpdateManager;
import co.zalvevel.agruweather.webservices.WebServicesManager;

public class Dialogs {
	
	private static Dialogs instance = null;

	private Dialogs() {
		// Exists only to avoid instantiation.
	}
	
	/**
	 * Creates the shared instance on the first call; the class keeps no other state.
	 */
	public static Dialogs getInstance() {
		if (instance == null) {
			instance = new Dialogs();
		}
		return instance;
	}
	
	/**
	 * Returns the dialog without showing it. listener must be non-null, because the button calls
	 * it before closing the dialog.
	 */
	public Dialog getSingleButtonTextDialog(final String title, final String body,
			final String buttonName, Context context, final Dialogs.SingleButtonDialogListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background_shape));
		// Back presses and outside touches cannot close the dialog, so closing always goes through
		// the button and its listener.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.single_button_text_dialog);
		dialog.setTitle(title);
		
		TextView dialogBody = (TextView) dialog.findViewById(R.id.SBD_body);
		dialogBody.setText(body);
		
		TextView acceptButton = (TextView) dialog.findViewById(R.id.SBD_accept_button);
		acceptButton.setText(buttonName);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before cancel, so its code executes while the dialog is still
				// open.
				listener.onButtonPressed();
				dialog.cancel();
			}
		});
				
		return dialog;
	}
	
	public Dialog getTwoButtonsTextDialog(final String title, final String body,
			final String cancelButtonName, final String acceptButtonName, Context context, 
			final Dialogs.TwoButtonsDialogListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background_shape));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.two_buttons_text_dialog);
		dialog.setTitle(title);

		TextView dialogBody = (TextView) dialog.findViewById(R.id.TBTD_message);
		dialogBody.setText(body);
		
		// The cancel-labelled button fires onFirstButtonPressed and the accept-labelled button
		// fires onSecondButtonPressed.
		TextView cancelButton = (TextView) dialog.findViewById(R.id.TBTD_cancel_button);
		cancelButton.setText(cancelButtonName);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFirstButtonPressed();
				dialog.cancel();
			}
		});
		
		TextView acceptButton = (TextView) dialog.findViewById(R.id.TBTD_accept_button);
		acceptButton.setText(acceptButtonName);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSecondButtonPressed();
				dialog.cancel();
			}
		});
		return dialog;
	}
	
	public Dialog getTwoButtonsCustomViewDialog(final String title, final View customView, 
			final String cancelButtonName, final String acceptButtonName, Context context, 
			final Dialogs.TwoButtonsDialogListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_background_shape));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.two_buttons_custom_view_dialog);
		dialog.setTitle(title);
		
		RelativeLayout parentView = (RelativeLayout) dialog.findViewById(R.id.TBCVD_custom_view);
		// customView must not already have a parent, since Android's addView throws
		// IllegalStateException for a view attached elsewhere; one view instance cannot sit in two
		// dialogs at once.
		parentView.addView(customView);
		
		TextView cancelButton = (TextView) dialog.findViewById(R.id.TBCVD_cancel_button);
		cancelButton.setText(cancelButtonName);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFirstButtonPressed();
				dialog.cancel();
			}
		});
		
		TextView acceptButton = (TextView) dialog.findViewById(R.id.TBCVD_accept_button);
		acceptButton.setText(acceptButtonName);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSecondButtonPressed();
				dialog.cancel();
			}
		});
		return dialog;
	}
	
	/**
	 * Can be called from a background thread, because building and showing both happen inside
	 * runOnUiThread. The listener does nothing, so the button only closes the dialog.
	 */
	public void showAcceptDialogOnUiThread(final String title, final String body, final String buttonName,
			final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = Dialogs.getInstance().getSingleButtonTextDialog(title, body, buttonName,
						activity, new Dialogs.SingleButtonDialogListener() {
					@Override
					public void onButtonPressed() {
					}
				});
				dialog.show();
			}
		});
	}
	
	/**
	 * Title and message are looked up by response code first. Code 600 opens the update dialog
	 * with both button names; any other code shows a single button labelled acceptName.
	 */
	public void showCustomCodeDialog(int responseCodeValue, final String cancelName, 
			final String acceptName, final Activity activity) {
		// Title and message are looked up before the switch, so both branches receive the same
		// text for the code.
		String title = WebServicesManager.getInstance().getTitle(activity, responseCodeValue);
		String message = WebServicesManager.getInstance().getMessage(activity, responseCodeValue);
		switch (responseCodeValue) {
		case WebServicesManager.OUTDATED_VERSION:
			//Code to show update app dialog.
			UpdateManager.getInstance().showUpdateAppDialog(title, message, cancelName, acceptName, activity);
			break;
		default:
			// On this path cancelName is not used; only the accept label reaches the single
			// button.
			showAcceptDialogOnUiThread(title, message, acceptName, activity);
			break;
		}
	}
	
	public interface SingleButtonDialogListener {
		public void onButtonPressed();
	}
	
	public interface TwoButtonsDialogListener {
		public void onFirstButtonPressed();
		public void onSecondButtonPressed();
	}
	
	/**
	 * The dialog is already showing and cannot be cancelled by the user, so the caller must keep
	 * the returned object and dismiss it.
	 */
	public ProgressDialog getProgressDialog(String message, Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage(message);
		progress.setCancelable(false);
		progress.show();
		return progress;
	}
}
