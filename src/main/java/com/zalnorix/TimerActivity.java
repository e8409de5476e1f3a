package com.zalnorix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import app.radioservice.BassService;

import com.caldevex.radyocu.R;

/**
 * Sleep timer: the user picks how many minutes to listen; when they have passed, BassService is
 * stopped and ACTION_SLEEP is sent locally. The timer lives on the main looper, past this screen;
 * a new one replaces the old.
 */
public class TimerActivity extends Activity {

	public static final String ACTION_SLEEP = "sleep_timer_end";
	private static final Handler timer = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		final NumberPicker minutes = (NumberPicker) findViewById(R.id.np_minutes);
		minutes.setMinValue(1);
		minutes.setMaxValue(180);
		minutes.setValue(30);
		findViewById(R.id.btn_start_timer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(getApplicationContext(), minutes.getValue());
				Toast.makeText(TimerActivity.this, getString(R.string.timer_set, minutes.getValue()), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	static void start(final Context context, int minutes) {
		timer.removeCallbacksAndMessages(null);
		timer.postDelayed(new Runnable() {
			@Override
			public void run() {
				context.stopService(new Intent(context, BassService.class));
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_SLEEP));
			}
		}, minutes * 60000L);
	}
}
