/*
 * Checks the home screen's other features through its buttons and navigation drawer: sharing, the
 * social pages in WebviewActivity, the floating menu, the exit dialog, the sleep timer, the
 * wake-up alarm and the equalizer. Started activities are read from host.startedActivities;
 * alarms, dialogs, toasts and notifications are read from Robolectric shadows. host.advance moves
 * time forward so that delayed work runs without real waiting.
 */
package com.zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Process;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.constant.information;
import app.preference.AdPreference;
import app.radioservice.BassService;
import app.util.VerticalSeekBar;

import com.WakeUp_Alarm.AlarmActivity;
import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

	/**
	 * Returns the intent of the most recent activity start, the last entry in the list.
	 */
	private Intent lastStarted() {
		return host.startedActivities.get(host.startedActivities.size() - 1);
	}

	private void drawerItem(HomeActivityNew home, int id) {
		// Fires a drawer menu item as a tap would, then lets the work it posts run.
		home.navigationView.getMenu().performIdentifierAction(id, 0);
		host.step();
	}

	@Test
	public void shareButtonAndDrawerOpenChooser() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.iv_share);
		// The send intent sits in the chooser's EXTRA_INTENT, not on the chooser itself.
		Intent send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, lastStarted().getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(" I am Listening to "));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
		drawerItem(home, R.id.nav_share);
		send = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The drawer's share text ends with the store url, while the button's ends with the
		// package name.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(information.Playstore_Url));
	}

	@Test
	public void socialPagesFromFabMenuAndDrawer() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.fab);
		int[] fabs = {R.id.facebook, R.id.twitter, R.id.insta};
		int[] items = {R.id.nav_facebook, R.id.nav_twitter, R.id.nav_instagram};
		String[] urls = {information.Facebook_URL, information.Twitter_URL, information.Instagram_URL};
		// Each floating button opens its page in WebviewActivity; the matching drawer item is
		// checked on its started intent, which carries the same Url extra.
		for (int i = 0; i < 3; i++) {
			click(fabs[i]);
			assertEquals(urls[i], host.last(WebviewActivity.class).getIntent().getStringExtra("Url"));
			drawerItem(home, items[i]);
			assertEquals(urls[i], lastStarted().getStringExtra("Url"));
		}
		// The WebView is the activity's only content view, so it is child 0 of
		// android.R.id.content.
		ViewGroup page = host.last(WebviewActivity.class).findViewById(android.R.id.content);
		assertEquals(information.Instagram_URL, shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void fabMenuOpensAndClosesAndMenuOpensDrawer() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.fab);
		// Opening the floating menu makes all three buttons clickable; closing it makes them
		// unclickable again.
		assertTrue(home.fab1.isClickable() && home.fab2.isClickable() && home.fab3.isClickable());
		click(R.id.fab);
		assertFalse(home.fab1.isClickable() || home.fab2.isClickable() || home.fab3.isClickable());
		click(R.id.menu);
		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		host.runUntil(2000, () -> {
			drawer.computeScroll(); // what each frame's draw does on a device
			return drawer.isDrawerOpen(Gravity.START);
		});
		assertTrue(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void exitAsksAndYesEndsTheApp() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// "No" closes the dialog. Back then moves the task to the background instead of ending the
		// app.
		dialog.findViewById(R.id.tv_no).performClick();
		assertFalse(dialog.isShowing());
		home.onBackPressed();
		assertTrue(shadowOf(home).isTaskMovedToBack());
		// fab7 opens the same exit dialog. "Yes" shows a toast and removes notification 1, and the
		// process has been killed once 400 ms have run.
		click(R.id.fab7);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		assertEquals(host.app.getString(R.string.genegel), ShadowToast.getTextOfLatestToast());
		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(manager).getNotification(1));
		host.run(400);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void sleepTimerStopsPlaybackWhenItsTimeHasPassed() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.iv_sleep);
		// Opening the timer screen has saved a time in AdPreference.
		assertTrue(AdPreference.getInstance(host.app).get_prev_time() > 0);
		TimerActivity timer = host.last(TimerActivity.class);
		((NumberPicker) timer.findViewById(R.id.np_minutes)).setValue(5);
		timer.findViewById(R.id.btn_start_timer).performClick();
		assertTrue(timer.isFinishing());
		// Four of the five minutes leave the stream playing; the fifth stops the service and its
		// channel.
		host.advance(Duration.ofMinutes(4));
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
		host.advance(Duration.ofMinutes(1));
		assertTrue(host.services.isEmpty());
		assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
		// The home screen closed, and its onDestroy ran: it no longer hears the service.
		assertTrue(home.isFinishing());
		// Code 1 would set the status text if a receiver were still registered.
		serviceSays(1, "after");
		assertFalse(text(R.id.txtStreamStatus).equals("after"));
	}

	@Test
	public void wakeUpAlarmStartsTheRadioAtItsTime() throws Exception {
		startHome();
		click(R.id.wake_up);
		AlarmActivity alarm = host.last(AlarmActivity.class);
		TimePicker picker = alarm.findViewById(R.id.tp_alarm);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		Calendar now = Calendar.getInstance();
		// If now is 10:30, +2 gives 12:30 today and −1 gives 09:30, which is already past, so the
		// alarm is set for tomorrow. Each set replaces the last alarm, so exactly one stays
		// scheduled.
		for (int hoursAhead : new int[] {2, -1}) {
			Calendar at = (Calendar) now.clone();
			at.add(Calendar.HOUR_OF_DAY, hoursAhead);
			picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
			picker.setCurrentMinute(at.get(Calendar.MINUTE));
			alarm.findViewById(R.id.btn_set_alarm).performClick();
			// Seconds and milliseconds are zeroed as AlarmActivity does, so the trigger times
			// compare exactly.
			at.set(Calendar.SECOND, 0);
			at.set(Calendar.MILLISECOND, 0);
			if (hoursAhead < 0) {
				at.add(Calendar.DAY_OF_MONTH, 1);
			}
			assertEquals(at.getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
			assertEquals(1, alarms.getScheduledAlarms().size());
		}
		assertTrue(((TextView) alarm.findViewById(R.id.tv_alarm)).getText().length() > 0);
		// Firing the alarm's PendingIntent starts SplashActivity, as at a normal launch.
		alarms.peekNextScheduledAlarm().operation.send();
		host.step();
		assertEquals(SplashActivity.class.getName(), lastStarted().getComponent().getClassName());
		assertNotNull(host.last(SplashActivity.class));
	}

	@Test
	public void equalizerFromDrawerRestoresAndSavesPresets() throws Exception {
		HomeActivityNew home = startHome();
		drawerItem(home, R.id.nav_equalizer);
		EqualizerActivity eq = host.last(EqualizerActivity.class);
		assertEquals("60", ((TextView) eq.findViewById(R.id.tv_1)).getText().toString());
		assertEquals("14000", ((TextView) eq.findViewById(R.id.tv_5)).getText().toString());
		Spinner spinner = eq.findViewById(R.id.spinner);
		assertEquals(3, spinner.getSelectedItemPosition());
		assertEquals(10, spinner.getCount());
		spinner.setSelection(1);
		host.step();
		// Bars are offset by 1500, so for preset 1 a progress of 2000 means +500 and 1300 means
		// −200.
		assertEquals(1500 + 500, ((VerticalSeekBar) eq.findViewById(R.id.bar_1)).getProgress());
		assertEquals(1500 - 200, ((VerticalSeekBar) eq.findViewById(R.id.bar_3)).getProgress());
		((VerticalSeekBar) eq.findViewById(R.id.bar_2)).setProgress(1800);
		// Moving bar 2 to 1800 sets band 1 to 1800 − 1500 = 300.
		assertEquals(300, eq.mEquaLizer.getBandLevel((short) 1));
		Equalizer effect = eq.mEquaLizer;
		drawerItem(home, R.id.nav_equalizer);
		EqualizerActivity again = host.last(EqualizerActivity.class);
		spinner = again.findViewById(R.id.spinner);
		assertEquals(1, spinner.getSelectedItemPosition());
		// Reopening the screen keeps the chosen preset and reuses the same Equalizer object.
		assertSame(effect, again.mEquaLizer);
		// A level above the lower bound plus 2000 mB keeps its place on the bar.
		spinner.setSelection(5);
		host.step();
		// Preset 5 sets band 2 to 900, which the bar shows as 1500 + 900 = 2400.
		assertEquals(1500 + 900, ((VerticalSeekBar) again.findViewById(R.id.bar_3)).getProgress());
		assertEquals(900, again.mEquaLizer.getBandLevel((short) 2));
	}
}
