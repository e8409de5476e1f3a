/*
 * Runs the home screen together with BassService and checks playback: the stream plays and titles
 * are split into artist and album, album art is shown, a stream that cannot open brings up the
 * closed-station dialog, play and pause work from both the button and the notification, leaving
 * home keeps or stops the service, the volume bar follows, and recordings are saved under a name
 * or thrown away. The stream, titles and images arrive asynchronously, so each test waits with
 * host.runUntil for the state it needs. Static state in BassService and information is read
 * directly.
 */
package com.zalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.widget.EditText;
import android.widget.SeekBar;

import app.constant.information;
import app.radioservice.BassService;

import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;

import host.Host;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaybackTest extends AppTest {

	@Test
	public void streamPlaysAndItsTitleIsSplit() throws Exception {
		HomeActivityNew home = startHome();
		// The first title can be the app name, so this waits for a song title that contains a
		// dash.
		host.runUntil(5000, () -> text(R.id.tv_title).contains("-"));
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
		// Once the stream plays, the status line is hidden and the record button is enabled.
		assertFalse(visible(home.findViewById(R.id.txtStreamStatus)));
		assertTrue(home.findViewById(R.id.iv_record).isEnabled());
		assertEquals("Nilufer Kaya - Deniz Feneri", text(R.id.tv_title));
		assertEquals("Nilufer Kaya", information.ARTIST);
		// The title is split at the dash, and the album keeps the space that followed it.
		assertEquals(" Deniz Feneri", information.ALBUM);
	}

	@Test
	public void titleWithoutDashIsAllAlbum() throws Exception {
		startHome();
		host.runUntil(20000, () -> text(R.id.tv_title).equals("Radyocu Station Jingle"));
		// With no dash, the artist is "NA" and the whole title becomes the album.
		assertEquals("NA", information.ARTIST);
		assertEquals("Radyocu Station Jingle", information.ALBUM);
	}

	@Test
	public void albumArtOfKnownArtistElseDefault() throws Exception {
		// Cleared first, so the wait below only ends on art fetched during this test.
		information.IMAGE = "";
		HomeActivityNew home = startHome();
		// The art url is the artist's image url with size=extralarge appended.
		host.runUntil(10000, () -> information.IMAGE.endsWith("size=extralarge"));
		assertEquals("http://ws.audioscrobbler.com/art/nilufer.png?size=extralarge", information.IMAGE);
		// The artist's image is a teal square (#00838F), the default background a dark blue one.
		host.runUntil(5000, () -> Color.green(backgroundPixel(home)) > 0x70);
		// Teal has high green and almost no red, unlike the dark blue default, so this shows the
		// artist's image was drawn.
		assertTrue(Color.green(backgroundPixel(home)) > 0x70 && Color.red(backgroundPixel(home)) < 0x10);
		host.runUntil(10000, () -> text(R.id.tv_title).startsWith("The Unknowns"));
		// For an artist with no image, the background becomes plain white while IMAGE keeps the
		// previous url.
		host.runUntil(3000, () -> home.findViewById(R.id.iv_background).getBackground() instanceof ColorDrawable);
		assertEquals(Color.WHITE, ((ColorDrawable) home.findViewById(R.id.iv_background).getBackground()).getColor());
		assertEquals("http://ws.audioscrobbler.com/art/nilufer.png?size=extralarge", information.IMAGE);
	}

	/**
	 * Reads a pixel inside the bitmap. It returns 0 while the background is not yet a bitmap,
	 * which keeps runUntil waiting.
	 */
	private int backgroundPixel(HomeActivityNew home) {
		Object background = home.findViewById(R.id.iv_background).getBackground();
		return background instanceof BitmapDrawable ? ((BitmapDrawable) background).getBitmap().getPixel(2, 2) : 0;
	}

	@Test
	public void unopenableStreamShowsStationClosed() throws Exception {
		host = new Host(true);
		// Starts the service and the home screen without SplashActivity, with a url at which the
		// stream cannot open.
		host.app.startService(new Intent(host.app, BassService.class));
		host.step();
		information.Song_Url = "http://localhost:8000/closed";
		host.launch(HomeActivityNew.class);
		host.runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(host.app.getString(R.string.istasyonkapali), text(R.id.txtStreamStatus));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		// Closed with OK, the dialog lets the next error show.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		// Code 2 is the message the service sends when an open fails.
		serviceSays(2, null);
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void playPauseFromButtonAndNotification() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.iv_playpause);
		assertEquals("pause", home.findViewById(R.id.iv_playpause).getTag());
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
		// The handle is kept to tell the reopened stream apart from the paused one.
		int paused = BassService.chan;
		click(R.id.iv_playpause);
		// Playing again opens the stream anew (message 21), then plays it (25).
		host.runUntil(10000, () -> BassService.chan != paused && BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING);
		assertEquals("play", home.findViewById(R.id.iv_playpause).getTag());
		assertFalse(home.findViewById(R.id.iv_playpause).isSelected());
		// After the pause and play, one receiver hears the service: a title is passed on once.
		betweenTitles();
		int sent = shadowOf(host.app).getBroadcastIntents().size();
		serviceSays(3, "Solo");
		assertEquals(sent + 1, shadowOf(host.app).getBroadcastIntents().size());

		NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1);
		// Fires the notification's play/pause action, which reaches onStartCommand with the toggle
		// action and pauses the stream.
		notification.actions[0].actionIntent.send();
		host.step();
		assertEquals(BASS.BASS_ACTIVE_PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
		assertEquals("pause", home.findViewById(R.id.iv_playpause).getTag());
		assertTrue(home.findViewById(R.id.iv_playpause).isSelected());
	}

	/** Waits for the next title and its album-art answer, so that none is pending. */
	private void betweenTitles() throws Exception {
		String title = text(R.id.tv_title);
		host.runUntil(7000, () -> !text(R.id.tv_title).equals(title));
		host.run(800);
	}

	@Test
	public void leavingHomeWhilePlayingKeepsTheStreamElseStopsTheService() throws Exception {
		HomeActivityNew home = startHome();
		betweenTitles();
		// Closing home while the stream plays leaves the stream playing.
		home.finish();
		host.step();
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
		HomeActivityNew again = host.launch(HomeActivityNew.class);
		assertEquals(BASS.BASS_ACTIVE_PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
		// Pausing first means that closing home this time stops the service and its stream.
		click(R.id.iv_playpause);
		betweenTitles();
		again.finish();
		host.step();
		assertTrue(host.services.isEmpty());
		assertEquals(BASS.BASS_ACTIVE_STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
	}

	@Test
	public void volumeBarFollowsVolumeKeys() throws Exception {
		HomeActivityNew home = startHome();
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// Sets the music volume to 3 and sends the system broadcast; BassService relays it as
		// "vol_changed" and the bar follows.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		host.app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
		host.step();
		assertEquals(3, ((SeekBar) home.findViewById(R.id.seekbar)).getProgress());
	}

	@Test
	public void recordingSavesTheStreamUnderTheGivenName() throws Exception {
		startHome();
		// The first click starts recording, and the 1500 ms run lets stream data reach the file
		// before the second click stops it and asks for a name.
		click(R.id.iv_record);
		host.run(1500);
		click(R.id.iv_record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("show1");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.step();
		File saved = new File(HomeActivityNew.DOWNLOAD_PATH, "show1.mp3");
		// More than 8000 bytes shows stream data was saved, and the temp file is no longer there.
		assertTrue(saved.length() > 8000);
		assertFalse(new File(HomeActivityNew.DOWNLOAD_PATH, "temp_radio.mp3").exists());
	}

	@Test
	public void cancelDiscardsRecordingAndPlayIsRefusedWhileRecording() throws Exception {
		HomeActivityNew home = startHome();
		click(R.id.iv_record);
		// While recording, play/pause is refused with a toast and the button stays at "play".
		click(R.id.iv_playpause);
		assertEquals("Please stop recording first", ShadowToast.getTextOfLatestToast());
		assertEquals("play", home.findViewById(R.id.iv_playpause).getTag());
		host.run(700);
		click(R.id.iv_record);
		File temp = new File(HomeActivityNew.DOWNLOAD_PATH, "temp_radio.mp3");
		// The temp file holds data before the dialog is answered; cancelling deletes it.
		assertTrue(temp.length() > 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		host.step();
		assertFalse(temp.exists());
	}
}
