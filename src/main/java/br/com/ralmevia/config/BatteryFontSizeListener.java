/*
 * Accepts a typed battery font size only if it is non-empty and all digits, showing it as the
 * summary; otherwise a toast appears and the change is refused.
 */
package br.com.ralmevia.config;

import android.preference.Preference;
import android.widget.Toast;

import br.com.wallfree.R;

class BatteryFontSizeListener implements Preference.OnPreferenceChangeListener
{
	final MeuPapelDeParedeConfig activity;

	BatteryFontSizeListener(MeuPapelDeParedeConfig activity) {
		this.activity = activity;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		boolean ok = false;
		// The length test is needed because \\d* also matches no characters at all; "-3" or "1.5"
		// fail the match.
		if ((newValue != null) && 
				(newValue.toString().length() > 0) && 
				(newValue.toString().matches("\\d*")))
		{
			preference.setSummary(newValue.toString());
			ok = true;
		} else {
			// Returning false keeps the stored value unchanged.
			Toast.makeText(MeuPapelDeParedeConfig.appContext, R.string.entrada, Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}
}
