/*
 * The start: does the wallpaper system's part and no more. It creates the service and its engine,
 * stands in for the compositor with a surface that draws into a bitmap, calls the engine's
 * callbacks in the system's order, lets the engine's Handler run frames and saves the last one
 * to target/wallpaper.png. The tests start the wallpaper through show().
 */
package live.wallpaper.deb.android.fractaltree;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Surface;
import com.android.internal.view.BaseSurfaceHolder;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperExample {
  static final int W = 480, H = 800;
  Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
  Wallpaper.LiveWall engine;
  BaseSurfaceHolder holder;

  Wallpaper.LiveWall show() {
    engine = (Wallpaper.LiveWall) Robolectric.setupService(Wallpaper.class).onCreateEngine();
    holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
    holder.mSurface = new Surface() {
      @Override
      public Canvas lockCanvas(Rect dirty) {
        return new Canvas(frame);
      }

      @Override
      public void unlockCanvasAndPost(Canvas canvas) {
      }
    };
    holder.setSurfaceFrameSize(W, H);
    ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
    engine.onCreate(holder);
    engine.onSurfaceCreated(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, W, H);
    engine.onVisibilityChanged(true);
    runFor(300);
    return engine;
  }

  static void runFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void start() throws Exception {
    show();
    try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
      frame.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
