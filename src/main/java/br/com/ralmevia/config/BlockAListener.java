/*
 * Turns a chosen block A list value into its label for the summary; values are 1-based, so "3"
 * shows blockAEntries[2], and every change is accepted.
 */
package br.com.ralmevia.config;

import android.preference.Preference;

class BlockAListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;

	BlockAListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		int entryIndex = Integer.parseInt(newValue.toString()) - 1;
		preference.setSummary(this.activity.blockAEntries[entryIndex]);
		return true;
	}
}
