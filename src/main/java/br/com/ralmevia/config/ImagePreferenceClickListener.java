/*
 * Answers a click by starting the pick action over external images for a result with request code
 * 2, so the settings activity gets the chosen picture's Uri back; returning true reports the click
 * as handled.
 */
package br.com.ralmevia.config;

import android.content.Intent;
import android.preference.Preference;
import android.provider.MediaStore;

/**
 * Opens the gallery so a picture can be picked. onActivityResult handles the answer to request
 * code 2.
 */
class ImagePreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final MeuPapelDeParedeConfig activity;

	ImagePreferenceClickListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.activity.startActivityForResult(intent, 2);
		return true;
	}
}
