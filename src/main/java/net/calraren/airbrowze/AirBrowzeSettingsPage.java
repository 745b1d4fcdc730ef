/*
 * Settings screen that mirrors options kept in the "mysettings" preferences file, which
 * MainActivity also reads. onCreate restores each switch and slider from stored values and only
 * then attaches listeners, so restoring does not write anything back. Switches commit at once;
 * sliders commit only when the finger lifts. Leaving with Back reopens the main screen in its
 * "returning from settings" mode, and the toast asks for a relaunch because the stored values are
 * only picked up then.
 */
package net.calraren.airbrowze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AirBrowzeSettingsPage extends AppCompatActivity {

	  /**
	   * Assigned in onCreate and shared by every listener below, which all write through this one
	   * editor.
	   */
	  SharedPreferences prefs        = null;
      SharedPreferences.Editor prefsEditor = null;


	  private Switch   desktopSwitch         = null;
	  private Switch   lightModeSwitch       = null;
	  private Switch   resumeSwitch          = null;
	  private Switch   startScreenSwitch     = null;
	  private SeekBar  sizeSeekBar           = null;
	  private SeekBar  transparencySeekBar   = null;
	  private TextView transparencyText      = null;
	  private TextView aboutContentText      = null;
	  private TextView aboutText             = null;
	  private TextView desp1Text             = null;
	  private TextView desp2Text             = null;
	  private TextView desp3Text             = null;
	  private TextView desp4Text             = null;
	  private TextView appearanceTitleText   = null;


	/**
	 * super finishes this activity; the new MainActivity then sees SETTINGS = "NOTBYITSELF" and
	 * shows its start screen instead of launching straight away.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Toast.makeText(this,"Relaunch app to apply changes",Toast.LENGTH_LONG).show();
		Intent settingsBackPressIntent = new Intent(AirBrowzeSettingsPage.this,MainActivity.class);
		settingsBackPressIntent.putExtra("SETTINGS","NOTBYITSELF");
		settingsBackPressIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(settingsBackPressIntent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_browze_settings_page);

		  // Loads the font asset once and applies the same Typeface to every label and to the
		  // custom title.
		  Typeface face = Typeface.createFromAsset(getAssets(), "fonts/PNR.ttf");
	      desktopSwitch = (Switch)findViewById(R.id.request_desktop_view_switch);
	      lightModeSwitch = (Switch)findViewById(R.id.use_light_mode_switch);
		  resumeSwitch = (Switch) findViewById(R.id.resume_from_last_switch);
		  startScreenSwitch = (Switch) findViewById(R.id.start_airbrowze_directly_switch);
	      sizeSeekBar = (SeekBar) findViewById(R.id.webhead_size_seekbar);
	      transparencySeekBar =(SeekBar) findViewById(R.id.webhead_transparency_seekbar);
	      transparencyText= (TextView) findViewById(R.id.webhead_transparency_text);
	      aboutText = (TextView) findViewById(R.id.about_text);
	      aboutContentText = (TextView) findViewById(R.id.about_content_text);
		  desp1Text = (TextView)findViewById(R.id.desp1_text);
          desp2Text = (TextView)findViewById(R.id.desp2_text);
          desp3Text = (TextView)findViewById(R.id.desp3_text);
          desp4Text = (TextView)findViewById(R.id.desp4_text);
          appearanceTitleText = (TextView)findViewById(R.id.appearance_title_text);


		  desktopSwitch.setTypeface(face);
		  lightModeSwitch.setTypeface(face);
		  resumeSwitch.setTypeface(face);
		  startScreenSwitch.setTypeface(face);
		  desktopSwitch.setTypeface(face);
		  transparencyText.setTypeface(face);
		  aboutText.setTypeface(face);
		  aboutContentText.setTypeface(face);
		  desp1Text.setTypeface(face);
		  desp2Text.setTypeface(face);
		  desp4Text.setTypeface(face);
		  desp3Text.setTypeface(face);
		  appearanceTitleText.setTypeface(face);

          // Any failure in this block, including in building the action bar title, is only logged;
          // the listeners below are still attached.
          try {
				  prefs =getSharedPreferences("mysettings", Context.MODE_PRIVATE);
				  prefsEditor = prefs.edit();
				  desktopSwitch.setChecked(prefs.getBoolean("REQUEST_DESKTOP", false));
		          // Stored inverted: a checked switch means show_start_screen is false, so the
		          // main screen is skipped. The default true therefore leaves the switch off.
		          startScreenSwitch.setChecked(!prefs.getBoolean("show_start_screen", true));
			      resumeSwitch.setChecked(prefs.getBoolean("RESUME_LAST", true));
			      lightModeSwitch.setChecked(prefs.getBoolean("LIGHT_MODE",false));
				  // Maximums are set before progress so restored values land within 0–4 (size) and
				  // 0–5 (transparency). The defaults are 3 and 5.
				  sizeSeekBar.setMax(4);
				  transparencySeekBar.setMax(5);
                  transparencySeekBar.setProgress(prefs.getInt("WEBHEAD_TRANSPARENCY_SEEKBAR",5));
                  sizeSeekBar.setProgress(prefs.getInt("WEBHEAD_SIZE",3));
				  ActionBar actionBar = this.getSupportActionBar();
				  TextView title = new TextView(getApplicationContext());
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							  RelativeLayout.LayoutParams.MATCH_PARENT,
							  RelativeLayout.LayoutParams.WRAP_CONTENT);
				  title.setLayoutParams(params);
				  title.setText("AIRBOWZE");
				  title.setTextColor(Color.WHITE);
				  title.setTypeface(face);
				  title.setTextSize(22);
				  // DISPLAY_SHOW_CUSTOM alone replaces the standard title with the TextView built
				  // above.
				  actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				  actionBar.setCustomView(title);
            }
          catch (Exception e)
          {
			  Log.e("AirBrowzeSettingsError","Error");
          }


            // Action Listeners

			desktopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
					prefsEditor.putBoolean("REQUEST_DESKTOP",b).commit();
			}
		    });

	        lightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
			      prefsEditor.putBoolean("LIGHT_MODE",b).commit();
			}
		    });

		resumeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			{
				prefsEditor.putBoolean("RESUME_LAST",b).commit();
			}
		});

		startScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) 
			{
				// Inverted on write to match the read above: switch on stores false.
				prefsEditor.putBoolean("show_start_screen",!b).commit();
			}
		});
			
			
		sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {		
		}

			@Override
			public void onStartTrackingTouch(SeekBar p1) {
			}
		
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
		   {
				// The toast shows the raw step (0–4) that is saved as WEBHEAD_SIZE.
				Toast.makeText(AirBrowzeSettingsPage.this, String.valueOf(seekBar.getProgress()), Toast.LENGTH_LONG).show();
				if (prefsEditor != null)
				{
					prefsEditor.putInt("WEBHEAD_SIZE", seekBar.getProgress()).commit();
				}
			}		

		});
		
		transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar p1, int p2, boolean p3)
			{}

			@Override
			public void onStartTrackingTouch(SeekBar p1) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
		    {
				if (prefsEditor != null)
				{
					// Maps step to alpha as step/10 + 0.5: 0 gives 0.5, 3 gives 0.8, 5 gives 1.0.
					// The float feeds the web head, and the raw step restores the slider on the
					// next visit.
					float alpha = (seekBar.getProgress() / 10f) + 0.5f;
					Toast.makeText(AirBrowzeSettingsPage.this, String.valueOf(alpha), Toast.LENGTH_SHORT).show();
					prefsEditor.putFloat("WEBHEAD_TRANSPARENCY", alpha);
					// The single commit saves both the float put just above and this int, since
					// both are on the same editor.
					prefsEditor.putInt("WEBHEAD_TRANSPARENCY_SEEKBAR", seekBar.getProgress()).commit();
				}
			}
			
		});

     }
}
