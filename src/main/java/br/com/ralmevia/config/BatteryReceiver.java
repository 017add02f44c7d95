/*
 * Copies each battery broadcast's extras into a WallpaperEngine's fields and derives a percentage,
 * charging and plug flags and a localized status text from them, using the engine's wallpaper for
 * string resources. Each field is overwritten on every broadcast.
 */
package br.com.ralmevia.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import br.com.wallfree.R;

class BatteryReceiver extends BroadcastReceiver
{
	final WallpaperEngine engine;

	BatteryReceiver(WallpaperEngine engine) {
		this.engine = engine;
	}

	public void onReceive(Context context, Intent intent) {
		this.engine.batteryLevel = intent.getIntExtra("level", -1);
		this.engine.batteryScale = intent.getIntExtra("scale", -1);
		// Reset first so a missing level, or a scale of 0 or less, leaves -1 instead of a stale
		// value or a division by zero.
		this.engine.batteryPercent = -1;
		if ((this.engine.batteryLevel >= 0) && 
				(this.engine.batteryScale > 0)) {
			// Integer division truncates: level 57 on scale 200 gives 5700 / 200 = 28.
			this.engine.batteryPercent = (this.engine.batteryLevel * 100 / this.engine.batteryScale);
		}
		this.engine.batteryVoltage = intent.getIntExtra("voltage", -1);

		this.engine.batteryStatus = intent.getIntExtra("status", -1);
		this.engine.pluggedType = intent.getIntExtra("plugged", -1);
		this.engine.batteryTemperature = intent.getIntExtra("temperature", 0);
		this.engine.batteryTechnology = intent.getExtras().getString("technology");
		this.engine.isCharging = ((this.engine.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) || (this.engine.batteryStatus == BatteryManager.BATTERY_STATUS_FULL));
		this.engine.isUsbPlugged = (this.engine.pluggedType == BatteryManager.BATTERY_PLUGGED_USB);
		this.engine.isAcPlugged = (this.engine.pluggedType == BatteryManager.BATTERY_PLUGGED_AC);
		this.engine.statusText = this.engine.wallpaper.getString(R.string.Carregando);
		// Charging on a plug type other than USB or AC falls through to the discharging text.
		if ((this.engine.isCharging) && (this.engine.isUsbPlugged))
			this.engine.statusText = (this.engine.statusText + " " + this.engine.wallpaper.getString(R.string.USB));
		else if ((this.engine.isCharging) && (this.engine.isAcPlugged))
			this.engine.statusText = (this.engine.statusText + " " + this.engine.wallpaper.getString(R.string.Carregador));
		else {
			this.engine.statusText = this.engine.wallpaper.getString(R.string.Descarregando);
		}
	}
}
