/*
 * Sticky broadcast lacks Android's health, voltage, temperature extras.
 */
package host;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the system's battery: its sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class Battery
{
	public static void send(Context context, int level, int scale, int status, int plugged)
	{
		Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", level)
				.putExtra("scale", scale)
				.putExtra("status", status)
				.putExtra("plugged", plugged)
				.putExtra("technology", "Li-ion");
		context.sendStickyBroadcast(intent);
	}
}
