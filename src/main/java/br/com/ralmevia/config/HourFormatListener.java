/*
 * Shows the label of the chosen 12/24-hour option as the summary, using the labels array passed
 * in; the 1-based value "2" picks labels[1]. Every change is accepted.
 */
package br.com.ralmevia.config;

import android.preference.Preference;

class HourFormatListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;
	private final String[] labels;

	HourFormatListener(MeuPapelDeParedeConfig activity, String[] labels) {
		this.activity = activity;
		this.labels = labels;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int entryIndex = Integer.parseInt(newValue.toString()) - 1;
		preference.setSummary(this.labels[entryIndex]);
		return true;
	}
}
