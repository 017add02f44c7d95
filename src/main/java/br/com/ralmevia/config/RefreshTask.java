package br.com.ralmevia.config;

/**
 * Runnable that calls the engine's drawFrame, for use where a Runnable is required.
 */
class RefreshTask 
implements Runnable
{
	final WallpaperEngine engine;

	RefreshTask(WallpaperEngine engine) {
		this.engine = engine;
	}

	public void run()
	{
		this.engine.drawFrame();
	}
}
