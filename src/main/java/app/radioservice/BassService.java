/*
 * Plays an internet radio stream through the BASS library inside an Android service. A global
 * broadcast with an int command code opens, pauses, resumes or records the stream, and the service
 * reports progress back with local "senddata" broadcasts that carry a status code and text.
 * Opening runs on a worker thread. After that, BASS calls downloadProc for each downloaded block,
 * which is written to the recording file while one is open, and calls metaSync on each metadata
 * change to reread the title. The current channel handle is kept in the static chan, and
 * showNotification rebuilds notification 1 after each change of state.
 */
package app.radioservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import app.Preferences.HistoryPref;
import app.constant.information;
import app.util.Logger;

import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;
import com.zalnorix.HomeActivityNew;
import com.zalnorix.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the station's stream through BASS. HomeActivityNew commands it with global
 * "send_to_service_data" broadcasts (int extra "activityMessage"); it answers with local "senddata"
 * broadcasts (int extra "serviceMessage", String extra "message").
 */
public class BassService extends Service {

	public static MediaPlayer mediaPlayer;
	/**
	 * Handle of the current BASS stream. It is 0 after a failed open, and each open frees it and
	 * replaces it.
	 */
	public static int chan;
	/**
	 * Extension of the temporary recording file, so the file is named temp_radio.mp3.
	 */
	public static String fileformat = ".mp3";

	private static final String ACTION_TOGGLE = "app.radioservice.TOGGLE";
	private static final String CHANNEL_ID = "radio";

	/**
	 * Last StreamTitle read from the metadata. It is null from each open until a title arrives,
	 * and while it is null code 23 answers with code 4 and the app name instead of code 3.
	 */
	private String title;
	/**
	 * Open only while recording. It is guarded by the service's monitor because downloadProc
	 * writes to it from a BASS thread while setRecording may close it.
	 */
	private FileOutputStream recording;

