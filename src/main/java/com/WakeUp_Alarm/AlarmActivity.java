package com.WakeUp_Alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.caldevex.radyocu.R;
import com.zalnorix.SplashActivity;

import java.util.Calendar;

/**
 * Wake-up alarm: at the chosen time of day AlarmManager starts the app from SplashActivity, so the
 * station plays as at any start. A time already past today means that time tomorrow; a new alarm
 * replaces the old.
 */
public class AlarmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm);
		final TimePicker picker = (TimePicker) findViewById(R.id.tp_alarm);
		final TextView status = (TextView) findViewById(R.id.tv_alarm);
		findViewById(R.id.btn_set_alarm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar at = Calendar.getInstance();
				at.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
				at.set(Calendar.MINUTE, picker.getCurrentMinute());
				at.set(Calendar.SECOND, 0);
				at.set(Calendar.MILLISECOND, 0);
				if (at.getTimeInMillis() <= System.currentTimeMillis()) {
					at.add(Calendar.DAY_OF_MONTH, 1);
				}
				Intent start = new Intent(AlarmActivity.this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), PendingIntent.getActivity(AlarmActivity.this, 0, start, flags));
				status.setText(getString(R.string.alarm_set, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
			}
		});
	}
}
