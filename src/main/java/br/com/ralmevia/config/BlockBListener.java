/*
 * Turns a chosen block B list value into its label for the summary; values are 1-based, so "3"
 * shows blockBEntries[2], and every change is accepted.
 */
package br.com.ralmevia.config;

import android.preference.Preference;

class BlockBListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;

	BlockBListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int entryIndex = Integer.parseInt(newValue.toString()) - 1;
		preference.setSummary(this.activity.blockBEntries[entryIndex]);
		return true;
	}
}
