/*
 * Runs a foreground service that inflates the browser layout in the theme chosen in the
 * "mysettings" preferences and adds it as a full-screen overlay window. On minimize it swaps that
 * window for a small webhead window, and on restore it swaps back. onCreate builds everything
 * once: it reads the settings, points the five toolbar buttons and the webhead at the single
 * onClick dispatcher, configures the WebView and loads the stored "Recent" link. The minimized
 * flag records which of the two views is attached, so minimize, restore and onDestroy each remove
 * the one currently added. Saved links live in the "Links" preferences as a count plus one entry
 * per index.
 */
package net.calraren.airbrowze;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.BackPressLayout;
import app.ui.DampedCosineInterpolator;
import app.ui.LinkListAdapter;

/**
 * The floating browser. A foreground service that draws the browser over other apps with the
 * settings of AirBrowzeSettingsPage, opens the recent link, and minimizes to the webhead.
 */
public class AirBrowzCore extends Service implements View.OnClickListener {

	/**
	 * Replaces the WebView's default user agent only when REQUEST_DESKTOP is set.
	 */
	static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

	private WindowManager windowManager;
	private WindowManager.LayoutParams browserParams;
	private WindowManager.LayoutParams webheadParams;
	private BackPressLayout browser;
	private ImageView webhead;
	private WebView webView;
	private ListView linkList;
	/**
	 * True while the webhead, not the browser, is the view attached to the window manager;
	 * onDestroy relies on it to remove the right one.
	 */
	private boolean minimized = false;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, never bound, so binding is refused by returning null.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Called first so the service is in the foreground before any window is added; 1 is the id
		// of the notification.
		startForeground(1, buildNotification());

		SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		final SharedPreferences recentLinks = getSharedPreferences("recentLinks", Context.MODE_PRIVATE);
		// Read once here and captured by the page client, so changing the setting takes effect
		// only when the service is created anew.
		final boolean resumeLast = settings.getBoolean("RESUME_LAST", true);
		int theme = settings.getBoolean("LIGHT_MODE", false) ? android.R.style.Theme_Material_Light : android.R.style.Theme_Material;

