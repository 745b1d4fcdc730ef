/*
 * Checks that each control of AirBrowzeSettingsPage writes its preference to "mysettings" and that
 * back relaunches MainActivity. drag sets a seek bar's step and then fires only
 * onStopTrackingTouch, which is where the page stores the value.
 */
package net.calraren.airbrowze;

import static net.calraren.airbrowze.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AirBrowzeSettingsPageTest {

	static void drag(SeekBar seekBar, int step) {
		seekBar.setProgress(step);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	@Test
	public void eachControlStoresItsSettingAndBackRelaunchesTheStartScreen() {
		// A stored false shows the start-directly switch as checked, so the switch is stored
		// inverted and clicking it writes true.
		prefs("mysettings").edit().putBoolean("show_start_screen", false).commit();
		AirBrowzeSettingsPage page = Robolectric.buildActivity(AirBrowzeSettingsPage.class).setup().get();
		ActionBar actionBar = page.getSupportActionBar();
		assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
		assertEquals("AIRBOWZE", ((TextView) actionBar.getCustomView()).getText().toString());

		Switch startScreen = page.findViewById(R.id.start_airbrowze_directly_switch);
		assertTrue(startScreen.isChecked());
		assertTrue(((Switch) page.findViewById(R.id.resume_from_last_switch)).isChecked());
		startScreen.performClick();
		page.findViewById(R.id.request_desktop_view_switch).performClick();
		page.findViewById(R.id.use_light_mode_switch).performClick();
		page.findViewById(R.id.resume_from_last_switch).performClick();
		// Size step 1 is stored as is and echoed in a toast.
		drag((SeekBar) page.findViewById(R.id.webhead_size_seekbar), 1);
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		drag((SeekBar) page.findViewById(R.id.webhead_transparency_seekbar), 3);

		SharedPreferences settings = prefs("mysettings");
		assertTrue(settings.getBoolean("show_start_screen", false));
		assertTrue(settings.getBoolean("REQUEST_DESKTOP", false));
		assertTrue(settings.getBoolean("LIGHT_MODE", false));
		assertFalse(settings.getBoolean("RESUME_LAST", true));
		assertEquals(1, settings.getInt("WEBHEAD_SIZE", -1));
		assertEquals(3, settings.getInt("WEBHEAD_TRANSPARENCY_SEEKBAR", -1));
		// Transparency step 3 is stored raw under its own key and also as an alpha of 0.8, the
		// value the service reads.
		assertEquals(0.8f, settings.getFloat("WEBHEAD_TRANSPARENCY", 0), 0.0001f);

		page.onBackPressed();
		assertEquals("Relaunch app to apply changes", ShadowToast.getTextOfLatestToast());
		Intent relaunch = shadowOf(page).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		// NOTBYITSELF tells MainActivity it was opened from settings; MainActivityTest shows this
		// keeps the start screen open.
		assertEquals("NOTBYITSELF", relaunch.getStringExtra("SETTINGS"));
		assertTrue(page.isFinishing());
	}
}
