/*
 * Background for the glow mode: fills its bounds with a radial gradient from the centre colour
 * to the edge colour, which it reaches at the corners.
 */
package live.wallpaper.deb.android.fractaltree;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class GlowDrawable extends Drawable {
  private final Paint paint = new Paint(Paint.DITHER_FLAG);
  private int centreColor, edgeColor;

  /**
   * The glow scales with its bounds, so the density is not needed to size it.
   */
  public GlowDrawable(float density) {
  }

  public void setColors(int centre, int edge) {
    centreColor = centre;
    edgeColor = edge;
    onBoundsChange(getBounds());
  }

  /** The gradient is rebuilt only when the colours or the bounds change, not every frame. */
  @Override
  protected void onBoundsChange(Rect b) {
    float radius = (float) Math.hypot(b.width(), b.height()) / 2f;
    paint.setShader(new RadialGradient(b.exactCenterX(), b.exactCenterY(), Math.max(radius, 1f),
        centreColor, edgeColor, Shader.TileMode.CLAMP));
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawRect(getBounds(), paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.OPAQUE;
  }
}
