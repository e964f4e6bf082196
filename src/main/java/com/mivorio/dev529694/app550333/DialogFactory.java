package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of every screen: About, the app's name and version. ActionBarHelper's About item shows it.
 */
public final class DialogFactory {
	private DialogFactory() {
	}

	public static Dialog createDialog(Activity activity) {
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(activity.getString(R.string.about_message, version))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/** The About text does not change, so there is nothing to refresh. */
	public static void prepareDialog(Dialog dialog) {
	}
}
