/*
 * Runs the main player screen of a radio app: it starts BassService, sends it commands and shows
 * the service's replies in the buttons, title, artwork and status text. onCreate calls init and
 * AddListener before SetList. SetList calls StartService, which creates the shared
 * intentForService and registers RefreshDataBroadCast, and then calls onBassServiceConnected to
 * ask for playback. Every later command is that intent sent with an "activityMessage" code, such
 * as 21 from startMusicPlayer. Replies carry a "serviceMessage" code and can start a Last.fm
 * artist lookup that fills the station image and a blurred background. The play button's tag,
 * mirrored in the static TAG, holds the action of the next tap, and onDestroy reads it to decide
 * whether to free BASS and stop the service.
 */
package com.zalnorix;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.Preferences.HistoryPref;
import app.constant.information;
import app.imageloader.ImageLoader;
import app.preference.AdPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.WakeUp_Alarm.AlarmActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.caldevex.radyocu.R;
import com.un4seen.bass.BASS;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivityNew extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Mirrors the play button's tag, "play" or "pause", as a public static value. onClick,
	 * MyTimerTask and the code-12 reply set both together, but StartService changes only the tag.
	 */
	public static String TAG = "pause";

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public static String DOWNLOAD_PATH;
	ImageView kapat, menu, iv_share, iv_sleep, btnForward, btnBackward;
	/**
	 * Static, so the view is shared state. Its tag names what the next tap does. It is selected
	 * when a tap sends 24, and unselected when a tap sends 25 or on several service replies.
	 */
	public static ImageView iv_playpause;
	public static ImageView iv_record;
	AdRequest adRequest1;
	FloatingActionButton fab, fabclose, fab1, fab2, fab3;
	FrameLayout relative;
	RelativeLayout relative_chronometer, relative_duration;
	CircularImageView iv_station;
	LinearLayout iv_background, linearLayout;
	public static Chronometer chronometer;
	Handler myHandler;
	NavigationView navigationView;
	DrawerLayout drawer;
	SleeperTimeBroadcast mSTimeBroadcast;
	InterstitialAd interstitialAd;
	private Animation rotate_forward, rotate_backward;
	private Animation fab_open, fab_close;
	private ImageLoader mImageLoader;
	/**
	 * Each StartService call creates this anew, and every command reuses it. Extras persist
	 * between sends: "progress" or "recStatus" stay on later broadcasts until StartService
	 * replaces the intent, and activityMessage keeps its last code until overwritten.
	 */
	private Intent intentForService;
	private boolean isErrorDialogShow;
	private TextView tvBufferStatus;
	private TextView tv_title;
	Toolbar toolbar = null;

	/**
	 * True from the record tap that starts recording until the one that stops it. While it is set,
	 * a play tap that would start playback only shows a toast.
	 */
	private boolean isRec;
	/**
	 * Playback URL that SetList derives from urls by removing every "url="; onClick and
	 * onBassServiceConnected read it.
	 */
	private String url;

	/**
	 * The URL as onCreate passed it to SetList, with "https:" already turned into "http:". It is
	 * kept so that a pause tap can call SetList again.
	 */
	String urls;
	ImageView Wake_up;
	/**
	 * Read only by the code-14 reply: with "prev", the play button is unselected only when this is
	 * not 0.
	 */
	public int position;
	private boolean permissionToRecordAccepted = false;

	private boolean permissionToWriteAccepted = false;

	private boolean permissionToReadAccepted = false;

	/**
	 * The order matters: onRequestPermissionsResult reads grantResults[0], [1] and [2] as record,
	 * write and read.
	 */
	private String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
	private RefreshDataBroadCast refreshBroadCast;

	/**
	 * MyTimerTask compares these two. Both start at 0, so they are equal until something changes
	 * one of them.
	 */
	long total_duration = 0;
	long current_duration = 0;
	/**
	 * True until the first interstitial closes. While it is true, an ad may show without the
	 * REQUIRED_TIME gap check, and nothing in this class sets it back to true.
	 */
	private boolean isAdShown = true;
	private long currentTime;
	private long prevTime = 0;
	private boolean isLoaded = false;
	private VolumeChangedBroadcast mVolumeChangedBroadcast;
	private AudioManager audioManager;
	SeekBar seekBar;
	Boolean isFabOpen = false;

	private TextView tv_start_time, tv_finish_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidermenu);
		// Static and overwritten on every onCreate. setAudioName renames or deletes recordings in
		// this folder.
		DOWNLOAD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name);


		int requestCode = 200;
		// The result arrives in onRequestPermissionsResult with request code 200. Below Android 6
		// no request is made here.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
			requestPermissions(permissions, requestCode);

		Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// Both branches create the folder when it is not already a directory.
		if (isSDPresent) {
			File file = new File(DOWNLOAD_PATH);
			if (!file.isDirectory())
				file.mkdirs();
		} else {
			File file = new File(DOWNLOAD_PATH);
			if (!file.isDirectory())
				file.mkdirs();
		}

		init();
		AddListener();

		LoadInterstitial();

		// SetList below calls StartService, which sets the tag to "play", so this value lasts only
		// if SetList is not reached.
		iv_playpause.setTag("pause");
		if (!information.Song_Url.equals(null) || !information.Song_Url.isEmpty()) {
			if (information.Song_Url.startsWith("https:")) {
				urls = information.Song_Url.replace("https:", "http:");
				SetList(urls);
			} else {
				urls = information.Song_Url;
				SetList(urls);
			}
		}

		myHandler = new Handler();

		String Record_status = getResources().getString(R.string.recording_status);
		String admov_status = getResources().getString(R.string.admob_status);
		// Only "true" or "false", in any case, change visibility; any other value leaves the
		// layout default.
		if (Record_status.equalsIgnoreCase("true")) {
			iv_record.setVisibility(View.VISIBLE);
		} else if (Record_status.equalsIgnoreCase("false")) {
			iv_record.setVisibility(View.GONE);
		}

		setVolumeControls();
		mSTimeBroadcast = new SleeperTimeBroadcast();
		// ACTION_SLEEP ends this screen through SleeperTimeBroadcast, and "vol_changed" keeps the
		// seek bar at the current music volume. Both receivers are local and are removed in
		// onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter(TimerActivity.ACTION_SLEEP));
		mVolumeChangedBroadcast = new VolumeChangedBroadcast();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mVolumeChangedBroadcast, new IntentFilter("vol_changed"));

		MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_id));
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner is requested whatever admob_status says. The status only sets visibility, and
		// values other than "true" or "false" leave it as laid out.
		mAdView.loadAd(adRequest);
		if (admov_status.equalsIgnoreCase("true")) {
			mAdView.setVisibility(View.VISIBLE);

		} else if (admov_status.equalsIgnoreCase("false")) {
			mAdView.setVisibility(View.GONE);
		}


		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		navigationView = (NavigationView) findViewById(R.id.nav_view);

		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(@NonNull MenuItem item) {
				switch (item.getItemId()) {
					case R.id.nav_facebook:
						face();
						break;
					case R.id.nav_twitter:
						twit();
						break;
					case R.id.nav_instagram:
						instagram();
						break;
					case R.id.nav_share:
						share();
						break;
					case R.id.nav_equalizer:
						startActivity(new Intent(HomeActivityNew.this, EqualizerActivity.class));
						break;

				}
				// Returning false leaves the tapped item unmarked as selected in the drawer.
				return false;
			}

		});


	}

	/**
	 * face, twit and instagram each open WebviewActivity with the page address from information in
	 * the "Url" extra.
	 */
	private void face() {
		Intent i = new Intent(this, WebviewActivity.class);
		i.putExtra("Url", information.Facebook_URL);
		startActivity(i);
	}

	private void twit() {
		Intent i = new Intent(this, WebviewActivity.class);
		i.putExtra("Url", information.Twitter_URL);
		startActivity(i);
	}

	private void instagram() {

		Intent i = new Intent(this, WebviewActivity.class);
		i.putExtra("Url", information.Instagram_URL);
		startActivity(i);
	}


	private void share() {
		String AppNAme = getResources().getString(R.string.app_name);
		String link = information.Playstore_Url;
		// The text is the Listening string, the current ALBUM, the Text3 string and the app name,
		// followed by Text2 and the Play Store link.
		String shareBody = getResources().getString(R.string.Listening) + information.ALBUM + getResources().getString(R.string.Text3) + AppNAme;
		String Share = getResources().getString(R.string.Text2) + link;

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareBody + Share);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));

	}

	protected void stopmus() {
		if (BassService.mediaPlayer != null) {
			BassService.mediaPlayer.stop();
			BassService.mediaPlayer = null;
		}
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// Only drags by the user send code 32 with the new progress.
		if (fromUser) {
			intentForService.putExtra("progress", progress);
			intentForService.putExtra("activityMessage", 32);
			sendBroadcast(intentForService);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Each call builds a new intentForService, dropping extras set on the previous one, and
	 * replaces the registered RefreshDataBroadCast with a new one in refreshBroadCast, so one
	 * receiver hears the service; onDestroy unregisters it. It also resets the buttons to the
	 * "play" and "start_rec" states.
	 */
	public void StartService() {
		// Starts BassService first if isMyServiceRunning does not find it.
		isAudioPlayService();
		intentForService = new Intent("send_to_service_data");
		mImageLoader = ImageLoader.getInstance(this);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
		refreshBroadCast = new RefreshDataBroadCast();
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast, new IntentFilter("senddata"));
		iv_playpause.setTag("play");
		iv_playpause.setSelected(false);
		iv_record.setSelected(true);
		iv_record.setTag("start_rec");
	}
	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// The match is on the fully qualified class name as a string, so renaming or moving
			// BassService makes this return false. From Android 8, getRunningServices lists only
			// the caller's own services, which still covers this check.
			if ("app.radioservice.BassService".equals(service.service.getClassName())) {
				Logger.error("  MusicPlayer Service Is running...");
				return true;
			}
		}
		Logger.error("  MusicPlayer Service Is not running...");
		return false;
	}

	private void isAudioPlayService() {
		if (!isMyServiceRunning()) {
			Logger.error("  MusicPlayer Service Start ...");
			startService(new Intent(this, BassService.class));
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 200:
				// An interrupted request delivers empty arrays, which count as a denial.
				permissionToRecordAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				permissionToWriteAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
				permissionToReadAccepted = grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED;

				break;
		}
		// These checks run for any request code and use the flags' last values, which start false.
		// Any one of the three being denied ends the screen.
		if (!permissionToRecordAccepted) {
			finish();
		}
		if (!permissionToWriteAccepted) {
			finish();
		}
		if (!permissionToReadAccepted) {
			finish();
		}
	}

	public void onBackPressed() {

		// If the service is running, the task moves to the background and playback is left alone;
		// otherwise the exit dialog asks before closing.
		if (isMyServiceRunning()) {
			moveTaskToBack(true);
		} else {
			Showdialoge();
		}
	}

	/**
	 * Must run before AddListener, setVolumeControls and SetList, which all use the views found
	 * here.
	 */
	public void init() {


		relative = (FrameLayout) findViewById(R.id.relative);
		tv_title = (TextView) relative.findViewById(R.id.tv_title);
		tv_title.setSelected(true);
		iv_playpause = (ImageView) relative.findViewById(R.id.iv_playpause);

		iv_station = (CircularImageView) relative.findViewById(R.id.iv_songimage);

		iv_station.setBorderColor(getResources().getColor(R.color.grey_color));
		iv_station.setBorderWidth(10);
		iv_station.addShadow();
		iv_station.setShadowRadius(15);
		iv_station.setShadowColor(Color.RED);


		relative_chronometer = (RelativeLayout) findViewById(R.id.relative_chronometer);

		relative_duration = (RelativeLayout) findViewById(R.id.relative_duration);

		linearLayout = (LinearLayout) findViewById(R.id.linear);

		iv_share = (ImageView) findViewById(R.id.iv_share);

		iv_sleep = (ImageView) findViewById(R.id.iv_sleep);

		tvBufferStatus = (TextView) findViewById(R.id.txtStreamStatus);

		iv_record = (ImageView) findViewById(R.id.iv_record);

		chronometer = (Chronometer) findViewById(R.id.chronometer);

		iv_background = (LinearLayout) findViewById(R.id.iv_background);

		Wake_up = (ImageView) findViewById(R.id.wake_up);

		btnForward = (ImageView) relative.findViewById(R.id.btnForward);
		btnBackward = (ImageView) relative.findViewById(R.id.btnBackward);
		seekBar = (SeekBar) relative.findViewById(R.id.seekbar);
		// setVolumeControls in onCreate later replaces this listener with its own, so the
		// activity's own seek bar callbacks stop running.
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setVisibility(View.VISIBLE);
		btnForward.setVisibility(View.GONE);
		btnBackward.setVisibility(View.GONE);

		kapat = (ImageView) findViewById(R.id.exit);
		menu = (ImageView) findViewById(R.id.menu);
		fab = (FloatingActionButton) findViewById(R.id.fab);
		fabclose = (FloatingActionButton) findViewById(R.id.fab7);
		fab1 = (FloatingActionButton) findViewById(R.id.facebook);
		fab2 = (FloatingActionButton) findViewById(R.id.insta);
		fab3 = (FloatingActionButton) findViewById(R.id.twitter);

		fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
		fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
		rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
		rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);


	}

	/**
	 * Flips isFabOpen. The three social buttons are clickable only while it is true, and each
	 * state runs the matching rotate and open or close animations.
	 */
	public void animateFAB() {

		if (isFabOpen) {

			fab.startAnimation(rotate_backward);
			fab1.startAnimation(fab_close);
			fab2.startAnimation(fab_close);
			fab3.startAnimation(fab_close);
			fab1.setClickable(false);
			fab2.setClickable(false);
			fab3.setClickable(false);
			isFabOpen = false;
			Log.d("fab", "close");

		} else {

			fab.startAnimation(rotate_forward);
			fab1.startAnimation(fab_open);
			fab2.startAnimation(fab_open);
			fab3.startAnimation(fab_open);
			fab1.setClickable(true);
			fab2.setClickable(true);
			fab3.setClickable(true);
			isFabOpen = true;
			Log.d("fab", "open");

		}
	}

	public void Showdialoge() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside does not close the dialog; the back key still can.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog);
		RelativeLayout relative = (RelativeLayout) dialog.findViewById(R.id.relative);
		TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
		TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);

		// A transparent window lets the dialog layout draw its own background.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();

		tv_yes.setOnClickListener(new View.OnClickListener() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Yes removes the notification, and then geckapat ends the app.
				clearNotification();
				geckapat();
			}
		});

		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

	}

	private void AddListener() {
		iv_playpause.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_sleep.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		Wake_up.setOnClickListener(this);
		fab.setOnClickListener(this);
		fabclose.setOnClickListener(this);
		fab1.setOnClickListener(this);
		fab2.setOnClickListener(this);
		fab3.setOnClickListener(this);
		kapat.setOnClickListener(this);
		menu.setOnClickListener(this);

	}

	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels this app's notification with id 1; other ids are left alone.
		notificationManager.cancel(1);

	}

	public void geckapat() {
		Toast.makeText(this, R.string.genegel, Toast.LENGTH_LONG).show();
		final Handler handler = new Handler();
		// The posted task runs 300 ms later on this thread's looper. It finishes the activity and
		// then kills the process.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				HomeActivityNew.this.finish();
				Process.killProcess(Process.myPid());

			}
		}, 300);
		// onDestroy is called directly, before the delayed task runs, so the BASS cleanup, the
		// service stop and the receiver removal happen at once.
		onDestroy();
	}

	private void setVolumeControls() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The seek bar spans 0 to the music stream's maximum, for example 0 to 15, and starts at
		// the current level, for example 7.
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBar.setMax(maxVol);
		seekBar.setProgress(curVol);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs on every change, including setProgress from VolumeChangedBroadcast, because
				// fromUser is ignored. Flag 0 changes the volume without showing the system volume
				// panel or playing a sound.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Like face(), but takes the clicked view and ignores it; the facebook floating button uses
	 * it.
	 */
	public void face(View view) {
		Intent chrome = new Intent(this, WebviewActivity.class);
		chrome.putExtra("Url", information.Facebook_URL);
		startActivity(chrome);
	}

	@Override
	public void onClick(View v) {
		// Starts true and turns false only in the alarm and sleep cases, when the last ad opened
		// too recently.
		boolean isTimePassed = true;

		switch (v.getId()) {

			case R.id.iv_playpause:
				if (iv_playpause.getTag().toString().equalsIgnoreCase("play")) {
					if (isRec) {
						Toast.makeText(getApplicationContext(), "Please stop recording first", Toast.LENGTH_SHORT).show();
					} else {

						if (url.startsWith("http://")) {
							intentForService.putExtra("activityMessage", 24);
							sendBroadcast(intentForService);
							iv_playpause.setTag("pause");
							TAG = "pause";
							iv_playpause.setSelected(true);
						} else {
							startMusicPlayer();
							intentForService.putExtra("activityMessage", 24);
							sendBroadcast(intentForService);
							iv_playpause.setTag("pause");
							TAG = "pause";
							iv_playpause.setSelected(true);
						}
					}
				} else {
					SetList(urls);

					if (url.startsWith("http://")) {
						intentForService.putExtra("activityMessage", 25);
						sendBroadcast(intentForService);
						iv_playpause.setSelected(false);
						iv_playpause.setTag("play");
						TAG = "play";
					} else {
						startMusicPlayer();
						sendBroadcast(intentForService);
						iv_playpause.setSelected(false);
						iv_playpause.setTag("play");
						TAG = "play";
					}
				}

				break;
			case R.id.iv_share:
				String AppNAme = getResources().getString(R.string.app_name);
				// The link is the Play Store page built from this package's name. Unlike share(),
				// the message here is fixed English text, not string resources.
				String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
				String shareBody = " I am Listening to " + information.ALBUM + " on " + AppNAme;
				String Share = ".You too can listen by using this app: " + link;

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareBody + Share);
				startActivity(Intent.createChooser(intent, "Share via"));

				break;
			case R.id.wake_up: {

				currentTime = System.currentTimeMillis();
				// isTimePassed is false when an ad opened less than REQUIRED_TIME (1000 ms) ago, going
				// by the time onAdOpened saved in AdPreference.
				if (currentTime - AdPreference.getInstance(this).get_prev_time() < information.REQUIRED_TIME) {
					isTimePassed = false;
				}

				// The ad shows only when it is loaded and either no ad has closed yet or the gap
				// since the last one is long enough. AlarmActivity opens in both branches.
				if (interstitialAd.isLoaded() && (isAdShown || isTimePassed)) {

					startActivity(new Intent(HomeActivityNew.this, AlarmActivity.class));
					interstitialAd.show();
					Log.d("MyAd", "show");
				} else {

					startActivity(new Intent(HomeActivityNew.this, AlarmActivity.class));
				}}
				break;
			case R.id.iv_sleep:
				currentTime = System.currentTimeMillis();
				if (currentTime - AdPreference.getInstance(this).get_prev_time() < information.REQUIRED_TIME) {
					isTimePassed = false;
				}

				// Same ad rule as the alarm button, but it opens TimerActivity.
				if (interstitialAd.isLoaded() && (isAdShown || isTimePassed)) {

					startActivity(new Intent(HomeActivityNew.this, TimerActivity.class));
					interstitialAd.show();
					Log.d("MyAd", "show");
				} else {

					startActivity(new Intent(HomeActivityNew.this, TimerActivity.class));
				}
				break;
			case R.id.iv_record: {
				// Rec_Status is a different resource from recording_status, which only sets this
				// button's visibility in onCreate.
				String Record_status = getResources().getString(R.string.Rec_Status);
				if (Record_status.equalsIgnoreCase("false")) {
					Toast.makeText(this, "Recording Not Available in Current Version", Toast.LENGTH_LONG).show();
				} else {
					// Starting restarts the chronometer from zero, and isRec then blocks starting
					// playback. Stopping opens the name prompt first, but its OK or Cancel can
					// only act after code 22 below has gone out.
					if (iv_record.getTag().toString().equalsIgnoreCase("start_rec")) {
						iv_record.setSelected(false);
						chronometer.setVisibility(View.VISIBLE);
						chronometer.setBase(SystemClock.elapsedRealtime());
						chronometer.start();
						iv_record.setTag("stop_rec");
						isRec = true;
					} else {
						iv_record.setSelected(true);
						isRec = false;
						chronometer.setVisibility(View.GONE);
						setAudioName();
						chronometer.stop();
						iv_record.setTag("start_rec");
					}
					// Code 22 carries the new recStatus: true to start, false to stop.
					intentForService.putExtra("activityMessage", 22);
					intentForService.putExtra("recStatus", isRec);
					sendBroadcast(intentForService);
				}
			}
			break;
			case R.id.fab:
				animateFAB();
				break;
			case R.id.facebook:
				face(v);
				break;
			case R.id.fab7:
				Showdialoge();
				break;
			case R.id.insta:
				Intent i = new Intent(HomeActivityNew.this, WebviewActivity.class);
				i.putExtra("Url", information.Instagram_URL);
				startActivity(i);
				break;
			case R.id.twitter:
				i = new Intent(HomeActivityNew.this, WebviewActivity.class);
				i.putExtra("Url", information.Twitter_URL);
				startActivity(i);
				break;
			case R.id.menu:
				// Opens the same navigation drawer that the toolbar toggle opens, from the start
				// edge.
				drawer.openDrawer(Gravity.START);
				break;
			case R.id.exit:
				Showdialoge();
				break;
		}
	}

	public void LoadInterstitial() {
		// The listener is set before the first request, so its callbacks also cover the first
		// load.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// A new ad is requested as soon as one closes, and isAdShown turns false, so later
				// ads need the time gap.
				requestNewInterstitial();
				isAdShown = false;
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				isLoaded = false;
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// The open time goes to AdPreference, where onClick reads it for the gap check.
				prevTime = System.currentTimeMillis();
				AdPreference.getInstance(HomeActivityNew.this).save_prev_time(prevTime);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				isLoaded = true;
			}
		});
		requestNewInterstitial();
	}

	public void requestNewInterstitial() {
		adRequest1 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest1);

	}

	@Override
	public void onDestroy() {
		// BASS is freed and the service stopped only while the tag is "pause", as after a tap that
		// started playback. The three receivers are removed in every case.
		if (iv_playpause.getTag().toString().equalsIgnoreCase("pause")) {
			BASS.BASS_Free();
			stopService(new Intent(getApplicationContext(), BassService.class));
		}
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mVolumeChangedBroadcast);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Shows at most one dialog at a time. The flag is cleared when the dialog goes, by OK, back or
	 * an outside tap.
	 */
	void Error(String es) {

		// runOnUiThread runs at once when already on the UI thread and posts the work otherwise.
		// RunnableParam carries the message into run as param.
		runOnUiThread(new RunnableParam(es) {
			public void run() {
				if (!isErrorDialogShow) {
					isErrorDialogShow = true;
					new AlertDialog.Builder(HomeActivityNew.this).setMessage((String) param).setPositiveButton("OK", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface arg0) {
							isErrorDialogShow = false;
						}
					}).show();
				}
			}
		});
	}

	/**
	 * An existing stream is reused only when the URL matches the last saved one and BASS reports
	 * the channel as playing. Otherwise playback starts, and a differing URL is saved first.
	 */
	private void onBassServiceConnected() {
		// The comparison ignores case, so URLs that differ only in letter case count as the same
		// stream.
		if (HistoryPref.getInstance(getApplicationContext()).Get_Last_Album_Url().equalsIgnoreCase(url)) {
			Logger.error("Enter in the first condition");
			if (BASS.BASS_ChannelIsActive(BassService.chan) == BASS.BASS_ACTIVE_PLAYING) {
				Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
				tvBufferStatus.setVisibility(View.GONE);
				// Code 23 asks about the stream that is already playing, instead of starting it
				// with 21.
				intentForService.putExtra("activityMessage", 23);
				sendBroadcast(intentForService);
				iv_playpause.setSelected(false);
			} else {
				startMusicPlayer();
			}
		} else {
			Logger.error("Enter in the else condition");
			HistoryPref.getInstance(getApplicationContext()).Set_Last_Album_Url(url);
			startMusicPlayer();
		}

	}

	private void startMusicPlayer() {
		Log.e("player", "inside player");
		// Puts 21 into the shared intent, so a later send of that intent without a new code
		// repeats 21.
		intentForService.putExtra("activityMessage", 21);
		sendBroadcast(intentForService);
		Logger.error("Play Stream");
	}

	private void setAudioName() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Save Recording");
		alert.setMessage("Enter the recording name");
		final EditText input = new EditText(this);
		alert.setView(input);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();

				// Rename the temporary recording to the name the user entered
				File dir = new File(DOWNLOAD_PATH);
				// For example, with fileformat ".mp3" and input "morning", temp_radio.mp3 becomes
				// morning.mp3 in DOWNLOAD_PATH. fileformat goes back to ".mp3" only when the
				// temporary file existed.
				File from = new File(dir, "temp_radio" + BassService.fileformat);
				File to = new File(dir, value + BassService.fileformat);
				if (from.exists()) {
					from.renameTo(to);
					BassService.fileformat = ".mp3";
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancel deletes the temporary recording that OK would have renamed.
				String filename = DOWNLOAD_PATH + "/temp_radio" + BassService.fileformat;
				if (new File(filename).isFile()) {
					new File(filename).delete();
				}
			}
		});

		alert.show();
	}

	public void SetList(String newsUrl) {
		// StartService must run first, because it creates the intent and receiver that
		// onBassServiceConnected uses at the end.
		StartService();
		// Every "url=" is removed, so "url=" followed by an address leaves just the address.
		url = newsUrl.replace("url=", "");
		Log.e("url==", url);

		// The grey app icon fills the station image, and a blurred 500 by 500 copy of the
		// background drawable fills the layout background until a lookup supplies artist art.
		Glide.with(HomeActivityNew.this).load(R.drawable.app_icon_grey).placeholder(R.drawable.app_icon_grey).dontAnimate().into(iv_station);


		Glide.with(this).load(R.drawable.background)
				.asBitmap()
				.transform(new BlurTransformation(this))
				.into(new SimpleTarget<Bitmap>(500, 500) {
					@Override
					public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
						Drawable dr = new BitmapDrawable(resource);
						// setBackground needs API 16; on older versions the blurred image is not
						// applied.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							iv_background.setBackground(dr);
						}
					}
				});

		onBassServiceConnected();
	}

	private void AlbumArtParsing(String artistName, String albumName) throws UnsupportedEncodingException {


		// Both names are trimmed and then form-encoded, so "Some Band" becomes "Some+Band". Only
		// the artist goes into the request.
		artistName = artistName.trim();
		albumName = albumName.trim();
		artistName = URLEncoder.encode(artistName, "UTF-8");
		albumName = URLEncoder.encode(albumName, "UTF-8");

		// Last.fm's artist.getinfo method with JSON output. The key comes from information, and
		// AsyncHttpClient sends the request as a POST.
		String apiUrl = "http://ws.audioscrobbler.com/2.0/?method=artist.getinfo&api_key=" + information.LAST_FM_KEY_NEW + "&artist=" + artistName + "&format=json";

		System.out.println("---apiUrl----" + apiUrl);
		Log.d("apiUrl", apiUrl);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(apiUrl, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println("----response album art----" + responseString);
				// An answer that comes after the screen is gone, e.g. when the sleep timer ended
				// during the lookup, has no views to fill.
				if (isDestroyed()) {
					return;
				}


				try {

					JSONObject jobj = new JSONObject(responseString);
					// Reads artist.image and takes the fourth entry's "#text". A missing key, or
					// fewer than four entries, throws JSONException and leads to the grey icon
					// below.
					String json_image = jobj.getString("artist");
					String arr_images = new JSONObject(json_image).getString("image");

					arr_images = new JSONArray(arr_images).getJSONObject(3).getString("#text");
					// A non-empty URL sets the station image and a blurred background from it,
					// stores it in information.IMAGE and sends code 20.
					if (!arr_images.isEmpty()) {
						Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).dontAnimate().into(iv_station);


						Glide.with(HomeActivityNew.this).load(arr_images).asBitmap().transform(new BlurTransformation(HomeActivityNew.this)).into(new SimpleTarget<Bitmap>(500, 500) {
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
								Drawable dr = new BitmapDrawable(resource);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									iv_background.setBackground(dr);
								}
							}
						});
						information.IMAGE = arr_images;
						intentForService.putExtra("activityMessage", 20);
						sendBroadcast(intentForService);
					} else {


						System.out.println("----arr_images inside---" + arr_images);

						// For an empty URL, Glide gets the empty string with the grey icon as
						// placeholder. The background is cleared and set to plain white, using the
						// theme-aware getColor from Android 6 on.
						Glide.with(HomeActivityNew.this).load(arr_images).placeholder(R.drawable.app_icon_grey).dontAnimate().into(iv_station);

						iv_background.setBackgroundResource(0);
						if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
							iv_background.setBackgroundColor(getResources().getColor(R.color.md_white_1000, getApplication().getTheme()));
						} else {
							iv_background.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
						}

					}
				} catch (JSONException e) {
					Glide.with(HomeActivityNew.this).load(R.drawable.app_icon_grey).placeholder(R.drawable.app_icon_grey).dontAnimate().into(iv_station);

					// A colour resource is no image that Glide can decode, so the colour is set directly.
					iv_background.setBackgroundColor(getResources().getColor(R.color.md_white_1000));

					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {

			}
		});


	}

	/**
	 * A Runnable that stores one value for an anonymous subclass's run to read; its own run does
	 * nothing.
	 */
	class RunnableParam implements Runnable {
		Object param;

		RunnableParam(Object p) {
			param = p;
		}

		public void run() {

		}
	}

	public class RefreshDataBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing serviceMessage reads as 0, which no case handles, so such broadcasts are
			// ignored.
			switch (intent.getIntExtra("serviceMessage", 0)) {

				case 16:
				    Log.d("finish", "yeh yeh yeh !!");
					// Code 16 closes this screen, which runs onDestroy.
					finish();
					break;

				case 1:
					((TextView) findViewById(R.id.txtStreamStatus)).setText(intent.getExtras().getString("message"));
					break;

				case 2:
					((TextView) findViewById(R.id.txtStreamStatus)).setText(getResources().getString(R.string.istasyonkapali));
					// Code 2 shows the station-closed text in the status line and also in the
					// Error dialog.
					Error(getResources().getString(R.string.istasyonkapali));
					break;

				case 3:


					tv_title.setText(intent.getExtras().getString("message"));


					String title = intent.getExtras().getString("message");
					String artist = "";
					String album = "";
					// Only the first hyphen splits, so "A-B-C" gives artist "A" and album "B-C". A
					// title without a hyphen gets artist "NA" and skips the art lookup.
					if (title.contains("-")) {

						try {
							// For "Artist - Song" and "Artist-Song" this gives artist "Artist",
							// trimmed of the spaces around it, and album " Song" or "Song" with
							// any leading space kept.
							artist = title.substring(0, title.indexOf("-")).trim();
							album = title.substring(title.indexOf("-") + 1, title.length());
						} catch (StringIndexOutOfBoundsException e) {
							Log.d("title", title);
							Log.d("artist", artist);
						}
						Log.d("title", title);
						Log.d("artist", artist);

						information.ARTIST = artist;
						information.ALBUM = album;

						// Code 20 is sent with the new ARTIST and ALBUM before the lookup, and
						// AlbumArtParsing sends it again once it finds art.
						intentForService.putExtra("activityMessage", 20);
						sendBroadcast(intentForService);

						Log.d("album", album);
						try {
							// AlbumArtParsing trims the album's leading space.
							AlbumArtParsing(artist, album);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						information.ARTIST = "NA";
						information.ALBUM = title;
						intentForService.putExtra("activityMessage", 20);
						sendBroadcast(intentForService);
					}
					break;

				case 20:
					Logger.error("Songs Playing...");
					break;

				case 4:
					((TextView) findViewById(R.id.txtStreamStatus)).setText(intent.getExtras().getString("message"));
					tv_title.setText(intent.getExtras().getString("message"));
					break;
				case 5:
					iv_playpause.setSelected(false);
					break;

				case 12:
					// The tag follows the notification's toggle, so the next tap does the opposite.
					TAG = intent.getExtras().getString("message");
					iv_playpause.setTag(TAG);
					// Message "play" unselects the button; any other value selects it.
					if (intent.getExtras().getString("message").equalsIgnoreCase("play")) {
						iv_playpause.setSelected(false);
					} else {
						iv_playpause.setSelected(true);
					}
					break;

				case 14:

					// With "prev", the button is unselected only when position is not 0; any other
					// message selects it.
					if (intent.getExtras().getString("message").equalsIgnoreCase("prev")) {
						Log.d("index", "" + position);
						if (position != 0) {
							iv_playpause.setSelected(false);
						}
					} else {
						iv_playpause.setSelected(true);
					}
					break;

				case 9:
					// Code 9 hides the buffer status, enables recording and unselects the play
					// button.
					tvBufferStatus.setVisibility(View.GONE);
					iv_record.setEnabled(true);
					iv_playpause.setSelected(false);
					break;
			}
		}
	}


	public void SetTotalDuration(long fullLength) {


		// Minutes are total minutes, not wrapped at the hour, and seconds are the remainder.
		// 125000 ms gives "02:05", and 3725000 ms gives "62:05".
		tv_finish_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(fullLength), TimeUnit.MILLISECONDS.toSeconds(fullLength) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fullLength))));

	}

	public void SetCurrentDuration(long fullLength) {


		// Same mm:ss rule for the elapsed time. Seconds are truncated, so 59999 ms gives "00:59".
		tv_start_time.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(fullLength), TimeUnit.MILLISECONDS.toSeconds(fullLength) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(fullLength))));

	}

	private class MyTimerTask extends TimerTask {
		public void run() {
			// A TimerTask runs off the UI thread, so the work goes through runOnUiThread before it
			// touches views.
			HomeActivityNew.this.runOnUiThread(new Runnable() {
				public void run() {

					String cr = String.valueOf(current_duration);
					String tl = String.valueOf(total_duration);

					// Comparing the strings is the same as comparing the two values. When they are
					// equal, playback starts with 21 and 24 and the tag turns to "pause"; the
					// service is then started if it is not running.
					if (cr.equals(tl)) {
						startMusicPlayer();
						intentForService.putExtra("activityMessage", 24);
						sendBroadcast(intentForService);
						iv_playpause.setTag("pause");
						TAG = "pause";
						iv_playpause.setSelected(true);
					}
					isAudioPlayService();
				}
			});

		}
	}


	/**
	 * Any broadcast received here finishes the activity, which runs onDestroy.
	 */
	private class SleeperTimeBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d("broadcast", "ooooo");

			// onDestroy then stops the service only if the play button's tag is "pause".
			finish();
		}
	}


	private class VolumeChangedBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The filter already limits this receiver to "vol_changed". setProgress also triggers
			// the seek bar listener, which sets the stream to the volume it already has.
			if (intent.getAction().equalsIgnoreCase("vol_changed")) {
				if (audioManager == null)
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int curVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

				seekBar.setProgress(curVol);
			}
		}
	}
}
