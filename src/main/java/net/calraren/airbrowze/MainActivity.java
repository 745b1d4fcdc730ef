/*
 * Start screen of the floating browser. It saves what the user typed as the "Recent" link, then
 * either shows a four-slide tutorial or starts the AirBrowzCore service and closes. Starting the
 * service needs overlay permission from API 23 on: when that is missing, the system settings
 * screen is opened and onActivityResult starts the service once it returns. A SETTINGS extra and
 * the show_start_screen preference decide whether the screen stays up or launches at once. The
 * tutorial flag and the start-screen flag live in the "mysettings" preferences, which the settings
 * page also edits.
 */
package net.calraren.airbrowze;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MainActivity extends Activity {

	/**
	 * Copy of TUTORIAL_STATUS loaded in onCreate; while true, every launch action shows the
	 * tutorial instead of starting the service.
	 */
	public boolean tutorialEnabled = true;

	private AdView adView;

	/**
	 * Uses request code 1001, which onActivityResult matches. Below API 23 it does nothing.
	 */
	public void requestOverlayPermission() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			if (!Settings.canDrawOverlays(this)) 
			{
				Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,Uri.parse("package:" + getPackageName()));
				startActivityForResult(i, 1001);
			}
		}
	}	


	public boolean readTutorialStatus() {
		SharedPreferences tstatusPrefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		return tstatusPrefs.getBoolean("TUTORIAL_STATUS", true);
	}

	/**
	 * A step counter kept in the click listener moves through the slides. Clicks 1 to 4 change the
	 * slide, with the fourth also relabelling the button "Finish". Click 5 saves the tutorial as
	 * done and closes the dialog without starting the service, so the user has to press start
	 * again.
	 */
	public void showTutorial() {
		final Dialog dialog = new Dialog(MainActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_window);
		dialog.setCanceledOnTouchOutside(false);
		final ImageView slides = (ImageView) dialog.findViewById(R.id.slides); 
		final TextView closeTutorial = (TextView) dialog.findViewById(R.id.close_tutorial);
		final TextView tutMessageContent = (TextView) dialog.findViewById(R.id.tut_message_content);
		final TextView tutMessage = (TextView) dialog.findViewById(R.id.tut_message);
		closeTutorial.setText("Next");
		closeTutorial.setOnClickListener(new View.OnClickListener() {
				private int step = 0;

				@Override
				public void onClick(View p1) {
					if (step == 0) {
						slides.setImageResource(R.drawable.ic_detective);
						tutMessage.setText("Instant Search");
						tutMessageContent.setText("Search things instantly form the your Home screen");
						step++;
					} else if (step == 1) {
						slides.setImageResource(R.drawable.ic_exercise);
						tutMessage.setText("Improved Performance");
						tutMessageContent.setText("Improved Stability by minimized resource utilization");
						step++;
					} else if (step == 2) {
						slides.setImageResource(R.drawable.ic_run);
						tutMessage.setText("Now More Dynamic");
						tutMessageContent.setText("Application runs much faster! Now with easy to use UI");
						step++;
					}
					else if (step == 3)
					{
						slides.setImageResource(R.drawable.ic_angel);
						tutMessage.setText("Background Restrictions");
						tutMessageContent.setText("For better app experience set No Restriction to background data");
						closeTutorial.setText("Finish");
						step++;
					}
					else {
						setTutorialStatus(false);
						dialog.dismiss();
					}
				}
			});
		dialog.show();
	}

	/**
	 * Updates both the stored flag and the field, so the next launch action in this session skips
	 * the tutorial.
	 */
	public void setTutorialStatus(boolean status) {
		SharedPreferences tstatusPrefs = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = tstatusPrefs.edit();
		editor.putBoolean("TUTORIAL_STATUS", status);
		editor.commit();
		tutorialEnabled = status;
	}

	public void saveRecentLink(String link) {
		String preURL = "";
		if (!link.startsWith("https://") && !link.startsWith("http://")) 
		{
			if (link.startsWith("www.") || link.startsWith("m.")) {
				preURL = "http://";
			}
			else if (link.contains(".com") || link.contains(".org") || link.contains(".net")) 
			{
				preURL = "http://www.";
				link = link.replace(" ", "");
			}
			else
			{
				preURL = "https://www.google.com/search?q=";
				link = Uri.encode(link).replace("%20", "+");
			}
			link = preURL.concat(link);
		} 
		// Same file and key that the about activity writes to when it receives a link.
		SharedPreferences.Editor recentPref = getSharedPreferences("recentLinks", Context.MODE_PRIVATE).edit();
		recentPref.putString("Recent", link);
		recentPref.commit();
	}

	public void launchOrTutorial()
	{
		if (tutorialEnabled == true)
		{
			showTutorial();
		}
		else
		{
			try 
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					// Without the permission the service is not started here; onActivityResult
					// starts it after the user comes back from the settings screen.
					if (!Settings.canDrawOverlays(this))
					{
						requestOverlayPermission();
					}
					else {
						startCoreService();
					}
				}
				else {
					startCoreService();
				}
			} 
			catch (Exception e) 
			{
				Toast.makeText(this,"Internal Error",Toast.LENGTH_LONG).show();
			}

		}
	}

	public void startCoreService() {
		Intent intent = new Intent(getApplicationContext(), AirBrowzCore.class);
		try {
			// Any running instance is stopped before the service is started again; failures from
			// stopping are ignored.
			stopService(new Intent(getApplicationContext(), AirBrowzCore.class));
		} catch (Exception e) {}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 a background-started service has to be started as a foreground service.
			startForegroundService(intent);
		} else {
			startService(intent);
		}
		// The activity closes once the service has been started.
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{
			if (requestCode == 1001) 
			{
				// The permission is checked again rather than relying on resultCode, because the
				// settings screen does not report a grant through it.
				if (!Settings.canDrawOverlays(this)) 
				{
					Toast.makeText(this, "No Draw Over App Permission", Toast.LENGTH_LONG).show();
					finish();
				} 
				else 
				{
					startCoreService();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final TextView searchText =(TextView) findViewById(R.id.search_text);
		TextView logoText = (TextView) findViewById(R.id.textnamelogo);
		Typeface logoFont = Typeface.createFromAsset(getAssets(),"fonts/GAB.ttf");
		logoText.setTypeface(logoFont);
		tutorialEnabled = readTutorialStatus();
		
		// Ad

		adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
		// Find the Ad Container
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.ad_container);

		// Add the ad view to your activity layout
		adContainer.addView(adView);
		// Request an ad
		AdListener adListener = new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				// Ad error callback
				Toast.makeText(MainActivity.this,"Loading ...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Ad loaded callback
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		};
		AdView.AdViewLoadConfig loadAdConfig = adView.buildLoadAdConfig().withAdListener(adListener).build();
		adView.loadAd(loadAdConfig);
		Typeface startButtonFont = Typeface.createFromAsset(getAssets(), "fonts/PNR.ttf");
		final TextView startButton = (TextView) findViewById(R.id.startit);
		final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox1);
		startButton.setTypeface(startButtonFont);
		final Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
		scaleAnimation.setDuration(100);
		// "NOTBYITSELF" comes from the settings page's Back handler; "RESET" or a stored
		// show_start_screen of false launches straight away; with no extra, the screen stays up.
		Bundle extras = getIntent().getExtras();
		String settings = "ITSELF";
		if (extras != null) {
			settings = extras.getString("SETTINGS", "ITSELF");
		}
		final SharedPreferences pref = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();

		if (settings.equals("NOTBYITSELF")) // Returning from the settings page
		{
			adView.loadAd();
			if (pref.getBoolean("show_start_screen", true)) {
				// The checkbox is the inverse of show_start_screen, the same as the switch on the
				// settings page.
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		} 
		else if (settings.equals("RESET") || (pref.getBoolean("show_start_screen", true) == false)) 
		{
			launchOrTutorial();
		} 
		else 
		{
			adView.loadAd();
			// show_start_screen is already true on this path, because false takes the branch
			// above.
			editor.putBoolean("show_start_screen", true);
			editor.commit();
		}

		// Commits at every click, so ticking the box makes later cold starts skip this screen.
		checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					if (checkBox.isChecked()) {
						editor.putBoolean("show_start_screen", false);
					} else {
						editor.putBoolean("show_start_screen", true);
					}
					editor.commit();
				}
			});


		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// Only the keyboard's Go action triggers a launch. Returning false leaves the
					// event unconsumed.
					if (actionId == EditorInfo.IME_ACTION_GO) {
						if (!searchText.getText().toString().equals("")) 
						{
	                    	 saveRecentLink(searchText.getText().toString());
	                     }                   
						launchOrTutorial();
					}
					return false;
				}
			});

		startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View p1)
				{
					// Blank input leaves the previous "Recent" link as it was.
					if (!searchText.getText().toString().equals("")) 
						{
	                    	 saveRecentLink(searchText.getText().toString());
	                     }
					startButton.startAnimation(scaleAnimation);
					launchOrTutorial();
				}
			});
	 }

	@Override
	protected void onDestroy() {
		// The ad view is destroyed before super tears down the activity.
		adView.destroy();
		super.onDestroy();
	}
}
