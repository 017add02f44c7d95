/*
 * Renders the wallpaper from user settings kept in the meupapeldeparede_config preferences file.
 * The constructor decodes the default tile and band bitmaps and measures the display. It then
 * builds the photo and tile grid, registers a battery-change receiver and a preference listener,
 * and loads every setting once. drawFrame locks the surface and calls drawWallpaper, and while the
 * engine is visible it posts refreshTask on the wallpaper's handler after a delay set by
 * frameRate; the visibility, surface and destroy callbacks cancel that post. Most state lives in
 * fields of the enclosing MeuPapelDeParede instance, which preference changes rewrite and each
 * frame reads.
 */
package br.com.ralmevia.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import br.com.wallfree.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.Tiles;

/**
 * Live wallpaper engine. Each frame paints up to six optional layers in this order: a photo, a
 * gradient, a tile grid, the hour, the date and the battery text. Every setting is re-read
 * whenever the preferences file changes.
 */
class WallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Enclosing service instance. Nearly all settings, bitmaps, formats and grid arrays are kept
	 * on it rather than on the engine, so preference changes and frames share the same values.
	 */
	final MeuPapelDeParede wallpaper;
	int batteryScale;
	/**
	 * Drawn as the battery text with " %" appended, so 57 becomes "57 %".
	 */
	int batteryLevel;
	/**
	 * Second battery line, drawn only when both BateriaInfo and Bateria are on. It starts empty.
	 */
	String statusText;
	boolean isCharging;
	boolean isUsbPlugged;
	boolean isAcPlugged;
	int batteryPercent;
	int batteryVoltage;
	int batteryStatus;
	int pluggedType;
	String batteryTechnology;
	int batteryTemperature;
	/**
	 * Posted on the wallpaper's handler only by drawFrame, which removes any pending copy first,
	 * so at most one refresh is queued at a time.
	 */
	private final Runnable refreshTask;
	private BroadcastReceiver batteryReceiver;
	private final Paint paint;
	/**
	 * Measured in the constructor and again by drawFrame when the rotation changes. The photo
	 * crop, tile grid, gradients and text centring all depend on it.
	 */
	private int displayWidth;
	private int displayHeight;
	/**
	 * Written by the visibility and surface callbacks. drawFrame posts the next refresh only while
	 * it is true.
	 */
	private boolean visible;
	/**
	 * Last display rotation the sizes were built for. It starts at 0, so if the first frame is
	 * drawn at any other rotation, the sizes are rebuilt.
	 */
	int rotation;
	
	
	/**
	 * Order matters here. The refresh task and receiver exist before they are registered, the
	 * block A bitmap is decoded before computeTiles, and everything else is set before the final
	 * settings load, which itself calls computeTiles, loadImage and the bitmap loaders.
	 */
	public WallpaperEngine(MeuPapelDeParede wallpaper)
	{	
		// An inner class of WallpaperService.Engine needs its outer service instance, which this
		// qualified super call supplies.
		wallpaper.super();
		refreshTask = new RefreshTask(this);
		batteryReceiver = new BatteryReceiver(this);
		paint = new Paint();
		this.wallpaper = wallpaper;
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		
		// Thirteen tile choices. BlocoA and BlocoB store 1-based positions into this array, so a
		// stored "5" selects index 4, Tiles.I14.
		this.wallpaper.tileDrawableIds = new int[]{
				Tiles.I00.getDrawableId(),
				Tiles.I11.getDrawableId(),
				Tiles.I12.getDrawableId(),
				Tiles.I13.getDrawableId(),
				Tiles.I14.getDrawableId(),
				Tiles.I21.getDrawableId(),
				Tiles.I22.getDrawableId(),
				Tiles.I23.getDrawableId(),
				Tiles.I24.getDrawableId(),
				Tiles.I31.getDrawableId(),
				Tiles.I32.getDrawableId(),
				Tiles.I33.getDrawableId(),
				Tiles.I34.getDrawableId(),
		};
		// Both blocks start with the first tile, so the grid can be drawn before any BlocoA or
		// BlocoB value has been applied.
		this.wallpaper.blockABitmap = BitmapFactory.decodeResource(this.wallpaper.getResources(),this.wallpaper.tileDrawableIds[0]);
		wallpaper.blockBBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),wallpaper.tileDrawableIds[0]);
		wallpaper.bandBitmap = BitmapFactory.decodeResource(wallpaper.getResources(),R.drawable.ic_fundo);
		// The tile step is taken from the first block A bitmap. computeTiles spaces tiles by
		// tileWidth and tileHeight, not by whatever bitmap is loaded later.
		wallpaper.tileWidth = this.wallpaper.blockABitmap.getWidth();
		wallpaper.tileHeight = this.wallpaper.blockABitmap.getHeight();
		// Starting at "0" means that an absent key leaves the first tile in place. A reload
		// happens only when the stored string differs from this value.
		wallpaper.blockAValue = "0";
		wallpaper.blockBValue = "0";
		// Radius used by the radial gradients until style "3" starts changing it each frame.
		wallpaper.ringRadius = 300;
		wallpaper.touched = false;
		WindowManager windowManager = (WindowManager) wallpaper.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		displayWidth = display.getWidth();
		displayHeight = display.getHeight();
		statusText = "";
		wallpaper.selectedFont = 0;
		// Indexed by the Fonte setting through setFontIndex. Position 4 is the same file that the
		// next line loads.
		wallpaper.fontAssets = new String[] {"Alako-Bold.ttf","Labtop Down Under.ttf","Paramount Regular.ttf","Quantas Broad Light Regular.ttf","Revel Light.ttf"};
		wallpaper.typeface = Typeface.createFromAsset(wallpaper.getAssets(), "Revel Light.ttf");
		wallpaper.hourFormat = new SimpleDateFormat(wallpaper.getString(R.string.Hora));
		// Each "-" in the resource pattern becomes a single quote, which SimpleDateFormat reads as
		// the start or end of literal text.
		wallpaper.dateFormat = new SimpleDateFormat(wallpaper.getString(R.string.Data).replace("-", "'"));
		// Both calls read displayWidth and displayHeight, so they must run after those are
		// measured. computeTiles also needs blockABitmap to be decoded.
		loadImage();
		computeTiles();
		wallpaper.batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
		// Registered on the application context, so onDestroy unregisters it from that same
		// context.
		wallpaper.getApplicationContext().registerReceiver(batteryReceiver, wallpaper.batteryFilter);
		// The same file name is used in onDestroy, so the listener removal matches this
		// registration.
		SharedPreferences sharedpreferences = wallpaper.getSharedPreferences("meupapeldeparede_config", Context.MODE_PRIVATE);
        sharedpreferences.registerOnSharedPreferenceChangeListener(this);
        // Called by hand once with a null key, because the listener fires only on later changes.
        // The method ignores the key anyway.
        onSharedPreferenceChanged(sharedpreferences, null);
	}

	/**
	 * Paints one frame back to front. Each layer checks its own flag. The text layers chain
	 * vertically through the local y, so the date sits below the hour only when the hour is shown,
	 * and so on down.
	 */
	private void drawWallpaper(Canvas canvas)
	{	
		canvas.save();
		// Black base under every layer. With the photo off or missing, the gradient and tiles sit
		// on this.
		canvas.drawColor(Color.BLACK);

		if(wallpaper.showPhoto && wallpaper.photoBitmap != null)
		{

				// Drawn unscaled at the origin, because loadImage has already cropped it to
				// exactly displayWidth by displayHeight.
				canvas.drawBitmap(wallpaper.photoBitmap, 0, 0, null);

		}
   
        if(wallpaper.showGradient)
		{		
			// Style "3" animates the ring radius. Each frame it grows by 10 plus ringGrowth, and
			// it wraps back to 10 once it reaches 75% of the longer display side. For example, on
			// a 1080x1920 display the limit is 1440.
			if(wallpaper.gradientFormat.equals("3"))
			{
				float f = (displayWidth>displayHeight?displayWidth:displayHeight)*0.75f;
				
				if (wallpaper.ringRadius>=f)
				{
					wallpaper.ringRadius = 10;
				}
				else
				{
					wallpaper.ringRadius = wallpaper.ringRadius + 10;
				}
				wallpaper.ringRadius = wallpaper.ringRadius + wallpaper.ringGrowth;
				
			}
			
			// The outer gradient stops are always fully transparent, whatever Cor1Back stored in
			// gradientColor1.
			wallpaper.gradientColor1 = Color.TRANSPARENT;
			
			if(wallpaper.animateGradient)
			{				
				if(wallpaper.gradientFormat.equals("2"))
				{				
					// Vertical band whose bright stop follows the touch. A touchY of 480 on a
					// 1920-high display puts gradientColor2 at 0.25 of the height.
					LinearGradient linearGradient = new LinearGradient((displayWidth/2),0,(displayWidth/2),displayHeight,new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.0f,(float)wallpaper.touchY/displayHeight,1.0f},TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(linearGradient);
					canvas.drawPaint(paint);
				}
				else if (wallpaper.gradientFormat.equals("1"))
				{
					// Horizontal version keyed to touchX. A touchX of 540 on a 1080-wide display
					// puts the stop at 0.5.
					LinearGradient linearGradient = new LinearGradient(0,(displayHeight/2),displayWidth,(displayHeight/2),new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.0f,(float)wallpaper.touchX/displayWidth,1.0f},TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(linearGradient);
					canvas.drawPaint(paint);
				}
				else
				{
					// Any other style, "3" included, draws a radial gradient centred on the last
					// touch. The stops start at 0.5, so the inner half of the radius takes the
					// first, transparent colour, and gradientColor2 peaks at 60% of the radius,
					// which is 180 px when the radius is 300.
					RadialGradient radialGradient = new RadialGradient(wallpaper.touchX,wallpaper.touchY,wallpaper.ringRadius,new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.5f,0.6f,1.0f},TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(radialGradient);
					canvas.drawPaint(paint);
				}
			}
			else
			{
				if(wallpaper.gradientFormat.equals("2"))
				{		
					// Without animation the same shapes are fixed, with colour 2 at the middle of
					// the screen for styles "1" and "2".
					LinearGradient linearGradient = new LinearGradient((displayWidth/2),0,(displayWidth/2),displayHeight,new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP);				
					Paint paint = new Paint();
					paint.setShader(linearGradient);
					canvas.drawPaint(paint);			
				}
				else if (wallpaper.gradientFormat.equals("1"))
				{		
					LinearGradient linearGradient = new LinearGradient(0,(displayHeight/2),displayWidth,(displayHeight/2),new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(linearGradient);
					canvas.drawPaint(paint);
				}
				else
				{
					// Centred on the screen. ringRadius still changes each frame when the style is
					// "3", so that style keeps growing without touch tracking. Colour 2 peaks at
					// 90% of the radius.
					RadialGradient radialGradient = new RadialGradient((displayWidth/2),(displayHeight/2),wallpaper.ringRadius,new int[]{wallpaper.gradientColor1,wallpaper.gradientColor2,wallpaper.gradientColor1},new float[]{0.5f,0.9f,1.0f},TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(radialGradient);
					canvas.drawPaint(paint);
				}
			}
		}
        
        
        // Grid patterns: "1" is a checkerboard, with the block A tile wherever the column and
        // row parity match; "2" alternates columns; anything else alternates rows.
        if(wallpaper.showBlocks)
		{
	        // Columns are outer and rows inner. tileLefts and tileTops are indexed [column][row],
	        // as computeTiles filled them.
	        for(int x = 0 ; x < wallpaper.tileColumns ; x++)
			{
				for(int y = 0 ; y < wallpaper.tileRows ; y++)
				{
					if(wallpaper.blockFormat.equals("1"))
					{
						if(((y % 2 == 0) && (x % 2 == 0)) || ((y % 2 != 0) && (x % 2 != 0)))
						{
							if(wallpaper.wholeBlockA)
							{
								canvas.drawBitmap(wallpaper.blockABitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								// Trimmed variant. The source Rect (2, 2, tileWidth-4,
								// tileHeight-4) cuts 2 px from the top and left and 4 px from the
								// bottom and right, then stretches the rest to a full tile. For a
								// 100x100 tile, 94x94 source pixels fill 100x100. The other
								// trimmed branches work the same way.
								canvas.drawBitmap(wallpaper.blockABitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
						else
						{
							if(wallpaper.wholeBlockB)
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
					}
					else if(wallpaper.blockFormat.equals("2")){
						if(x % 2 == 0)
						{
							if(wallpaper.wholeBlockA)
							{
								canvas.drawBitmap(wallpaper.blockABitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								canvas.drawBitmap(wallpaper.blockABitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
						else
						{
							if(wallpaper.wholeBlockB)
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
					}
					else
					{
						if(y % 2 == 0)
						{
							if(wallpaper.wholeBlockA)
							{
								canvas.drawBitmap(wallpaper.blockABitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								canvas.drawBitmap(wallpaper.blockABitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
						else
						{
							if(wallpaper.wholeBlockB)
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], null);
							}
							else
							{
								canvas.drawBitmap(wallpaper.blockBBitmap, new Rect(2, 2, wallpaper.tileWidth - 4, wallpaper.tileHeight - 4), new RectF(wallpaper.tileLefts[x][y], wallpaper.tileTops[x][y], wallpaper.tileLefts[x][y] + wallpaper.tileWidth, wallpaper.tileTops[x][y] + wallpaper.tileHeight), null);
							}
						}
					}				
				}
			}
		}
        
        
        // The text anchor starts a quarter of the way down, 480 on a 1920-high display. Each text
        // layer that runs moves it down for the next one.
        int y = displayHeight / 4 ;
       
        if(wallpaper.showHour)
		{
        	String text = wallpaper.hourFormat.format(new Date());
            
            Paint mPaint=new Paint();
            
            // The font size is stored as a string. A value that Float.parseFloat cannot read
            // throws NumberFormatException, which ends the frame.
            mPaint.setTextSize(Float.parseFloat(wallpaper.hourFontSize));
            mPaint.setTypeface(wallpaper.typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            Rect rect = new Rect();
            // The height comes from the bounds of the first character only, and every layout
            // figure for this layer is based on that glyph.
            mPaint.getTextBounds(text,0, 1, rect);
            
            // The text is vertically centred on y. With y at 480 and a 40 px character, top is 460
            // and the baseline is 500.
            int top = y - rect.height()/2;
                            
            if(wallpaper.showHourBand)
    		{		
            	mPaint.setColor(Color.BLACK);            	
            	// The 40x40 centre of bandBitmap is stretched into a full-width band with 10 px
            	// of padding above and below the text.
            	canvas.drawBitmap(wallpaper.bandBitmap, new Rect(10, 10, 50, 50), new Rect(0, top-10, displayWidth, top + rect.height()+10), null);

			}
            
            {
            	int offsetX = 2;
                int offsetY = 2;
                mPaint.setColor(wallpaper.hourShadowColor);
                // Shadow copy, offset 2 px right and down. It is drawn before the main text so
                // that it sits underneath.
                canvas.drawText(text,displayWidth/2+offsetX,top+rect.height() + offsetY,mPaint);
			}   

            mPaint.setColor(Color.BLACK);
            // With a shader set, the paint colour supplies only alpha, so the black set just above
            // keeps the text opaque. The gradient runs top to bottom over the glyph height. Its x
            // of 240 has no effect because both ends share it.
            mPaint.setShader(new LinearGradient(240,top,240,(top+rect.height()),new int[]{wallpaper.hourColor1,wallpaper.hourColor2,wallpaper.hourColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP));
            canvas.drawText(text,displayWidth/2, top+rect.height(), mPaint);
            
            // The next layer centres on this hour baseline, which is 500 in the example.
            y = top+rect.height();
		}

        if(wallpaper.showDate)
		{

        	String text = wallpaper.dateFormat.format(new Date());
                     
            Paint mPaint=new Paint();
           
            mPaint.setTextSize(Float.parseFloat(wallpaper.dateFontSize));
            mPaint.setTypeface(wallpaper.typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            Rect rect = new Rect();
            mPaint.getTextBounds(text,0, 1, rect);
            
            // The date top is centred on y, but the text is drawn two heights lower, with its
            // baseline at top plus three heights. With y at 500 and a 30 px character, top is 485,
            // the baseline is 575, and the next y is 605, one height below the baseline.
            int top = y - rect.height()/2;
                          
            if(wallpaper.showDateBand)
    		{		
            	mPaint.setColor(Color.BLACK);    
            	
            	// The band covers the text's own height, from top+2h to top+3h, with 10 px of
            	// padding on each side.
            	canvas.drawBitmap(wallpaper.bandBitmap, new Rect(10, 10, 50, 50), new Rect(0, top+rect.height()*2-10, displayWidth, top + rect.height()*2 + rect.height() + 10), null);

			}
            
            {
            	int offsetX = 2;
                int offsetY = 2;
                mPaint.setColor(wallpaper.dateShadowColor);
                canvas.drawText(text,displayWidth/2+offsetX,top+rect.height()+rect.height()*2 + offsetY,mPaint);
			}   

            mPaint.setColor(Color.BLACK);
            mPaint.setShader(new LinearGradient(displayWidth/2,top+rect.height()*2,displayWidth/2,top+rect.height()*2+rect.height(),new int[]{wallpaper.dateColor1,wallpaper.dateColor2,wallpaper.dateColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP));
            canvas.drawText(text,displayWidth/2, top+rect.height() + rect.height()*2, mPaint);
            
            y = top+rect.height()*2 + rect.height()*2;
		}
        
        
        if(wallpaper.showBattery)
		{
        	// Rebuilt from batteryLevel on each frame, so the text shows whatever value was last
        	// stored there.
        	String text = batteryLevel + " %";
            
            Paint mPaint=new Paint();
            
            mPaint.setTextSize(Float.parseFloat(wallpaper.batteryFontSize));
            mPaint.setTypeface(wallpaper.typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            Rect rect = new Rect();
            mPaint.getTextBounds(text,0, 1, rect);
            
            // Same layout as the date. With y at 605 and a 30 px character, top is 590 and the
            // baseline is 680.
            int top = y - rect.height()/2;
                            
            if(wallpaper.showBatteryBand)
    		{		
            	mPaint.setColor(Color.BLACK);            	
            	canvas.drawBitmap(wallpaper.bandBitmap, new Rect(10, 10, 50, 50), new Rect(0, top+rect.height()*2-10, displayWidth, top + rect.height()*2 + rect.height() + 10), null);

			}
            
            {
            	int offsetX = 2;
                int offsetY = 2;
                mPaint.setColor(wallpaper.batteryShadowColor);
                canvas.drawText(text,displayWidth/2+offsetX,top+rect.height()+rect.height()*2 + offsetY,mPaint);
			}   

            mPaint.setColor(Color.BLACK);
            mPaint.setShader(new LinearGradient(displayWidth/2,top+rect.height()*2,displayWidth/2,top+rect.height()+rect.height()*2,new int[]{wallpaper.batteryColor1,wallpaper.batteryColor2,wallpaper.batteryColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP));
            canvas.drawText(text,displayWidth/2, top+rect.height() + rect.height()*2, mPaint);
            
            // Unlike the date, the next anchor is this baseline itself, so the status line lands
            // two and a half heights lower.
            y = top+rect.height() + rect.height()*2;
		}
        
        // The charging status line reuses the battery font size and colours. If statusText is
        // null, String.valueOf prints "null".
        if(wallpaper.showBatteryInfo&&wallpaper.showBattery)
		{
        	String text = String.valueOf(statusText);
            
            Paint mPaint=new Paint();
            
            mPaint.setTextSize(Float.parseFloat(wallpaper.batteryFontSize));
            mPaint.setTypeface(wallpaper.typeface);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            Rect rect = new Rect();
            mPaint.getTextBounds(text,0, 1, rect);
            
            // With the battery baseline at 680 and a 30 px character, top is 665 and this line's
            // baseline is 755.
            int top = y - rect.height()/2;
                          
            if(wallpaper.showBatteryBand)
    		{		
            	mPaint.setColor(Color.BLACK);            	
            	canvas.drawBitmap(wallpaper.bandBitmap, new Rect(10, 10, 50, 50), new Rect(0, top+rect.height()*2-10, displayWidth, top + rect.height()*2 + rect.height() + 10), null);

			}
            
            {
            	int offsetX = 2;
                int offsetY = 2;
                mPaint.setColor(wallpaper.batteryShadowColor);
                canvas.drawText(text,displayWidth/2+offsetX,top+rect.height()+rect.height()*2 + offsetY,mPaint);
			}   

            mPaint.setColor(Color.BLACK);
            mPaint.setShader(new LinearGradient(displayWidth/2,top+rect.height()*2,displayWidth/2,top+rect.height()+rect.height()*2,new int[]{wallpaper.batteryColor1,wallpaper.batteryColor2,wallpaper.batteryColor1},new float[]{0.0f,0.5f,1.0f},TileMode.CLAMP));
            canvas.drawText(text,displayWidth/2, top+rect.height() + rect.height()*2, mPaint);
            
		}
        
        // With every layer off, the screen is filled with ic_51 tiles. The grid is rebuilt and the
        // bitmap decoded on each such frame. This replaces blockBBitmap, which keeps that
        // image until BlocoB changes.
        if(!wallpaper.showPhoto&&!wallpaper.showGradient&&!wallpaper.showBlocks&&!wallpaper.showHour&&!wallpaper.showDate&&!wallpaper.showBattery)
    	{
        	computeTiles();
        	wallpaper.blockBBitmap = BitmapFactory.decodeResource(wallpaper.getResources(), R.drawable.ic_51);
        	for(int i = 0 ; i < wallpaper.tileColumns ; i++)
    		{
    	        for(int j = 0 ; j < wallpaper.tileRows ; j++)
    			{	
    		        canvas.drawBitmap(wallpaper.blockBBitmap, wallpaper.tileLefts[i][j], wallpaper.tileTops[i][j], null);
    			}
    		}
    	}	
        
        // Balances the save at the start. No layer here changes the canvas matrix or clip.
        canvas.restore();
	}
	
	/**
	 * Draws one frame and schedules the next. When the display rotation differs from the last one
	 * seen, the new width and height are read, the photo is re-cropped and the grid is rebuilt
	 * before drawing.
	 */
	void drawFrame()
	{
		final SurfaceHolder holder = this.getSurfaceHolder();
		Canvas c = null;
		
		WindowManager windowManager = (WindowManager) wallpaper.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();								
		
		if(rotation!= display.getRotation())
		{			
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
			loadImage();
			computeTiles();
			rotation = display.getRotation();
		}
		
		try
		{
			// lockCanvas can return null while the surface is not ready. The frame is then
			// skipped, but the next refresh is still posted while the engine is visible.
			c = holder.lockCanvas();
	
			if (c != null)
			{
				drawWallpaper(c);
			}
		}
		finally
		{
			// Only a canvas that was locked is unlocked, and this happens even when drawWallpaper
			// throws, so the surface is not left locked.
			if (c != null)
			{
				holder.unlockCanvasAndPost(c);
			}
		}

		// Dropping any pending post first keeps a single refresh in the queue, even when
		// onVisibilityChanged also calls drawFrame.
		wallpaper.handler.removeCallbacks(refreshTask);
	
		if (this.visible)
		{
			// The delay is 1000/frameRate ms, so a frameRate of 20 gives 50 ms, about 20 frames a
			// second. A frameRate of 0 throws ArithmeticException.
			wallpaper.handler.postDelayed(refreshTask, 1000/wallpaper.frameRate);
		}
	}
	
	/**
	 * Swaps the block A tile. The old bitmap is recycled before the new one is decoded. The index
	 * is the 1-based BlocoA value minus one, valid from 0 to 12. Grid counts follow this bitmap's
	 * size, so computeTiles must run after it, as onSharedPreferenceChanged does.
	 */
	public void loadBlockABitmap(Integer index)
	{
		wallpaper.blockABitmap.recycle();
		wallpaper.blockABitmap = BitmapFactory.decodeResource(wallpaper.getResources(), wallpaper.tileDrawableIds[index]);
	}
	
	/**
	 * Parses the Fonte setting and loads that asset font. Valid indices run from 0 to 4. A new
	 * Typeface is created on every call, even when the index has not changed.
	 */
	public void setFontIndex(String index){
		
		wallpaper.selectedFont = Integer.parseInt(index);
		wallpaper.typeface = Typeface.createFromAsset(wallpaper.getAssets(), wallpaper.fontAssets[wallpaper.selectedFont]);
		
	}
	
	public void updateGradient(boolean isAnimating,boolean isShown)
	{

		
	}
	
	// Tile grid covering the screen, centered on it
	public void computeTiles()
	{	
		// One extra column and one extra row cover the remainder. 1080 px over 100 px tiles gives
		// 10 + 1 = 11 columns.
		wallpaper.tileColumns  = displayWidth / wallpaper.blockABitmap.getWidth() + 1;
		wallpaper.tileRows = displayHeight / wallpaper.blockABitmap.getHeight() + 1;
		wallpaper.gridOffsetX = wallpaper.tileColumns * (wallpaper.blockABitmap.getWidth() - wallpaper.blockABitmap.getWidth()) / 2;
		wallpaper.gridOffsetY = wallpaper.tileRows * (wallpaper.blockABitmap.getHeight() - wallpaper.blockABitmap.getHeight()) / 2;
		// Fresh arrays sized [columns][rows] replace the ones drawWallpaper reads, on every call.
		wallpaper.tileLefts = new float[wallpaper.tileColumns][wallpaper.tileRows];
		wallpaper.tileTops = new float[wallpaper.tileColumns][wallpaper.tileRows];
        
		for(int i = 0 ; i < wallpaper.tileColumns ; i++)
		{
	        for(int j = 0 ; j < wallpaper.tileRows ; j++)
			{
				// In that example the grid is 1100 px wide and is shifted left by (1100 - 1080) /
				// 2 = 10. Columns therefore start at -10, 90 and so on up to 990, and overhang
				// both edges equally.
				wallpaper.tileLefts[i][j]  =  (i*wallpaper.tileWidth + wallpaper.gridOffsetX)-(wallpaper.tileColumns*wallpaper.tileWidth - displayWidth)/2;
				wallpaper.tileTops[i][j]  =  (j*wallpaper.tileHeight + wallpaper.gridOffsetY)-(wallpaper.tileRows*wallpaper.tileHeight - displayHeight)/2;
			}
		}
	}
	
	/**
	 * Same as loadBlockABitmap, but for block B. Grid sizing does not read this bitmap.
	 */
	public void loadBlockBBitmap(Integer index)
	{
		wallpaper.blockBBitmap.recycle();
		wallpaper.blockBBitmap = BitmapFactory.decodeResource(wallpaper.getResources(), wallpaper.tileDrawableIds[index]);
	}
	
	/**
	 * Rebuilds the photo layer from a fixed file under external storage, scaled to cover the
	 * display and then centre-cropped to it. Any old photo is recycled and cleared first, so a
	 * missing file leaves photoBitmap null and drawWallpaper skips the layer.
	 */
	public void loadImage()
	{	
		
		if(wallpaper.photoBitmap!=null)
		{
			wallpaper.photoBitmap.recycle();
			wallpaper.photoBitmap = null;
		}
		
		try
		{	
			
			File photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.walldesign/fotoJpg.jpg");
			
			if(photoFile.exists())
			{
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Asks the decoder for the 16-bit ARGB_4444 layout instead of its default.
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				wallpaper.photoBitmap = BitmapFactory.decodeFile(photoFile.getPath(),options);
				
				int w = wallpaper.photoBitmap.getWidth();
				int h = wallpaper.photoBitmap.getHeight();
				
				Log.d("IMAGEM","Calcula w: " + String.valueOf(w) + " h: " + String.valueOf(h));	
				
			    // From here on, w and h hold the display size. The values logged above were the
			    // photo's own size.
			    h = displayHeight;
			    w = displayWidth;
				
			    float rw = (float)w/wallpaper.photoBitmap.getWidth();
			    float rh = (float)h/wallpaper.photoBitmap.getHeight();
			    
			    Log.d("IMAGEM","Razoes w: " + String.valueOf(rw) + " h: " + String.valueOf(rh));	
			    
			    // Determinar a maior razão
			    float r = Math.max(rw, rh);
			    
			    // A 2000x1000 photo on a 1080x1920 display gives rw 0.54 and rh 1.92. Taking r as
			    // 1.92 scales it to 3840x1920, which fills the height exactly and overflows the
			    // width.
			    w = Math.round(wallpaper.photoBitmap.getWidth()*r);
			    h = Math.round(wallpaper.photoBitmap.getHeight()*r);
			    
			    Log.d("IMAGEM","Calcula intermediaria w: " + String.valueOf(w) + " h: " + String.valueOf(h));	
			    
			    // Filtered scaling comes first, so the crop offsets below are measured in scaled
			    // pixels.
			    wallpaper.photoBitmap = Bitmap.createScaledBitmap(wallpaper.photoBitmap, w, h, true);
			    
			    int cropX = (w - displayWidth)/2; // divisão inteira (se for necessário, o primeiro pixel será desprezado)
			    int cropY = (h - displayHeight)/2; // idem
			    
			    Log.d("IMAGEM","Calcula we: " + String.valueOf(cropX) + " he: " + String.valueOf(cropY));				    
			   		    
			    // Centre crop. A photo scaled to 3840x1920 for a 1080x1920 display gives
			    // cropX=(3840-1080)/2=1380 and cropY=0.
			    wallpaper.photoBitmap = Bitmap.createBitmap(wallpaper.photoBitmap, cropX, cropY, displayWidth, displayHeight);
			    
			    Log.d("IMAGEM","Dimensões finais: " + String.valueOf(cropX) + ", " + String.valueOf(cropY) + " - " 
			    + String.valueOf(displayWidth) + ", " + String.valueOf(displayHeight) + ", ");
			    
			}
			
		}
		catch (Exception e)
		{
			// Exceptions are only logged. photoBitmap keeps whatever the last completed step
			// assigned, which is null when decodeFile returned nothing.
			Log.d("ERRO", e.getMessage());
		}
	}
	
	/**
	 * Rebuilds hourFormat and dateFormat from the picker settings read just before this call. A
	 * setting that is empty or unknown keeps the previous format, which is why the constructor
	 * sets defaults first.
	 */
	public void updateFormats()
	{	
		// The AM/PM pattern is appended after a space. With showAmPm off, the suffix is empty.
		String amPm = " ";
		
		if(wallpaper.showAmPm)
			amPm += wallpaper.getString(R.string.HoraAMPM);		
		else
			amPm = "";
		
		// A Hora1224 of "1" picks the 12-hour pattern and "2" the 24-hour one. The default ""
		// changes nothing.
		if(wallpaper.hour1224 != null)
			if(wallpaper.hour1224.equals("1"))
				wallpaper.hourFormat = new SimpleDateFormat(wallpaper.getString(R.string.Hora12) + amPm);
			else if(wallpaper.hour1224.equals("2"))
				wallpaper.hourFormat = new SimpleDateFormat(wallpaper.getString(R.string.Hora24) + amPm);
		
		String[] dateFormat = wallpaper.getResources().getStringArray(R.array.DataFormato);
		String[] dateSeparator = wallpaper.getResources().getStringArray(R.array.DataSeparador);
		
	    // Both indices are 1-based into the resource arrays. An empty separator keeps the
	    // pattern's own slashes. Otherwise every "/" becomes the chosen separator, so DataFormato
	    // "2" with DataSeparador "3" uses the second pattern with the third separator.
	    if(wallpaper.dateFormatIndex != null && wallpaper.dateSeparatorIndex != null)
	    	if(!wallpaper.dateFormatIndex.equals(""))		    
			    if(wallpaper.dateSeparatorIndex.equals(""))
			    	wallpaper.dateFormat = new SimpleDateFormat(dateFormat[Integer.parseInt(wallpaper.dateFormatIndex) - 1]);		    
			    else
			    	wallpaper.dateFormat = new SimpleDateFormat(dateFormat[Integer.parseInt(wallpaper.dateFormatIndex) - 1].replace("/", dateSeparator[Integer.parseInt(wallpaper.dateSeparatorIndex) - 1]));
	}
	
	@Override
	public void onCreate(SurfaceHolder surfaceHolder)
	{
		super.onCreate(surfaceHolder);
		// Enabled so that onTouchEvent receives the positions the animated gradients use.
		setTouchEventsEnabled(true);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Undoes the constructor's work: it stops the refresh loop, unregisters the battery
		// receiver and removes the preferences listener.
		wallpaper.handler.removeCallbacks(refreshTask);		
		wallpaper.getApplicationContext().unregisterReceiver(batteryReceiver);
		wallpaper.getSharedPreferences("meupapeldeparede_config", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * The key is ignored. Each call re-reads every setting and rebuilds the formats, font, tile
	 * grid and photo.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key)	
	{
		wallpaper.showHour = sharedpreferences.getBoolean("Hora", false);	          	            	
       	wallpaper.hourColor1 = sharedpreferences.getInt("Cor1Hora", Color.BLACK);
       	wallpaper.hourColor2 = sharedpreferences.getInt("Cor2Hora", Color.WHITE);
       	wallpaper.hourShadowColor = sharedpreferences.getInt("CorHoraFundo", Color.BLACK);
       	wallpaper.showHourBand = sharedpreferences.getBoolean("HoraVisibilidade", false);	          	            	
    	wallpaper.hourFontSize = sharedpreferences.getString("TamanhoFonteHora", "40");	          	            	            	
    	wallpaper.hour1224 = sharedpreferences.getString("Hora1224", "");
    	wallpaper.showAmPm = sharedpreferences.getBoolean("HoraAMPM", false);
    	
    	wallpaper.showDate = sharedpreferences.getBoolean("Data", false);
    	wallpaper.dateColor1 = sharedpreferences.getInt("Cor1Data", Color.BLACK);
    	wallpaper.dateColor2 = sharedpreferences.getInt("Cor2Data", Color.WHITE);
    	wallpaper.dateShadowColor = sharedpreferences.getInt("CorDataFundo", Color.BLACK);
    	wallpaper.showDateBand = sharedpreferences.getBoolean("DataVisibilidade", false);	          	            	
    	wallpaper.dateFontSize = sharedpreferences.getString("TamanhoFonteData", "40");	          	            	            	            	
    	wallpaper.dateFormatIndex = sharedpreferences.getString("DataFormato","");
    	wallpaper.dateSeparatorIndex = sharedpreferences.getString("DataSeparador","");
    	
    	// Must follow the hour and date reads above, since updateFormats uses the values just
    	// stored.
    	updateFormats();    	
    	
    	wallpaper.showBattery = sharedpreferences.getBoolean("Bateria", false);
    	wallpaper.showBatteryInfo = sharedpreferences.getBoolean("BateriaInfo", false);
    	wallpaper.batteryColor1 = sharedpreferences.getInt("Cor1Bateria", Color.BLACK);
    	wallpaper.batteryColor2 = sharedpreferences.getInt("Cor2Bateria", Color.WHITE);
    	wallpaper.batteryShadowColor = sharedpreferences.getInt("CorBateriaFundo", Color.BLACK);
    	wallpaper.showBatteryBand = sharedpreferences.getBoolean("BateriaVisibilidade", false);
    	wallpaper.batteryFontSize = sharedpreferences.getString("TamanhoFonteBateria", "40");
    	setFontIndex(sharedpreferences.getString("Fonte", "4"));
    	
    	wallpaper.showBlocks = sharedpreferences.getBoolean("ExibirBlocos", false);
    	
    	if(wallpaper.showBlocks)
    		computeTiles();	          
        wallpaper.blockFormat = sharedpreferences.getString("FormatoExibicao", "");    
        
        // Block bitmaps are reloaded only when the stored 1-based value changes, so an unrelated
        // setting change does not decode them again.
        if(!wallpaper.blockAValue.equals(sharedpreferences.getString("BlocoA", "0")))
        {	
        	wallpaper.blockAValue = sharedpreferences.getString("BlocoA", "0");
        	loadBlockABitmap(Integer.parseInt(wallpaper.blockAValue) - 1);
        }
        
        if(!wallpaper.blockBValue.equals(sharedpreferences.getString("BlocoB", "0")))
        {
        	wallpaper.blockBValue = sharedpreferences.getString("BlocoB", "0");		
        	loadBlockBBitmap(Integer.parseInt(wallpaper.blockBValue) - 1);
        }
        
        wallpaper.wholeBlockA = sharedpreferences.getBoolean("PrimeiroBloco", false);
        wallpaper.wholeBlockB = sharedpreferences.getBoolean("SegundoBloco", false);
        // Rebuilt unconditionally because BlocoA may have swapped the block A bitmap, whose
        // size sets the grid counts.
        computeTiles();
        
        wallpaper.showGradient = sharedpreferences.getBoolean("ExibirBackground", false);
        wallpaper.gradientFormat = sharedpreferences.getString("FormatoGradiente", "");
        wallpaper.gradientColor1 = sharedpreferences.getInt("Cor1Back", Color.BLACK);
        wallpaper.gradientColor2 = sharedpreferences.getInt("Cor2Back", Color.BLACK);
        wallpaper.animateGradient = sharedpreferences.getBoolean("AnimacaoBack", false);
        updateGradient(wallpaper.animateGradient,wallpaper.showGradient);
        
        wallpaper.showPhoto = sharedpreferences.getBoolean("ExibirImagem", false);
        // The photo file is decoded again on every preference change, whichever key changed, so a
        // new file at the same path is picked up here.
        loadImage();
	}
	
	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{		
		super.onSurfaceChanged(holder, format, width, height);		
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder)
	{
		super.onSurfaceDestroyed(holder);
		// Marking the engine invisible stops drawFrame from posting again if it runs after this.
		this.visible = false;
		wallpaper.handler.removeCallbacks(refreshTask);
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		
		// Truncated to whole pixels. The animated gradient styles read these values on the next
		// frame.
		wallpaper.touchX = (int) event.getX();
		wallpaper.touchY = (int) event.getY();	
		
		wallpaper.touched = true;
		
        super.onTouchEvent(event);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		
		// Becoming visible draws at once, and drawFrame then keeps posting refreshes. Hiding
		// cancels the pending refresh.
		this.visible = visible;
		
		if (this.visible) {
            drawFrame();
        } else {
            wallpaper.handler.removeCallbacks(refreshTask);
        }

	}
	
}
