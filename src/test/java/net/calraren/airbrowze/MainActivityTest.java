/*
 * Checks MainActivity, the start screen: its fonts and ad slot, how a typed link is normalised
 * into the Recent preference, the overlay permission request and when the core service starts. It
 * also covers the four-slide tutorial and the skip checkbox with the SETTINGS extras. prefs, start
 * and assertCoreStarted are shared with the other test classes in the package.
 */
package net.calraren.airbrowze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Opens the same private preference file the app writes, by name.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * A null extra launches the screen as the launcher would, with no SETTINGS extra.
	 */
	static MainActivity start(String settingsExtra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (settingsExtra != null) {
			intent.putExtra("SETTINGS", settingsExtra);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static void assertCoreStarted(Activity activity) {
		// Starting the core must go together with finishing the start screen.
		assertEquals(AirBrowzCore.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	static String fontOf(TextView view) {
		return ((ShadowLegacyTypeface) shadowOf(view.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void startScreenShowsItsViewsAndAnAdSlotThatGetsNoAd() {
		MainActivity activity = start(null);
		assertEquals("fonts/GAB.ttf", fontOf((TextView) activity.findViewById(R.id.textnamelogo)));
		assertEquals("fonts/PNR.ttf", fontOf((TextView) activity.findViewById(R.id.startit)));
		LinearLayout adContainer = activity.findViewById(R.id.ad_container);
		assertEquals(AdView.class, adContainer.getChildAt(0).getClass());
		// The ad view is added but gets no ad in the test, so the loading toast is still the
		// latest one.
		assertEquals("Loading ...", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void goAndStartSaveTheTypedLinkAndAnEmptyBoxKeepsIt() {
		MainActivity activity = start(null);
		TextView search = activity.findViewById(R.id.search_text);
		search.setText("www.example.com");
		// The keyboard's Go action saves the link just as the Start button does.
		search.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://www.example.com", prefs("recentLinks").getString("Recent", null));
		search.setText("");
		activity.findViewById(R.id.startit).performClick();
		// An empty box leaves the stored link as it was.
		assertEquals("http://www.example.com", prefs("recentLinks").getString("Recent", null));
	}

	@Test
	public void recentLinkIsNormalisedByItsForm() {
		MainActivity activity = start(null);
		String[][] cases = {
			{"https://example.org/a b", "https://example.org/a b"},
			{"m.example.com", "http://m.example.com"},
			{"exam ple.net", "http://www.example.net"},
			{"cats and dogs", "https://www.google.com/search?q=cats+and+dogs"},
		};
		for (String[] c : cases) {
			activity.saveRecentLink(c[0]);
			assertEquals(c[1], prefs("recentLinks").getString("Recent", null));
		}
	}

	static ShadowActivity.IntentForResult pressStart(MainActivity activity) {
		activity.findViewById(R.id.startit).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	@Test
	public void launchAsksForOverlayPermissionAndStartsTheCoreOnlyWithIt() {
		prefs("mysettings").edit().putBoolean("TUTORIAL_STATUS", false).commit();
		// Without overlay permission, Start asks for it with request code 1001 instead of starting
		// the core.
		ShadowSettings.setCanDrawOverlays(false);
		MainActivity refused = start(null);
		ShadowActivity.IntentForResult request = pressStart(refused);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		assertEquals(1001, request.requestCode);
		// The result code is not what decides: the granted case below also returns
		// RESULT_CANCELED, and only whether overlays can now be drawn matters.
		shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals("No Draw Over App Permission", ShadowToast.getTextOfLatestToast());
		assertTrue(refused.isFinishing());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		MainActivity granted = start(null);
		request = pressStart(granted);
		// Permission is granted while the settings screen is open, so the same cancelled result
		// now starts the core.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(granted).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertCoreStarted(granted);

		MainActivity withPermission = start(null);
		// With permission already held no request is made at all, and the core starts straight
		// away.
		assertEquals(null, pressStart(withPermission));
		assertCoreStarted(withPermission);
	}

	@Test
	public void tutorialWalksFourSlidesAndIsStoredAsDone() {
		// The tutorial is on by default, so Start opens its dialog instead of starting the core.
		MainActivity activity = start(null);
		activity.findViewById(R.id.startit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView next = dialog.findViewById(R.id.close_tutorial);
		ImageView slides = dialog.findViewById(R.id.slides);
		int[] images = {R.drawable.ic_detective, R.drawable.ic_exercise, R.drawable.ic_run, R.drawable.ic_angel};
		// Each Next press shows the following slide, and after the fourth the button reads Finish.
		for (int image : images) {
			assertEquals("Next", next.getText().toString());
			next.performClick();
			assertEquals(image, shadowOf(slides.getDrawable()).getCreatedFromResId());
		}
		assertEquals("Finish", next.getText().toString());
		// TUTORIAL_STATUS stays true until Finish is pressed.
		assertTrue(prefs("mysettings").getBoolean("TUTORIAL_STATUS", true));
		next.performClick();
		assertFalse(dialog.isShowing());
		assertFalse(prefs("mysettings").getBoolean("TUTORIAL_STATUS", true));
		assertFalse(activity.tutorialEnabled);
		// Finishing the tutorial does not start the core; Start has to be pressed again.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void skipCheckboxIsStoredInvertedAndSkipsTheScreen() {
		prefs("mysettings").edit().putBoolean("TUTORIAL_STATUS", false).commit();
		ShadowSettings.setCanDrawOverlays(true);
		MainActivity activity = start(null);
		CheckBox checkBox = activity.findViewById(R.id.checkbox1);
		// Checking skip stores show_start_screen as false, so the next plain launch starts the
		// core at once.
		checkBox.performClick();
		assertFalse(prefs("mysettings").getBoolean("show_start_screen", true));
		assertCoreStarted(start(null));

		// NOTBYITSELF keeps the screen open even with skipping on, so the choice can be undone
		// there.
		MainActivity fromSettings = start("NOTBYITSELF");
		assertTrue(((CheckBox) fromSettings.findViewById(R.id.checkbox1)).isChecked());
		assertFalse(fromSettings.isFinishing());
		((CheckBox) fromSettings.findViewById(R.id.checkbox1)).performClick();
		assertTrue(prefs("mysettings").getBoolean("show_start_screen", false));
		assertFalse(start(null).isFinishing());

		// RESET, the notification's extra, starts the core even though the start screen is now
		// enabled.
		assertCoreStarted(start("RESET"));
	}
}