		// Inflated with no parent because its parent is the BackPressLayout built below, which
		// gives it its size through addView.
		View content = LayoutInflater.from(new ContextThemeWrapper(this, theme)).inflate(R.layout.browser_window, null);
		webView = (WebView) content.findViewById(R.id.web_view);
		linkList = (ListView) content.findViewById(R.id.link_list);
		ImageView minimizeButton = (ImageView) content.findViewById(R.id.minimize_button);
		// All five buttons share this service as listener, and onClick tells them apart by id.
		for (View button : new View[] {minimizeButton, content.findViewById(R.id.save_button), content.findViewById(R.id.links_button),
				content.findViewById(R.id.settings_button), content.findViewById(R.id.close_button)}) {
			button.setOnClickListener(this);
		}
		// BackPressLayout is handed the WebView and the minimize button; AirBrowzCoreTest shows
		// one back press going back a page and two quick ones minimizing.
		browser = new BackPressLayout(this, webView, minimizeButton);
		browser.addView(content, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		webView.getSettings().setJavaScriptEnabled(true);
		if (settings.getBoolean("REQUEST_DESKTOP", false)) {
			webView.getSettings().setUserAgentString(DESKTOP_USER_AGENT);
		}
		webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Stored as given, so the next launch resumes on this page.
					if (resumeLast) {
						recentLinks.edit().putString("Recent", url).commit();
					}
				}
			});
		webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					// The download URL travels to GrantPermission in the DOWNLOAD extra.
					startMinimized(new Intent(AirBrowzCore.this, GrantPermission.class).putExtra("DOWNLOAD", url));
				}
			});
		// Falls back to a fixed start page when no Recent link has been stored yet.
		webView.loadUrl(recentLinks.getString("Recent", "http://www.google.com"));

		webhead = new ImageView(this);
		webhead.setImageResource(R.drawable.ic_webhead);
		// WEBHEAD_TRANSPARENCY is used directly as alpha, so the default 1.0 draws the webhead
		// opaque.
		webhead.setAlpha(settings.getFloat("WEBHEAD_TRANSPARENCY", 1.0f));
		webhead.setOnClickListener(this);
		// Steps 0..4 of WEBHEAD_SIZE give 40..80 dp.
		int side = (int) ((40 + 10 * settings.getInt("WEBHEAD_SIZE", 3)) * getResources().getDisplayMetrics().density);

		// TYPE_APPLICATION_OVERLAY is required from Android O on, and older releases use
		// TYPE_PHONE.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		// Focusable, so the back key reaches BackPressLayout.
		browserParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				type, 0, PixelFormat.TRANSLUCENT);
		// The webhead is a square side pixels wide, for example 70 dp at the default step 3, and
		// is not focusable, so keys go to the app beneath it.
		webheadParams = new WindowManager.LayoutParams(side, side, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// Anchored at the top-left corner; with x and y left at 0 it sits in that corner.
		webheadParams.gravity = Gravity.TOP | Gravity.START;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Only the browser is added at creation; the webhead is first added by minimize.
		windowManager.addView(browser, browserParams);
	}

	/** Tapping it opens MainActivity with SETTINGS=RESET, which launches the browser anew. */
	private Notification buildNotification() {
		Intent reset = new Intent(this, MainActivity.class);
		reset.putExtra("SETTINGS", "RESET");
		// NEW_TASK is needed because the activity is started from a service, not from an activity.
		reset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels are required from Android O on; creating one again with the same id on a
			// later start does not add a second one.
			NotificationChannel channel = new NotificationChannel("airbrowze", "AirBrowze", NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			builder = new Notification.Builder(this, "airbrowze");
		} else {
			builder = new Notification.Builder(this);
		}
		// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 carry these
		// extras, and FLAG_IMMUTABLE keeps them from being changed by whoever fires it.
		return builder.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle("AirBrowze")
			.setContentText("Tap to relaunch")
			.setContentIntent(PendingIntent.getActivity(this, 0, reset, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
			.build();
	}

	/**
	 * Guarded by the minimized flag: a second call while minimized does nothing, so the webhead is
	 * never added twice.
	 */
	public void minimize() {
		if (!minimized) {
			minimized = true;
			// The browser is removed before the webhead is added, so only one overlay shows at a
			// time.
			windowManager.removeView(browser);
			windowManager.addView(webhead, webheadParams);
		}
	}

	/** Minimized first, so the screen it opens is not hidden under the browser. */
	private void startMinimized(Intent intent) {
		minimize();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Reverses minimize, then plays a 600 ms scale from half size to full size, centred on the
	 * browser, with DampedCosineInterpolator(0.2, 20) as its curve.
	 */
	public void restore() {
		minimized = false;
		windowManager.removeView(webhead);
		windowManager.addView(browser, browserParams);
		ScaleAnimation bounce = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		bounce.setDuration(600);
		bounce.setInterpolator(new DampedCosineInterpolator(0.2, 20));
		browser.startAnimation(bounce);
	}

	/** Appends the page's URL under key "n", where LinkListAdapter reads it. */
	public void saveLink() {
		SharedPreferences links = getSharedPreferences("Links", Context.MODE_PRIVATE);
		// With nothing saved the count is 0, so the first link goes under key "1"; keys run from 1
		// up to LINK_COUNT.
		int count = links.getInt("LINK_COUNT", 0) + 1;
		// The count and the URL are written in one commit, so they never go to disk apart.
		links.edit().putInt("LINK_COUNT", count).putString(String.valueOf(count), webView.getUrl()).commit();
	}

	/**
	 * Rebuilds the list from keys "1" to LINK_COUNT on every toggle, including when hiding it, so
	 * each opening shows every link saved so far; a missing key reads as an empty string, and
	 * LinkListAdapter gets the WebView so that a tapped row loads into it.
	 */
	public void toggleLinks() {
		SharedPreferences links = getSharedPreferences("Links", Context.MODE_PRIVATE);
		String[] urls = new String[links.getInt("LINK_COUNT", 0)];
		for (int i = 0; i < urls.length; i++) {
			urls[i] = links.getString(String.valueOf(i + 1), "");
		}
		linkList.setAdapter(new LinkListAdapter(linkList.getContext(), urls, webView));
		// Flips between VISIBLE and GONE, and any other state becomes VISIBLE.
		linkList.setVisibility(linkList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The webhead is given no id, so it is matched by identity before the id checks.
		if (view == webhead) {
			restore();
		} else if (id == R.id.minimize_button) {
			minimize();
		} else if (id == R.id.save_button) {
			saveLink();
		} else if (id == R.id.links_button) {
			toggleLinks();
		} else if (id == R.id.settings_button) {
			startMinimized(new Intent(this, AirBrowzeSettingsPage.class));
		} else if (id == R.id.close_button) {
			// stopSelf leads to onDestroy, which removes whichever view is showing.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		// Exactly one of the two views is attached at any time, and the minimized flag records
		// which.
		windowManager.removeView(minimized ? webhead : browser);
		super.onDestroy();
	}
}
