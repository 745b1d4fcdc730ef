/*
 * Short-lived activity that makes sure external-storage write access is held and then hands the
 * URL from its "DOWNLOAD" extra to the system DownloadManager, closing itself afterwards. onCreate
 * either asks for the permission or calls the result handler directly, so all outcomes go through
 * onRequestPermissionsResult. That handler checks the live permission state: when it is missing, a
 * dialog lets the user quit or open the app's system settings, and otherwise the download is
 * queued.
 */
package net.calraren.airbrowze;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

public class GrantPermission extends Activity {	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_permission);
		// Request code 108 is passed back to the result handler but is not checked there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{                                                                                                    
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
			}
			// Already granted, or granted at install below API 23: the result handler downloads
			// and finishes.
			else {onRequestPermissionsResult(108, new String[0], new int[0]);}
		
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
				// Reads the current permission state instead of grantResults, so the direct call
				// from onCreate with empty arrays gives the same result as a real callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{
				final Dialog dialog = new Dialog(this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView (R.layout.writespermissiondialog);

				final  TextView   dontAllowButton = (TextView)dialog.findViewById(R.id.dontallowbutton);
				dontAllowButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) 
						{
						Toast.makeText(GrantPermission.this,"No permission ! Unable to Download",Toast.LENGTH_LONG).show();
						dialog.dismiss();
						finish();
				     	}
			     	});

				// Opens this app's details page in system settings so the user can grant access by
				// hand. This activity then finishes without downloading, and the download has to
				// be started again.
				final  TextView   goToPrefButton = (TextView)dialog.findViewById(R.id.opensettingsbutton);
				goToPrefButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view)
						{
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

							dialog.dismiss();
							finish();
				  		}
			    	});

					dialog.show();
			}
			else{
				try
				{
						String downloadlink = getIntent().getStringExtra("DOWNLOAD");
						// The name keeps the last slash: a link ending in "/a/file.zip" gives
						// "/file.zip", which becomes the path under the public Downloads folder.
						String fileName = downloadlink.substring(downloadlink.lastIndexOf('/'));
						DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadlink));
						DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						req.allowScanningByMediaScanner();
						// The notification shows while the file downloads and remains once it is
						// complete.
						req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						dm.enqueue(req);
						Toast.makeText(GrantPermission.this,"Permission Granted ! Downloading... ",Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					// A missing extra makes downloadlink null, and any such failure in this block
					// ends up here.
					Toast.makeText(GrantPermission.this,"No Download Url",Toast.LENGTH_SHORT).show();
				}
					// Finishes whether the download was queued or failed; only the dialog path
					// keeps the activity open.
					finish();
				}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
