/*
 * Checks GrantPermission, the activity that receives a URL in the DOWNLOAD extra. With storage
 * write permission it queues a DownloadManager request into the public Downloads folder and
 * finishes. Without a URL it only shows a toast. When permission is refused, its dialog lets the
 * user give up or open the app's settings page. start builds and resumes the activity with a given
 * URL, and refuse answers its permission request with a denial.
 */
package net.calraren.airbrowze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GrantPermissionTest {

	static GrantPermission start(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrantPermission.class);
		intent.putExtra("DOWNLOAD", url);
		return Robolectric.buildActivity(GrantPermission.class, intent).setup().get();
	}

	@Test
	public void withPermissionTheUrlIsDownloadedIntoDownloads() {
		// Granted up front, so no permission request is made and the download is queued during
		// setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GrantPermission activity = start("http://example.com/files/report.pdf");
		ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals("http://example.com/files/report.pdf", request.getUri().toString());
		// The saved file is named after the URL's last path segment, report.pdf.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "report.pdf"),
			new File(request.getDestination().getPath()));
		assertEquals("Permission Granted ! Downloading... ", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAUrlNothingIsDownloaded() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GrantPermission activity = start(null);
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals("No Download Url", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	static Dialog refuse(GrantPermission activity) {
		// Confirms that the activity asked for permission with request code 108 before answering
		// with that same code.
		assertEquals(108, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(108, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void refusedPermissionOffersToGiveUpOrOpenTheAppSettings() {
		// Each choice needs a fresh activity because both buttons finish the one that shows the
		// dialog.
		GrantPermission giveUp = start("http://example.com/a.zip");
		refuse(giveUp).findViewById(R.id.dontallowbutton).performClick();
		assertEquals("No permission ! Unable to Download", ShadowToast.getTextOfLatestToast());
		assertTrue(giveUp.isFinishing());

		GrantPermission openSettings = start("http://example.com/a.zip");
		refuse(openSettings).findViewById(R.id.opensettingsbutton).performClick();
		Intent details = shadowOf(openSettings).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// The settings screen is aimed at this app through a package: URI.
		assertEquals("package:net.calraren.airbrowze", details.getData().toString());
		assertTrue(openSettings.isFinishing());
	}
}
