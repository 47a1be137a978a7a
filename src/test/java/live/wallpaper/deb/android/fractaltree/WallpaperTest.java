/*
 * Robolectric tests that start the wallpaper through WallpaperExample.show() and then read pixels
 * from the bitmap it draws into. They compare those pixels with palette colours from Utility,
 * either plain, darkened or split into tone bands. A test that needs a non-default setting writes
 * it to the default shared preferences before show(). runFor advances the main looper so that
 * queued frames run, and clearing the bitmap first shows whether a new frame was drawn.
 */
package live.wallpaper.deb.android.fractaltree;

import static live.wallpaper.deb.android.fractaltree.WallpaperExample.H;
import static live.wallpaper.deb.android.fractaltree.WallpaperExample.W;
import static live.wallpaper.deb.android.fractaltree.WallpaperExample.runFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
  /**
   * A fresh WallpaperExample per test; its frame field is the only target of the surface, so
   * pixel() sees whatever the last frame drew.
   */
  final WallpaperExample wall = new WallpaperExample();
  final Context context = RuntimeEnvironment.getApplication();
  final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
  /** Base of the trunk; the trunk is 160 px long, so y = 560 is on it. */
  final float base = 4 * H / 5f;

  /**
   * Palette lookup by index; Utility.getColor falls back to black for an index the array lacks.
   */
  int color(int index) {
    return Utility.getColor(context, index);
  }

  int dark(int index) {
    // Scales each channel by 0.6 and keeps alpha, for example a channel of 128 becomes 76.
    return Utility.darker(color(index), 0.6f);
  }

  /**
   * Truncates to whole pixels, so base - 80 = 640 - 80 = 560 reads a point halfway up the 160 px
   * trunk.
   */
  int pixel(float x, float y) {
    return wall.frame.getPixel((int) x, (int) y);
  }

  /**
   * Scans all 480 × 800 pixels, so a result of 0 proves the colour appears nowhere in the frame.
   */
  int count(int color) {
    int n = 0;
    for (int x = 0; x < W; x++) {
      for (int y = 0; y < H; y++) {
        n += pixel(x, y) == color ? 1 : 0;
      }
    }
    return n;
  }

  /**
   * Allows up to 2 per channel and ignores alpha, because gradient pixels need not equal the end
   * colour exactly; the failure message is the actual colour in hex.
   */
  static void assertNear(int expected, int actual) {
    assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) <= 2
        && Math.abs(Color.green(expected) - Color.green(actual)) <= 2
        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 2);
  }

  @Test
  public void startKeepsDrawingFrames() {
    wall.show();
    assertEquals(color(5), pixel(W / 2, base - 80));
    // Clearing to transparent means the next assertion can only pass if a frame was drawn after
    // the clear.
    wall.frame.eraseColor(0);
    runFor(100);
    assertEquals(color(5), pixel(W / 2, base - 80));
  }

  @Test
  public void glowRunsFromTheBandOfTheDarkenedFirstColour() {
    wall.show();
    // Ten tones from dark(1): the centre should match tone 1 and the corner tone 9.
    int[] band = Utility.getColorBandsArr(dark(1), 10);
    assertNear(band[1], pixel(W / 2, H / 2));
    assertNear(band[9], pixel(0, 0));
  }

  @Test
  public void gradientRunsFromSecondColourAtTopToFirstAtBottom() {
    prefs.edit().putString("pref_background", "2").commit();
    wall.show();
    assertNear(dark(0), pixel(0, 0));
    assertNear(dark(1), pixel(0, H - 1));
  }

  @Test
  public void dualModeDrawsTwoRectanglesAndAThickPlainTree() {
    prefs.edit().putBoolean("pref_dual_color", true).commit();
    wall.show();
    assertEquals(color(5), pixel(0, 0));
    assertEquals(dark(0), pixel(0, H - 1));
    assertEquals(dark(0), pixel(W / 2 - 12, base - 80));
    assertEquals(dark(0), pixel(W / 2 - 20, base + 1));
    assertEquals(0, count(color(3)));
  }

  @Test
  public void treeTonesItsLevelsCarriesFlowersAndSwings() {
    wall.show();
    assertEquals(color(5), pixel(W / 2, base - 80));
    int[] tones = Utility.getColorBandsArr(color(5), 7);
    assertEquals(tones[1], pixel(W / 2 - 30, base - 212));
    assertTrue(count(tones[6]) > 0);
    assertTrue(count(color(3)) > 0);
    Bitmap before = wall.frame.copy(Bitmap.Config.ARGB_8888, false);
    runFor(100);
    assertFalse(before.sameAs(wall.frame));
  }

  @Test
  public void darkerKeepsAlphaAndBandsStepTowardsBlack() {
    // Alpha 0x80 is kept, while red, green and blue halve from 0x80, 0x40 and 0x20 to 0x40, 0x20
    // and 0x10.
    assertEquals(0x80402010, Utility.darker(0x80804020, 0.5f));
    // With n = 4 the factors are 1, 0.75, 0.5 and 0.25, so 0x80 steps to 0x60, 0x40 and 0x20.
    assertArrayEquals(new int[] {0xFF808080, 0xFF606060, 0xFF404040, 0xFF202020},
        Utility.getColorBandsArr(0xFF808080, 4));
  }

  @Test
  public void randomColoursArePickedOnce() {
    prefs.edit().putBoolean("pref_random_brunch_color", true).commit();
    wall.show();
    int trunk = pixel(W / 2, base - 80);
    runFor(100);
    assertEquals(trunk, pixel(W / 2, base - 80));
    assertTrue(trunk != color(5));
  }

  @Test
  public void baselineLiesUnderTheTrunk() {
    wall.show();
    // W/2 - W/16 = 210, so the baseline must cover x = 212 on the base row but not x = 207.
    assertEquals(color(6), pixel(W / 2 - W / 16 + 2, base));
    assertTrue(pixel(W / 2 - W / 16 - 3, base) != color(6));
  }

  @Test
  public void hidingStopsTheLoopAndShowingRereadsPreferences() {
    wall.show();
    wall.engine.onVisibilityChanged(false);
    wall.frame.eraseColor(0);
    runFor(100);
    // Staying transparent proves no frame ran while hidden.
    assertEquals(0, pixel(0, 0));
    prefs.edit().putString("pref_background", "2").commit();
    wall.engine.onVisibilityChanged(true);
    runFor(100);
    assertNear(dark(0), pixel(0, 0));
  }

  @Test
  public void unlockRestartsAndDestroyStops() {
    wall.show();
    wall.engine.onVisibilityChanged(false);
    wall.frame.eraseColor(0);
    // A user-present broadcast while hidden is expected to start drawing again.
    context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    runFor(100);
    assertTrue(pixel(0, 0) != 0);
    wall.engine.onVisibilityChanged(true);
    wall.engine.onDestroy();
    wall.frame.eraseColor(0);
    context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    runFor(100);
    assertEquals(0, pixel(0, 0));
  }

  @Test
  public void newSizeRebuildsAndSurfaceDestroyedStops() {
    wall.show();
    // The test surface reads the frame field on each lock, so later frames go into this 200 × 300
    // bitmap, whose base is at y = 240 and puts y = 220 on the trunk.
    wall.frame = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
    runFor(100);
    assertEquals(color(5), pixel(100, 220));
    wall.engine.onSurfaceDestroyed(wall.holder);
    wall.frame.eraseColor(0);
    runFor(100);
    assertEquals(0, pixel(100, 220));
  }

  @Test
  public void pickerOpensSettingsWithTheDefaults() throws Exception {
    // Builds WallpaperInfo from the first wallpaper service the package declares, with its
    // metadata.
    WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
        new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
    assertEquals(WallpaperSettings.class.getName(), info.getSettingsActivity());
    WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
    ListPreference background = (ListPreference) settings.findPreference("pref_background");
    assertEquals("Glow", background.getEntry());
    assertTrue(((CheckBoxPreference) settings.findPreference("pref_use_color_band")).isChecked());
  }
}
