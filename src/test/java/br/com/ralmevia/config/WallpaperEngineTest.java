/*
 * Checks the wallpaper engine's drawing by letting it paint under Robolectric and reading pixels
 * of the last frame ShadowEngine kept. Each test writes settings into the meupapeldeparede_config
 * preferences or saves a photo, then show creates the engine once and idles the main looper so its
 * refresh loop repaints. Settings edited after that are expected on the next show without a new
 * engine. Frames are 320 x 470 in portrait, which the pixel positions assume; battery state comes
 * from host.Battery's sticky broadcast.
 */
package br.com.ralmevia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.MotionEvent;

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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class WallpaperEngineTest
{
	/**
	 * Exact colours the frames must hold: FILL where no layer draws, BAND behind each line of
	 * text, GREY for the default BlocoA tile, RED for BlocoA 2 and BLUE for BlocoB 9.
	 */
	static final int FILL = 0xFF604020, BAND = 0xFF5070A0, GREY = 0xFF808080, RED = 0xFFE02020, BLUE = 0xFF2040E0;

	final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The engine reads this file, so edits here reach it; commit applies them synchronously before
	 * the next show.
	 */
	final SharedPreferences settings = app.getSharedPreferences("meupapeldeparede_config", Context.MODE_PRIVATE);
	MeuPapelDeParede wallpaper;
	WallpaperEngine engine;
	ShadowEngine surface;

	/** Creates the engine as Android would, visible on a surface, on the first call; then lets it paint. */
	private Bitmap show(long millis)
	{
		// Created lazily so a test can write settings and photos first; onSurfaceCreated is not
		// called, so visibility alone must start the painting.
		if (engine == null) {
			wallpaper = Robolectric.setupService(MeuPapelDeParede.class);
			engine = (WallpaperEngine) wallpaper.onCreateEngine();
			engine.onCreate(engine.getSurfaceHolder());
			engine.onVisibilityChanged(true);
			surface = Shadow.extract(engine);
		}
		// Simulated time accumulates across calls, so successive shows continue one timeline and
		// each runs only the callbacks due in its span.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		return surface.frame;
	}

	private Bitmap show()
	{
		return show(100);
	}

	/**
	 * Checks that the frame shows one text band for each text, top to bottom, and that each band holds
	 * ink as wide as that text at this size, plus its 2 px shadow.
	 */
	private void assertBands(Bitmap frame, float size, String... texts)
	{
		Paint paint = new Paint();
		// Measures with the wallpaper's own typeface so widths match its drawing; size must equal
		// the font size the engine uses.
		paint.setTypeface(wallpaper.typeface);
		paint.setTextSize(size);
		int band = 0;
		// A band is a run of rows whose pixel in column 0 is BAND, so text must never reach column
		// 0.
		for (int y = 0; y < frame.getHeight(); y++) {
			if (frame.getPixel(0, y) != BAND)
				continue;
			// left starts past the right edge and right at -1, so a band with no ink gives a span
			// of 2 - width and fails.
			int left = frame.getWidth(), right = -1;
			for (; y < frame.getHeight() && frame.getPixel(0, y) == BAND; y++)
				for (int x = 0; x < frame.getWidth(); x++)
					if (frame.getPixel(x, y) != BAND) {
						left = Math.min(left, x);
						right = Math.max(right, x);
					}
			Rect bounds = new Rect();
			paint.getTextBounds(texts[band], 0, texts[band].length(), bounds);
			// Tolerance 3 px absorbs anti-aliasing: text bounds 100 wide plus 2 for the shadow
			// expect 102, so ink spans of 99 to 105 pass.
			assertEquals(texts[band], bounds.width() + 2, right - left + 1, 3);
			// A band beyond the expected texts indexes past the array and throws before the count
			// check.
			band++;
		}
		assertEquals(texts.length, band);
	}

	private static String pattern(java.text.DateFormat format)
	{
		// Assumes the engine's formats are SimpleDateFormat; any other DateFormat throws
		// ClassCastException.
		return ((SimpleDateFormat) format).toPattern();
	}

	private static void assertMostly(String what, int expected, int pixel)
	{
		// Each of red, green and blue must lie within 39 of the expected value, enough for
		// gradient steps and JPEG noise; alpha is ignored.
		assertTrue(what + ": " + Integer.toHexString(pixel),
				Math.abs(Color.red(pixel) - Color.red(expected)) < 40
				&& Math.abs(Color.green(pixel) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(pixel) - Color.blue(expected)) < 40);
	}

	private void savePhoto(int width, int height)
	{
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Canvas right = new Canvas(photo);
		// Left half stays red and right half turns blue, so a crop is checked by which colour
		// reaches each screen edge.
		right.clipRect(width / 2, 0, width, height);
		right.drawColor(Color.BLUE);
		// The same external file the settings screen stores a picked picture in.
		File folder = new File(Environment.getExternalStorageDirectory(), ".walldesign");
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, "fotoJpg.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void everyLayerOffFillsTheScreenWithTheFillTile()
	{
		// Defaults leave every layer off, so corners and centre alike show FILL.
		Bitmap frame = show();
		assertEquals(FILL, frame.getPixel(0, 0));
		assertEquals(FILL, frame.getPixel(160, 235));
		assertEquals(FILL, frame.getPixel(319, 469));
	}

	@Test
	public void clockDrawsTheTimeOnItsBand()
	{
		// Hora1224 2 selects 24-hour HH:mm; with no TamanhoFonteHora the band check expects size
		// 40.
		settings.edit().putBoolean("Hora", true).putBoolean("HoraVisibilidade", true).putString("Hora1224", "2").commit();
		assertBands(show(), 40, new SimpleDateFormat("HH:mm").format(new Date()));
	}

	@Test
	public void dateDrawsTodayOnItsBand()
	{
		// DataFormato 1 with DataSeparador 2 is expected to give dd-MM-yyyy.
		settings.edit().putBoolean("Data", true).putBoolean("DataVisibilidade", true)
				.putString("DataFormato", "1").putString("DataSeparador", "2").commit();
		assertBands(show(), 40, new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
	}

	@Test
	public void batteryDrawsItsLevelAndChargingLine()
	{
		// Level 75 of scale 100 gives the percentage line; charging over USB adds the status line
		// below it.
		Battery.send(app, 75, 100, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		settings.edit().putBoolean("Bateria", true).putBoolean("BateriaInfo", true).putBoolean("BateriaVisibilidade", true)
				.putString("TamanhoFonteBateria", "20").commit();
		assertBands(show(), 20, "75 %", "Carregando pela USB");

		// With BateriaInfo off only the percentage band must remain.
		settings.edit().putBoolean("BateriaInfo", false).commit();
		assertBands(show(), 20, "75 %");
	}

	@Test
	public void tileGridLaysBothTilesInTheChosenPatternCentred()
	{
		settings.edit().putBoolean("ExibirBlocos", true).putString("BlocoA", "2").putString("BlocoB", "9").commit();
		// 6 x 8 tiles of 64 px on 320 x 470: the grid starts at (-32, -21), so tiles meet at x 32 and y 43.
		settings.edit().putString("FormatoExibicao", "1").commit();
		Bitmap frame = show();
		// Format 1 alternates both ways like a checkerboard: A in the top-left cell, B to its
		// right and below it, A diagonally.
		assertEquals(RED, frame.getPixel(31, 10));
		assertEquals(BLUE, frame.getPixel(33, 10));
		assertEquals(BLUE, frame.getPixel(10, 44));
		assertEquals(RED, frame.getPixel(40, 44));

		settings.edit().putString("FormatoExibicao", "2").commit();
		frame = show();
		// Format 2 alternates by column only: each column repeats one tile down the screen.
		assertEquals(RED, frame.getPixel(10, 10));
		assertEquals(BLUE, frame.getPixel(40, 10));
		assertEquals(RED, frame.getPixel(10, 44));

		settings.edit().putString("FormatoExibicao", "3").commit();
		frame = show();
		// Format 3 alternates by row only: the top row is all A, the next all B.
		assertEquals(RED, frame.getPixel(10, 10));
		assertEquals(RED, frame.getPixel(40, 10));
		assertEquals(BLUE, frame.getPixel(10, 44));
	}

	@Test
	public void gradientShowsInItsColourAlongTheChosenAxis()
	{
		// Cor2Back red makes the peak easy to spot; the edges are expected to fade to black.
		settings.edit().putBoolean("ExibirBackground", true).putInt("Cor2Back", Color.RED).putString("FormatoGradiente", "1").commit();
		Bitmap frame = show();
		// Format 1 peaks at the horizontal middle, x 160 of 320, and is near black at x 0.
		assertMostly("horizontal peak", Color.RED, frame.getPixel(160, 20));
		assertMostly("horizontal edge", Color.BLACK, frame.getPixel(0, 20));

		settings.edit().putString("FormatoGradiente", "2").commit();
		frame = show();
		// Format 2 peaks at mid height, y 235 of 470, and is near black at the top.
		assertMostly("vertical peak", Color.RED, frame.getPixel(10, 235));
		assertMostly("vertical edge", Color.BLACK, frame.getPixel(10, 0));
	}

	@Test
	public void animatedGradientFollowsTheTouchAndTheRingGrows()
	{
		settings.edit().putBoolean("ExibirBackground", true).putInt("Cor2Back", Color.RED)
				.putString("FormatoGradiente", "1").putBoolean("AnimacaoBack", true).commit();
		show();
		// After a touch at x 80 the horizontal peak must sit there, and x 240 on the far side must
		// be less than half red.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 80, 300, 0));
		Bitmap frame = show();
		assertMostly("peak under the touch", Color.RED, frame.getPixel(80, 20));
		assertTrue(Color.red(frame.getPixel(240, 20)) < 128);

		settings.edit().putString("FormatoGradiente", "3").commit();
		List<Integer> radii = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			// Each 40 ms idle is expected to paint one frame, so ten samples cover about ten
			// growth steps and must catch the wrap.
			show(40);
			radii.add(wallpaper.ringRadius);
		}
		// Grows by 10 a frame and starts again at 10 past 75% of the longer side (352.5 px).
		assertTrue(radii.toString(), radii.contains(350) && radii.contains(360) && radii.contains(10) && radii.contains(20));
	}

	@Test
	public void photoFillsTheScreenCentreCropped()
	{
		// 200 x 100 scales to 940 x 470; the centre crop shows the red half left and the blue half right.
		savePhoto(200, 100);
		settings.edit().putBoolean("ExibirImagem", true).commit();
		Bitmap frame = show();
		// Screen x 10 falls at x 320 of the 940-wide scaled photo, left of its midpoint 470, so
		// red; x 310 falls at 620, so blue.
		assertMostly("left", Color.RED, frame.getPixel(10, 235));
		assertMostly("right", Color.BLUE, frame.getPixel(310, 235));
	}

	@Test
	public void refreshLoopPaintsEveryFortyMillisecondsWhileVisible()
	{
		show(1000);
		// One frame per 40 ms gives 25 in a second, plus the first one painted as soon as the
		// engine is shown: 26.
		assertEquals(26, surface.frames);
		// Hidden, the engine must stop posting frames, so another second adds none.
		engine.onVisibilityChanged(false);
		show(1000);
		assertEquals(26, surface.frames);
	}

	@Test
	public void refreshLoopStopsWhenTheSurfaceGoesAndOnDestroy()
	{
		show();
		// Losing the surface must stop the loop even though the engine is still visible.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		int frames = surface.frames;
		show(1000);
		assertEquals(frames, surface.frames);

		engine.onVisibilityChanged(true);
		engine.onDestroy();
		frames = surface.frames;
		show(1000);
		assertEquals(frames, surface.frames);

		// A destroyed engine no longer takes the battery broadcast or the settings.
		Battery.send(app, 10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		settings.edit().putBoolean("Hora", true).commit();
		show();
		// 0 is the level before any broadcast in this test, so it proves the receiver is gone;
		// showHour staying false proves the same for the settings listener.
		assertEquals(0, engine.batteryLevel);
		assertFalse(wallpaper.showHour);
	}

	@Test
	public void rotationRebuildsThePhotoCropAndTheTileGrid()
	{
		savePhoto(200, 100);
		settings.edit().putBoolean("ExibirImagem", true).commit();
		show();
		// Tile count per side is side / 64 + 1: portrait 320 gives 6 columns, landscape 470 gives
		// 8 columns and 320 gives 6 rows.
		assertEquals(6, wallpaper.tileColumns);
		// Changes the configuration and display size; the next show must rebuild the crop and the
		// grid from the new size.
		RuntimeEnvironment.setQualifiers("+land");
		show();
		assertEquals(8, wallpaper.tileColumns);
		assertEquals(6, wallpaper.tileRows);
		// The photo is rescaled to exactly the landscape screen, 470 x 320.
		assertEquals(470, wallpaper.photoBitmap.getWidth());
		assertEquals(320, wallpaper.photoBitmap.getHeight());
	}

	@Test
	public void settingsChangesApplyToTheFollowingFrames()
	{
		// Each settings edit must show on the next frame without recreating the engine.
		assertEquals(FILL, show().getPixel(10, 10));
		settings.edit().putBoolean("ExibirBlocos", true).commit();
		assertEquals(GREY, show().getPixel(10, 10));
		settings.edit().putString("BlocoA", "2").commit();
		assertEquals(RED, show().getPixel(10, 10));
	}

	@Test
	public void hourAndDatePatternsFollowTheirSettings()
	{
		show();
		// Without any settings the hour is 24-hour HH:mm and the date the long weekday form.
		assertEquals("HH:mm", pattern(wallpaper.hourFormat));
		assertEquals("EEE, dd 'de' MMMM", pattern(wallpaper.dateFormat));

		// These patterns are checked straight after commit with no show, so the engine must
		// rebuild its formats inside the preference change callback.
		settings.edit().putString("Hora1224", "1").putBoolean("HoraAMPM", true).commit();
		// 12-hour with HoraAMPM on adds the marker: hh:mm a.
		assertEquals("hh:mm a", pattern(wallpaper.hourFormat));
		settings.edit().putString("Hora1224", "2").putBoolean("HoraAMPM", false).commit();
		assertEquals("HH:mm", pattern(wallpaper.hourFormat));

		settings.edit().putString("DataFormato", "2").commit();
		assertEquals("MM/dd/yyyy", pattern(wallpaper.dateFormat));
		// DataSeparador 3 swaps the slash for a dot and keeps the DataFormato 2 order.
		settings.edit().putString("DataSeparador", "3").commit();
		assertEquals("MM.dd.yyyy", pattern(wallpaper.dateFormat));
	}

	@Test
	public void batteryReceiverWorksOutPercentAndChargingStatus()
	{
		show();
		// Level 3 of scale 4 gives 3 * 100 / 4 = 75 percent.
		Battery.send(app, 3, 4, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		show();
		assertEquals(75, engine.batteryPercent);
		assertEquals("Carregando pela USB", engine.statusText);

		Battery.send(app, 50, 0, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		show();
		// Scale 0 must give -1 rather than divide by zero; status full on AC still reads as
		// charging by charger.
		assertEquals(-1, engine.batteryPercent);
		assertEquals("Carregando pelo carregador", engine.statusText);

		Battery.send(app, 50, 100, BatteryManager.BATTERY_STATUS_CHARGING, 0);
		show();
		// Charging status with nothing plugged reads as discharging, and so does a USB plug with
		// discharging status: a charging text needs both.
		assertEquals("Descarregando", engine.statusText);

		Battery.send(app, 50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_USB);
		show();
		assertEquals("Descarregando", engine.statusText);
	}
}
