package com.zalnorix;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;

import host.Host;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts the app as its launcher would, through the host, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	Host host;

	HomeActivityNew startHome() throws Exception {
		host = new Host(true);
		host.launch(SplashActivity.class);
		host.runUntil(20000, () -> host.last(HomeActivityNew.class) != null && !text(R.id.tv_title).isEmpty());
		return host.last(HomeActivityNew.class);
	}

	String text(int id) {
		return ((TextView) host.last(HomeActivityNew.class).findViewById(id)).getText().toString();
	}

	void click(int id) {
		host.last(HomeActivityNew.class).findViewById(id).performClick();
		host.step();
	}

	/** Sends the home screen a message as BassService does, and lets the screen handle it. */
	void serviceSays(int serviceMessage, String message) {
		LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("senddata").putExtra("serviceMessage", serviceMessage).putExtra("message", message));
		host.step();
	}

	boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	@After
	public void freeStreams() {
		BASS.BASS_Free();
	}
}
