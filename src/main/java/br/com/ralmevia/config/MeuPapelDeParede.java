package br.com.ralmevia.config;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Service that hands out wallpaper engines and keeps the shared drawing settings as
 * package-visible fields.
 */
public class MeuPapelDeParede extends WallpaperService {
	int hourX;
	int hourY;
	int hourFontSize;
	boolean showHour;
	String hourText;
	int dateX;
	int dateY;
	int dateFontSize;
	boolean showDate;
	String dateFormatIndex;
	int batteryX;
	int batteryY;
	int batteryFontSize;
	boolean showBattery;
	String batteryText;
	String dateFormatPattern;
	boolean use24HourClock;
	String dateSeparator;
	String blockAText;
	int gradientStyle;
	int blockAStyle;
	int blockBStyle;
	int fontSize;
	int textColor;
	int screenWidth;
	int screenHeight;
	int orientation;
	int selectedFont;
	float[][] blockColors;
	float[][] gradientColors;
	int[] palette;
	Bitmap backgroundBitmap;
	Bitmap foregroundBitmap;
	Bitmap blockBitmap;
	Bitmap gradientBitmap;
	String[] labels;
	int labelIndex;
	Typeface typeface;
	IntentFilter batteryFilter;
	String fontFamily;
	boolean isRegistered;
	String blockBText;
	boolean showBlockA;
	boolean showBlockB;
	boolean showGradient;
	boolean isScreenOn;
	boolean isVisible;
	boolean isPreviewMode;
	boolean isBlank;
	boolean touchEnabled;
	boolean debugMode;
	String chargingText;
	boolean isCharging;
	int batteryPercent;
	String colorName;
	int offsetX;
	int offsetY;
	boolean showImage;
	String text;
	/**
	 * Lowercase "hh" is the 12-hour clock, so 13:05 shows as 01:05 with no AM/PM marker.
	 */
	DateFormat hourFormat = new SimpleDateFormat("hh:mm");
	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	final Handler handler = new Handler();
	int touchX = 0;
	int touchY = 0;
	private int maxBitmapSize = 3840;
	int fontScale = 25;
	private Context baseContext = getBaseContext();

	@Override
	public Engine onCreateEngine() {
		// Each call builds a new engine that is handed this service.
		return new WallpaperEngine(this);
	}
}
