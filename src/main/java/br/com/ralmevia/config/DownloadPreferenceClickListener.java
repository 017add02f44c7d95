/*
 * Answers a click by starting, from the settings activity, a view intent for the market details
 * page of that activity's own package name; returning true reports the click as handled.
 */
package br.com.ralmevia.config;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens this app's page in the app store.
 */
class DownloadPreferenceClickListener implements Preference.OnPreferenceClickListener
{
	final MeuPapelDeParedeConfig activity;

	DownloadPreferenceClickListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceClick(Preference preference)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + this.activity.getPackageName()));
		this.activity.startActivity(intent);
		return true;
	}
}
