/*
 * Handles a link delivered in the intent data. It shows the link, stores it raw as the "Recent"
 * link without the normalization MainActivity applies, stops any running AirBrowzCore service,
 * opens MainActivity and closes. With no data, it just shows the about layout.
 */
package net.calraren.airbrowze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class about extends AppCompatActivity {
	private Boolean linkHandled;

	public void saveRecentLink(String link) {
		SharedPreferences.Editor recentPref = getSharedPreferences("recentLinks", Context.MODE_PRIVATE).edit();
		recentPref.putString("Recent", link);
		recentPref.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try
		{
			Uri data = getIntent().getData();
			if (data != null) {
				Toast.makeText(this, data.toString(), Toast.LENGTH_SHORT).show();
				saveRecentLink(data.toString());
				try {
					// Failures from stopping the service are ignored so MainActivity still opens.
					stopService(new Intent(this, AirBrowzCore.class));
				} catch (Exception e) {}
				linkHandled = true;
				startActivity(new Intent(this, MainActivity.class));
				finish();
			}
		} 
		catch (Exception e)
		{
			// Reached only when handling the link throws; the activity then stays on the about
			// layout.
			linkHandled = false;
			Toast.makeText(this,"Internal Error !",Toast.LENGTH_SHORT).show();
		}
	
  }
}
