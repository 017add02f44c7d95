/*
 * Wallpaper service whose package-private fields hold display settings, layout arrays, bitmaps,
 * battery text and touch state for the engine to read and update. onCreateEngine passes this
 * service to each new WallpaperEngine, so every engine it creates works against the same set of
 * fields.
 */
package br.com.ralmevia.config;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class MeuPapelDeParede extends WallpaperService {
	int tileWidth;
	int tileHeight;
	int dateColor2;
	boolean showHour;
	String dateSeparatorIndex;
	int tileColumns;
	int tileRows;
	int dateColor1;
	boolean showDateBand;
	String dateFormatIndex;
	int gridOffsetX;
	int gridOffsetY;
	int dateShadowColor;
	boolean showBatteryBand;
	String batteryText;
	String hourFontSize;
	boolean showHourBand;
	String dateFontSize;
	String batteryFontSize;
	int batteryColor2;
	int hourColor1;
	int batteryColor1;
	int gradientColor1;
	int gradientColor2;
	int ringRadius;
	int ringGrowth;
	int orientation;
	int selectedFont;
	float[][] tileTops;
	float[][] tileLefts;
	int[] tileDrawableIds;
	Bitmap blockABitmap;
	Bitmap blockBBitmap;
	Bitmap bandBitmap;
	Bitmap photoBitmap;
	String[] fontAssets;
	int labelIndex;
	Typeface typeface;
	IntentFilter batteryFilter;
	String blockAValue;
	boolean showGradient;
	String hour1224;
	boolean showBattery;
	boolean showBlocks;
	boolean showAmPm;
	boolean showPhoto;
	boolean touched;
	boolean wholeBlockA;
	boolean showBatteryInfo;
	boolean wholeBlockB;
	boolean showDate;
	String gradientFormat;
	boolean animateGradient;
	int batteryShadowColor;
	String blockBValue;
	int hourColor2;
	int hourShadowColor;
	boolean showImage;
	String blockFormat;
	/**
	 * hh is the 12-hour clock with no AM/PM marker, so 15:05 formats as 03:05.
	 */
	DateFormat hourFormat = new SimpleDateFormat("hh:mm");
	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service.
	 */
	final Handler handler = new Handler();
	int touchX = 0;
	int touchY = 0;
	private int maxBitmapSize = 3840;
	int frameRate = 25;
	private Context baseContext = getBaseContext();

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}
