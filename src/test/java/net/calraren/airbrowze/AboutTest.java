/*
 * Checks how the about activity handles launches. A browsable ACTION_VIEW link must resolve to it,
 * be stored unchanged as the Recent link, stop AirBrowzCore, start MainActivity and then finish.
 * Without a link the activity stays open and stores nothing.
 */
package net.calraren.airbrowze;

import static net.calraren.airbrowze.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void incomingLinkIsStoredAsGivenAndRelaunchesTheApp() {
		// The space in the path shows that the link is saved as given, without encoding or
		// normalising.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/a page"));
		view.addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolved through the manifest's intent filters, so this fails if another activity claims
		// such links.
		String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
		assertEquals(about.class.getName(), handler);

		about activity = Robolectric.buildActivity(about.class, view).setup().get();
		assertEquals("https://example.org/a page", prefs("recentLinks").getString("Recent", null));
		assertEquals(AirBrowzCore.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutALinkItShowsTheAboutScreen() {
		about activity = Robolectric.buildActivity(about.class).setup().get();
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(prefs("recentLinks").getString("Recent", null));
	}
}
