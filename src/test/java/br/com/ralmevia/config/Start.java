/*
 * Produces pictures rather than checks: nothing is asserted, so the run fails only if a step
 * throws, and it writes into target relative to the working directory, which must already exist.
 */
package br.com.ralmevia.config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import host.Battery;
import host.ShadowEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: Robolectric plays Android. It sends the battery broadcast, has the service create its
 * engine, hands the engine a surface and makes it visible so that its own refresh loop paints,
 * then opens the settings screen. Writes target/wallpaper.png and target/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		// Sent sticky before the engine exists, so a battery receiver registered later still gets
		// level 75 of 100, charging by USB.
		Battery.send(RuntimeEnvironment.getApplication(), 75, 100,
				BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		MeuPapelDeParede wallpaper = Robolectric.setupService(MeuPapelDeParede.class);
		WallpaperEngine engine = (WallpaperEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		// Runs the callbacks posted on the main looper for one simulated second, so the refresh
		// loop paints repeatedly and frame holds the last one.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		ShadowEngine surface = Shadow.extract(engine);
		save(surface.frame, "target/wallpaper.png");
		System.out.println("wallpaper: " + surface.frames + " frames painted, last one in target/wallpaper.png");

		MeuPapelDeParedeConfig settings = Robolectric.setupActivity(MeuPapelDeParedeConfig.class);
		View screen = settings.getWindow().getDecorView();
		// setupActivity has already laid the decor view out, so its width and height size the
		// bitmap; a zero size would make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		save(picture, "target/settings.png");
		System.out.println("settings: target/settings.png");
	}

	private static void save(Bitmap bitmap, String path) throws Exception
	{
		// Overwrites any earlier file at path; PNG is lossless, so quality 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
