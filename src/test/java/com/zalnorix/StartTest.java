/*
 * Tests the app's start path under Host. A normal start leaves the station's URLs set, BassService
 * running and the ad view visible on the home screen. With the config server down, the app shows
 * the server error toast and kills its process before any home screen opens. A denied permission
 * request, an empty permission result or serviceSays(16, null) each finish the home screen.
 */
package com.zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import app.constant.information;
import app.radioservice.BassService;

import com.caldevex.radyocu.R;

import host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

	@Test
	public void splashAppliesItsOwnStationBlockAndOpensHome() throws Exception {
		HomeActivityNew home = startHome();
		assertEquals("http://localhost:8000/live", information.Song_Url);
		assertEquals("https://www.instagram.com/radyocu", information.Instagram_URL);
		assertEquals("https://www.facebook.com/radyocu", information.Facebook_URL);
		assertTrue(host.services.containsKey(BassService.class));
		assertTrue(visible(home.findViewById(R.id.adView)));
	}

	@Test
	public void configServerDownShowsErrorAndCloses() throws Exception {
		host = new Host(false);
		host.launch(SplashActivity.class);
		// Runs for up to 10 seconds of real time and returns as soon as the process has been
		// killed.
		host.runUntil(10000, () -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(host.app.getString(R.string.xml_server_error), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(host.last(HomeActivityNew.class));
	}

	@Test
	public void deniedPermissionOrServiceFinishClosesHome() throws Exception {
		host = new Host(true);
		// Host then answers the permission request made during launch with PERMISSION_DENIED for
		// every permission.
		host.grantPermissions = false;
		host.launch(SplashActivity.class);
		host.runUntil(10000, () -> host.last(HomeActivityNew.class) != null);
		assertTrue(host.last(HomeActivityNew.class).isFinishing());
		host.grantPermissions = true;
		HomeActivityNew home = host.launch(HomeActivityNew.class);
		// An interrupted request delivers empty arrays.
		home.onRequestPermissionsResult(200, new String[0], new int[0]);
		assertTrue(home.isFinishing());
		home = host.launch(HomeActivityNew.class);
		serviceSays(16, null);
		assertTrue(home.isFinishing());
	}
}
