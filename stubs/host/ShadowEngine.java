package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the system's part of a live wallpaper: the surface. Robolectric never attaches an
 * engine to a window, so the engine's own holder hands out no canvas; this shadow's holder hands
 * out a canvas over a bitmap the size of the display, and keeps the last frame posted.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine
{
	public Bitmap frame;
	public int frames;

	private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas()
		{
			DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas)
		{
			// Only counts the frame, where a real holder posts the drawn canvas to the display.
			frames++;
		}
	};

	@Implementation
	public SurfaceHolder getSurfaceHolder()
	{
		return holder;
	}
}
