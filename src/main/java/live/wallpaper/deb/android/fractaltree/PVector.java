/*
 * A point, used for the ends of the baseline.
 */
package live.wallpaper.deb.android.fractaltree;

public class PVector {
  public float x, y;

  public PVector(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
