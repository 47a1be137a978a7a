/*
 * Colour helpers for ReadPreferences: the palette held in res/values, darkening, and bands of tones.
 */
package live.wallpaper.deb.android.fractaltree;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class Utility {

  /**
   * Colour index of the palette array in the resources.
   */
  public static int getColor(Context context, int index) {
    TypedArray palette = context.getResources().obtainTypedArray(R.array.palette);
    int color = palette.getColor(index, Color.BLACK);
    palette.recycle();
    return color;
  }

  /**
   * Scales red, green and blue by factor and keeps alpha.
   */
  public static int darker(int color, float factor) {
    return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
        (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
  }

  /**
   * n tones stepping from color towards black: tone i is color darkened by (n - i) / n.
   */
  public static int[] getColorBandsArr(int color, int n) {
    int[] band = new int[n];
    for (int i = 0; i < n; i++) {
      band[i] = darker(color, (n - i) / (float) n);
    }
    return band;
  }
}
