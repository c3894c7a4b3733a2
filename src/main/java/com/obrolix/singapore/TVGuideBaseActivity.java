/*
 * Keeps at most one loading dialog on screen for the activity, replacing or dismissing it on
 * request.
 */
package com.obrolix.singapore;

import android.app.Dialog;

/**
 * Base of the guide's screens: Facebook sharing from FbActivity and the loading dialog shown
 * while the guide syncs.
 */
public class TVGuideBaseActivity extends FbActivity {

	private Dialog loadingScreen;

	/**
	 * Shows a CustomLoadingDialog with the given text, in place of any one already showing.
	 */
	public void showLoadingScreen(String text) {
		hideLoadingScreen();
		loadingScreen = CustomLoadingDialog.show(this, text);
	}

	public void hideLoadingScreen() {
		if (loadingScreen != null && loadingScreen.isShowing()) {
			loadingScreen.dismiss();
		}
		// The field is cleared even when the dialog was already dismissed, so hide can be called
		// repeatedly and show always starts with no dialog.
		loadingScreen = null;
	}
}
