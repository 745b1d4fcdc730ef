/*
 * Drives AirBrowzCore through the real start path: each test clears the tutorial, grants overlay
 * drawing, types a link on MainActivity, presses Start and creates the service from the intent it
 * asked for. Helpers then pick the overlay views out of the window manager so tests can click the
 * browser's buttons and inspect its WebView. Preferences written earlier in a test stay visible
 * later in it, so the resume test destroys one service before it creates the next.
 */
package net.calraren.airbrowze;

import static net.calraren.airbrowze.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.ui.BackPressLayout;
import app.ui.DampedCosineInterpolator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AirBrowzCoreTest {

	/**
	 * Set by startFrom and kept so that tests can destroy the service.
	 */
	ServiceController<AirBrowzCore> core;

	@Before
	public void tutorialDoneAndOverlayAllowed() {
		// Marks the tutorial as done, so Start launches at once instead of opening the slides.
		prefs("mysettings").edit().putBoolean("TUTORIAL_STATUS", false).commit();
		ShadowSettings.setCanDrawOverlays(true);
	}

	/** Types the link on the start screen, presses Start and starts the service it asks for. */
	AirBrowzCore startFrom(String link) {
		MainActivity activity = MainActivityTest.start(null);
		((TextView) activity.findViewById(R.id.search_text)).setText(link);
		activity.findViewById(R.id.startit).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The command is delivered with flags 0 and start id 1.
		core = Robolectric.buildService(AirBrowzCore.class, started).create().startCommand(0, 1);
		return core.get();
	}

	/** What the service draws over other apps; the start screen's window is left out. */
	List<View> drawn() {
		List<View> overlays = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) core.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				overlays.add(view);
			}
		}
		return overlays;
	}

	BackPressLayout browser() {
		// Index 0 is the browser only while it is shown; after minimize the same index holds the
		// webhead.
		return (BackPressLayout) drawn().get(0);
	}

	WebView webView() {
		return browser().findViewById(R.id.web_view);
	}

	@Test
	public void browserOpensTheLinkWithTheSettingsAndMinimizesToTheWebhead() {
		// Each setting is moved off its default: WEBHEAD_SIZE 0 should give a 40 dp side and 0.6
		// an alpha of 0.6.
		prefs("mysettings").edit().putBoolean("REQUEST_DESKTOP", true).putBoolean("LIGHT_MODE", true).putInt("WEBHEAD_SIZE", 0).putFloat("WEBHEAD_TRANSPARENCY", 0.6f).commit();
		AirBrowzCore service = startFrom("example.com");
		Intent relaunch = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals("RESET", relaunch.getStringExtra("SETTINGS"));
		assertEquals(1, drawn().size());
		// The bare "example.com" typed on the start screen was normalised by MainActivity into
		// this URL before the service loaded it.
		assertEquals("http://www.example.com", shadowOf(webView()).getLastLoadedUrl());
		assertEquals(AirBrowzCore.DESKTOP_USER_AGENT, webView().getSettings().getUserAgentString());
		assertTrue(webView().getSettings().getJavaScriptEnabled());
		// Light mode is detected by the layout's background having a luminance above one half.
		assertTrue(Color.luminance(((ColorDrawable) browser().getChildAt(0).getBackground()).getColor()) > 0.5f);

		browser().findViewById(R.id.minimize_button).performClick();
		ImageView webhead = (ImageView) drawn().get(0);
		assertEquals(1, drawn().size());
		assertEquals(0.6f, webhead.getAlpha(), 0.0001f);
		// (40 + 10 × 0) dp converted with the display density and truncated to int, the same way
		// the service computes it.
		assertEquals((int) (40 * service.getResources().getDisplayMetrics().density), webhead.getLayoutParams().width);

		webhead.performClick();
		assertEquals(1, drawn().size());
		// The bounce animation started by restore is attached to the browser.
		assertTrue(browser().getAnimation().getInterpolator() instanceof DampedCosineInterpolator);
	}

	@Test
	public void backOnceGoesBackAPageAndTwiceMinimizes() {
		startFrom("http://example.com/a");
		ShadowWebView page = shadowOf(webView());
		page.setCanGoBack(true);
		BackPressLayout browser = browser();
		// A single back press is not consumed and only shows the hint toast; after 350 ms with no
		// second press the page goes back once.
		assertFalse(browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Double Tab Back Key to Minimize", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		assertEquals(1, page.getGoBackInvocations());

		// Two quick presses minimize instead, and goBack is not called again.
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper(350, TimeUnit.MILLISECONDS);
		assertEquals(1, page.getGoBackInvocations());
		assertTrue(drawn().get(0) instanceof ImageView);

		ShadowToast.reset();
		// Other keys are consumed and show the same hint toast.
		assertTrue(browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertEquals("Double Tab Back Key to Minimize", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedLinkIsListedAndATapLoadsIt() {
		startFrom("http://example.com/saved");
		browser().findViewById(R.id.save_button).performClick();
		// Loads another page, so the later tap can be seen switching back.
		webView().loadUrl("http://example.com/other");
		browser().findViewById(R.id.links_button).performClick();
		ListView links = browser().findViewById(R.id.link_list);
		assertEquals(View.VISIBLE, links.getVisibility());
		assertEquals(1, links.getAdapter().getCount());
		View row = links.getAdapter().getView(0, null, links);
		assertEquals("http://example.com/saved", ((TextView) row.findViewById(R.id.link_name)).getText().toString());
		row.findViewById(R.id.link_name).performClick();
		assertEquals("http://example.com/saved", shadowOf(webView()).getLastLoadedUrl());
		browser().findViewById(R.id.links_button).performClick();
		assertEquals(View.GONE, links.getVisibility());
	}

	@Test
	public void finishedPagesAreResumedOnlyWithResumeLast() {
		startFrom("http://example.com/a");
		// The client is called directly because no page really loads in the test.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "http://example.com/b");
		assertEquals("http://example.com/b", prefs("recentLinks").getString("Recent", null));

		core.destroy();
		prefs("mysettings").edit().putBoolean("RESUME_LAST", false).commit();
		startFrom("http://example.com/c");
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), "http://example.com/d");
		// With RESUME_LAST off, finishing page d leaves the link c that the start screen wrote.
		assertEquals("http://example.com/c", prefs("recentLinks").getString("Recent", null));
	}

	@Test
	public void downloadAndSettingsMinimizeAndOpenTheirScreens() {
		AirBrowzCore service = startFrom("http://example.com/a");
		shadowOf(webView()).getDownloadListener().onDownloadStart("http://example.com/f.zip", "", "", "application/zip", 10);
		Intent download = shadowOf(service).getNextStartedActivity();
		assertEquals(GrantPermission.class.getName(), download.getComponent().getClassName());
		assertEquals("http://example.com/f.zip", download.getStringExtra("DOWNLOAD"));
		// The browser was minimized before GrantPermission opened.
		assertTrue(drawn().get(0) instanceof ImageView);

		// Tapping the webhead restores the browser so its settings button can be reached.
		drawn().get(0).performClick();
		browser().findViewById(R.id.settings_button).performClick();
		assertEquals(AirBrowzeSettingsPage.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
		assertTrue(drawn().get(0) instanceof ImageView);
		core.destroy();
		// Destroying while minimized removes the webhead, leaving no overlay behind.
		assertEquals(0, drawn().size());
	}

	@Test
	public void closeStopsTheServiceAndItsViewsGo() {
		AirBrowzCore service = startFrom("http://example.com/a");
		browser().findViewById(R.id.close_button).performClick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		// onDestroy runs only when the controller destroys the service, after which the views can
		// be checked.
		core.destroy();
		assertEquals(0, drawn().size());
	}
}