	private final BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Code 21 opens the last saved stream url, 23 repeats the title and state, 24 pauses,
			// 25 resumes, 22 starts or stops recording according to recStatus, and 20 only
			// refreshes the notification. Any other code, including 0 when the extra is missing,
			// does nothing.
			switch (intent.getIntExtra("activityMessage", 0)) {
				case 21:
					final String url = HistoryPref.getInstance(getApplicationContext()).Get_Last_Album_Url();
					// BASS_StreamCreateURL blocks while it connects, so the stream is opened away
					// from the main thread, where receivers run.
					new Thread() {
						public void run() {
							openStream(url);
						}
					}.start();
					break;
				case 23:
					send(title == null ? 4 : 3, title == null ? getString(R.string.app_name) : title);
					send(9, null);
					break;
				case 24:
					BASS.BASS_ChannelPause(chan);
					showNotification();
					break;
				case 25:
					BASS.BASS_ChannelPlay(chan, false);
					send(5, null);
					showNotification();
					break;
				case 22:
					setRecording(intent.getBooleanExtra("recStatus", false));
					break;
				case 20:
					showNotification();
					break;
			}
		}
	};

	/** Relays the system's volume change to the home screen's bar. */
	private final BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("vol_changed"));
		}
	};

	private final BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
		public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
			// Uses the same lock as setRecording, so a block is never written to a stream that is
			// being closed.
			synchronized (BassService.this) {
				if (recording != null) {
					try {
						recording.getChannel().write(buffer);
					} catch (IOException e) {
						Logger.error("Recording: " + e);
					}
				}
			}
		}
	};

	private final BASS.SYNCPROC metaSync = new BASS.SYNCPROC() {
		public void SYNCPROC(int handle, int channel, int data, Object user) {
			// Rereads the title on each metadata change; readTitle sends code 3 only when the
			// title differs.
			readTitle(channel);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		BASS.BASS_Init(-1, 44100, 0);
		register(activityReceiver, "send_to_service_data");
		register(volumeReceiver, "android.media.VOLUME_CHANGED_ACTION");
	}

	private void register(BroadcastReceiver receiver, String action) {
		// From API 33 a receiver must be registered as exported or not; both of these are
		// registered as not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(action));
		}
	}

	/** The notification's play/pause action comes back here. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_TOGGLE.equals(intent.getAction())) {
			boolean playing = BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
			if (playing) {
				BASS.BASS_ChannelPause(chan);
			} else {
				BASS.BASS_ChannelPlay(chan, false);
			}
			// Code 12 tells the screen the state the tap left: "pause" when the stream was playing
			// before the tap, "play" otherwise.
			send(12, playing ? "pause" : "play");
			showNotification();
		}
		// If the process is killed, the service is not recreated.
		return START_NOT_STICKY;
	}

	private void openStream(String url) {
		send(1, "Connecting...");
		// Frees the previous stream and clears its title before the new one opens, so at most one
		// channel is held.
		BASS.BASS_StreamFree(chan);
		title = null;
		// downloadProc receives each downloaded block, and that is what a recording saves.
		int handle = BASS.BASS_StreamCreateURL(url, 0, 0, downloadProc, null);
		if (handle == 0) {
			// Resets chan so later pause, play and state queries refer to no stream. Code 2
			// reports the failure.
			chan = 0;
			send(2, null);
			return;
		}
		chan = handle;
		send(1, "Buffering...");
		// Registers metaSync for later metadata changes; the readTitle call below reads the title
		// already present at open.
		BASS.BASS_ChannelSetSync(handle, BASS.BASS_SYNC_META, 0, metaSync, null);
		BASS.BASS_ChannelPlay(handle, false);
		// Code 4 shows the app name as a placeholder until readTitle sends a real title with code
		// 3.
		send(4, getString(R.string.app_name));
		readTitle(handle);
		send(9, null);
		showNotification();
	}

	/** Takes StreamTitle out of the ICY metadata, e.g. "StreamTitle='Artist - Song';". */
	private void readTitle(int channel) {
		Object meta = BASS.BASS_ChannelGetTags(channel, BASS.BASS_TAG_META);
		if (meta == null) {
			return;
		}
		String tags = meta.toString();
		int start = tags.indexOf("StreamTitle='");
		if (start < 0) {
			return;
		}
		start += "StreamTitle='".length();
		// For "StreamTitle='A - B';StreamUrl='';", start points just past the opening quote and
		// end at "';", giving "A - B". Without a closing "';" the rest of the string is taken.
		int end = tags.indexOf("';", start);
		String newTitle = tags.substring(start, end < 0 ? tags.length() : end);
		// Empty and unchanged titles are not sent again, so each song is announced once.
		if (!newTitle.isEmpty() && !newTitle.equals(title)) {
			title = newTitle;
			send(3, title);
		}
	}

	private synchronized void setRecording(boolean on) {
		try {
			if (recording != null) {
				recording.close();
				recording = null;
			}
			// FileOutputStream truncates, so starting again overwrites temp_radio from the
			// beginning.
			if (on) {
				recording = new FileOutputStream(new File(HomeActivityNew.DOWNLOAD_PATH, "temp_radio" + fileformat));
			}
		} catch (IOException e) {
			Logger.error("Recording: " + e);
		}
	}

	private void send(int serviceMessage, String message) {
		Intent intent = new Intent("senddata");
		intent.putExtra("serviceMessage", serviceMessage);
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/** Notification 1: the station and what it plays, with a play/pause action. */
	private void showNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		// FLAG_IMMUTABLE exists only from API 23, so older versions pass 0.
		int immutable = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), immutable);
		PendingIntent toggle = PendingIntent.getService(this, 1, new Intent(this, BassService.class).setAction(ACTION_TOGGLE), immutable);
		boolean playing = BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
		// When no artist has been parsed (ARTIST is empty), the raw title is shown; otherwise the
		// text is the artist and the album.
		String text = information.ARTIST.isEmpty() ? title : information.ARTIST + " - " + information.ALBUM;
		// The notification is ongoing only while playing, so a paused one can be swiped away.
		Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon_grey)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(open)
				.addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, getString(playing ? R.string.pause : R.string.play), toggle)
				.setOngoing(playing)
				.build();
		// Uses id 1 every time, so each call replaces the notification rather than adding another.
		manager.notify(1, notification);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(activityReceiver);
		unregisterReceiver(volumeReceiver);
		// The recording is closed before the stream is freed, and downloadProc writes nothing once
		// the field is null.
		setRecording(false);
		BASS.BASS_StreamFree(chan);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
