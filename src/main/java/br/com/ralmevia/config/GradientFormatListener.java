/*
 * Shows the chosen gradient format's label from the activity's gradientEntries as the summary;
 * list values are 1-based, so "1" picks index 0, and every change is accepted.
 */
package br.com.ralmevia.config;

import android.preference.Preference;

class GradientFormatListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;

	GradientFormatListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int entryIndex = Integer.parseInt(newValue.toString()) - 1;
		preference.setSummary(this.activity.gradientEntries[entryIndex]);
		return true;
	}
}
