/*
 * The fractal tree: a trunk from the location pointing up, and at each level a left and a right
 * branch turned by the angles and shortened by the branch factors, maxIteration levels in all,
 * with flowers at the tips. Swing moves the angles back and forth a little each frame.
 */
package live.wallpaper.deb.android.fractaltree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import java.util.Random;

public class FractarTree {
  int flowerType, maxIteration, brunchColor, flowerColor, speedfactor;
  float leftBrunchFactor, rightBrunchFactor;
  boolean useTone, useRandom;

  private int leftAngle, rightAngle;
  private float x, y, length;
  /** Degrees added to every branch, moving between -SWING_LIMIT and SWING_LIMIT. */
  private float swing, swingStep = 0.1f;
  private static final float SWING_LIMIT = 3f;
  private int[] toneColors, randomColors;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint flowerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * The tree is placed and sized by setLocation and setLength, not by the canvas size.
   */
  public FractarTree(Context context, int width, int height) {
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  public void setAngle(int left, int right) {
    leftAngle = left;
    rightAngle = right;
  }

  public void setLocation(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public void setPaintStroke(float width) {
    paint.setStrokeWidth(width);
  }

  public void setLength(float length) {
    this.length = length;
  }

  /** One tone a level, from color at the trunk towards black. */
  public void useTone(int color) {
    toneColors = Utility.getColorBandsArr(color, maxIteration);
  }

  /** One random colour a level, picked here once so that they do not change between frames. */
  public void useRandom() {
    useRandom = true;
    Random random = new Random();
    randomColors = new int[maxIteration];
    for (int i = 0; i < maxIteration; i++) {
      randomColors[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }
  }

  public void Swing() {
    swing += swingStep * speedfactor;
    if (Math.abs(swing) >= SWING_LIMIT) {
      swingStep = -swingStep;
    }
  }

  public void draw(Canvas canvas) {
    flowerPaint.setColor(flowerColor);
    brunch(canvas, x, y, -90, length, 0);
  }

  private void brunch(Canvas canvas, float x0, float y0, float angle, float len, int level) {
    double radians = Math.toRadians(angle);
    float x1 = x0 + len * (float) Math.cos(radians);
    float y1 = y0 + len * (float) Math.sin(radians);
    paint.setColor(useRandom ? randomColors[level] : useTone ? toneColors[level] : brunchColor);
    canvas.drawLine(x0, y0, x1, y1, paint);
    if (level + 1 < maxIteration) {
      brunch(canvas, x1, y1, angle - leftAngle + swing, len * leftBrunchFactor, level + 1);
      brunch(canvas, x1, y1, angle + rightAngle + swing, len * rightBrunchFactor, level + 1);
    } else if (flowerType == 1) {
      canvas.drawCircle(x1, y1, paint.getStrokeWidth(), flowerPaint);
    } else if (flowerType == 2) {
      float r = paint.getStrokeWidth();
      canvas.drawRect(x1 - r, y1 - r, x1 + r, y1 + r, flowerPaint);
    }
  }
}
