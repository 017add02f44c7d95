/*
 * Shows the chosen display format's label from the activity's formatEntries as the summary; list
 * values are 1-based, so "1" picks index 0, and every change is accepted.
 */
package br.com.ralmevia.config;

import android.preference.Preference;

class ExhibitionFormatListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;

	ExhibitionFormatListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int entryIndex = Integer.parseInt(newValue.toString()) - 1;
		preference.setSummary(this.activity.formatEntries[entryIndex]);
		return true;
	}
}
