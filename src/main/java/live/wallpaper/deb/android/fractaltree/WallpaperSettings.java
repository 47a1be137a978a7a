/*
 * Settings screen that the wallpaper picker opens; choices are stored in the default shared
 * preferences, which ReadPreferences reads when the wallpaper is shown again.
 */
package live.wallpaper.deb.android.fractaltree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class WallpaperSettings extends PreferenceActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
