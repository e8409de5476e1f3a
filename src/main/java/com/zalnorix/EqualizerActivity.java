/*
 * Shows an equalizer screen that drives one global audio effect from five vertical seek bars and a
 * preset spinner. onCreate loads the layout, and SetUpEquilizer creates or reuses the static
 * effect and enables it. SetUpEqualizerandUI then reads the band count and level range, after
 * which SetSeekBarss labels and wires the bars and SetSpinner fills the preset list. The stored
 * range fields turn a band level into bar progress and back again. HistoryPref carries the chosen
 * preset position between visits, so that preset is applied again when the screen reopens.
 */
package com.zalnorix;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.Preferences.HistoryPref;
import app.util.VerticalSeekBar;

import com.caldevex.radyocu.R;

import java.util.ArrayList;
import java.util.List;

public class EqualizerActivity extends AppCompatActivity {
    /**
     * Static, so every instance of this screen and every listener below act on the same effect
     * object.
     */
    static Equalizer mEquaLizer;
    /**
     * Bottom and top of the band level range in millibels, filled by SetUpEqualizerandUI. Their
     * difference is each bar's maximum and the bottom is the offset between progress and level, so
     * a range of -1500 to 1500 gives bars running 0 to 3000.
     */
    short lower_frequency_band_level = 0;
    short higher_frequency_band_level = 0;
    short number_frequency_bands = 0;
    VerticalSeekBar bar_1,bar_2,bar_3,bar_4,bar_5;
    TextView tv_1,tv_2,tv_3,tv_4,tv_5;
    RelativeLayout mLinearLayout;
    Toolbar toolbar;
    Spinner spinner;

    String[] preset_array = { "Normal","Klasik","Dans","Flat","Metal","Hip Hop","Jazz","Pop"};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply the toolbar, spinner, five tv_ labels and five bar_ views that
        // SetUpEqualizerandUI finds by id.
        setContentView(R.layout.backup);

        SetUpEquilizer();

    }

    public void SetUpEquilizer(){
        // Priority 0 on audio session 0, the global output mix, so it affects all playback rather
        // than one player. It must exist before SetUpEqualizerandUI, which reads bands and ranges
        // from it. One effect is made for the app's life and reused on each visit, so the chosen
        // levels stay applied after the screen closes.
        if (mEquaLizer == null)
            mEquaLizer = new Equalizer(0, 0);
        mEquaLizer.setEnabled(true);
        SetUpEqualizerandUI();

    }

    public void SetUpEqualizerandUI(){

        mLinearLayout = (RelativeLayout) findViewById(R.id.LinearLayoutEqual);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Equalizer");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));

        // The back arrow goes through onBackPressed, so leaving takes the normal back path while
        // the effect stays enabled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        spinner = (Spinner) findViewById(R.id.spinner);

        // Band count and level range are read from the effect itself, so the bar scale follows
        // what the device reports.
        number_frequency_bands = mEquaLizer.getNumberOfBands();
        lower_frequency_band_level = mEquaLizer.getBandLevelRange()[0];
        higher_frequency_band_level = mEquaLizer.getBandLevelRange()[1];

        tv_1 = (TextView) findViewById(R.id.tv_1);
        tv_2 = (TextView) findViewById(R.id.tv_2);
        tv_3 = (TextView) findViewById(R.id.tv_3);
        tv_4 = (TextView) findViewById(R.id.tv_4);
        tv_5 = (TextView) findViewById(R.id.tv_5);

        bar_1 = (VerticalSeekBar) findViewById(R.id.bar_1);
        bar_2 = (VerticalSeekBar) findViewById(R.id.bar_2);
        bar_3 = (VerticalSeekBar) findViewById(R.id.bar_3);
        bar_4 = (VerticalSeekBar) findViewById(R.id.bar_4);
        bar_5 = (VerticalSeekBar) findViewById(R.id.bar_5);



        // Bars get their labels and listeners before SetSpinner applies the saved preset, so
        // moving their progress there runs those listeners, which write each bar's shown level
        // back to its band.
        SetSeekBarss();
        SetSpinner();


    }

    /**
     * Applies the preset at this position, then moves each bar to that preset's levels. Progress
     * is the level minus the range bottom, so with a bottom of -1500 a band at 300 sits at
     * progress 1800 of 3000.
     */
    public void SetPreviousPreset(int position){
        mEquaLizer.usePreset((short)position);
        short lower_band_level = mEquaLizer.getBandLevelRange()[0];

        bar_1.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_1.setProgress(mEquaLizer.getBandLevel((short)0)-lower_band_level);
        bar_1.updateThumb();

        bar_2.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_2.setProgress(mEquaLizer.getBandLevel((short)1)-lower_band_level);
        bar_2.updateThumb();

        bar_3.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_3.setProgress(mEquaLizer.getBandLevel((short)2)-lower_band_level);
        bar_3.updateThumb();

        bar_4.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_4.setProgress(mEquaLizer.getBandLevel((short)3)-lower_band_level);
        bar_4.updateThumb();

        bar_5.setMax(higher_frequency_band_level - lower_frequency_band_level);
        bar_5.setProgress(mEquaLizer.getBandLevel((short)4)-lower_band_level);
        bar_5.updateThumb();

    }

    public void SetSpinner(){


        List<String> preset_list = new ArrayList<String>();

        // Read before the list is built; with nothing saved HistoryPref yields 3, which becomes
        // both the preset applied and the row selected.
        int saved_preset = HistoryPref.getInstance(this).GetSavedPreset();

        // Names are added in preset index order, so a spinner position equals the preset number
        // passed to usePreset.
        for (short i = 0; i < mEquaLizer.getNumberOfPresets(); i++) {

            preset_list.add(mEquaLizer.getPresetName(i));

        }

        SetPreviousPreset(saved_preset);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, preset_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setSelection(saved_preset);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Each pick applies the preset and saves its position for the next visit. It then
                // moves the bars the same way SetPreviousPreset does, and the bar listeners write
                // those levels back to the bands.
                mEquaLizer.usePreset((short) position);
                HistoryPref.getInstance(EqualizerActivity.this).savepreset(position);

                short lower_band_level = mEquaLizer.getBandLevelRange()[0];

                bar_1.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_1.setProgress(mEquaLizer.getBandLevel((short)0)-lower_band_level);
                bar_1.updateThumb();

                bar_2.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_2.setProgress(mEquaLizer.getBandLevel((short)1)-lower_band_level);
                bar_2.updateThumb();

                bar_3.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_3.setProgress(mEquaLizer.getBandLevel((short)2)-lower_band_level);
                bar_3.updateThumb();

                bar_4.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_4.setProgress(mEquaLizer.getBandLevel((short)3)-lower_band_level);
                bar_4.updateThumb();

                bar_5.setMax(higher_frequency_band_level - lower_frequency_band_level);
                bar_5.setProgress(mEquaLizer.getBandLevel((short)4)-lower_band_level);
                bar_5.updateThumb();

                // Debug output of each bar's progress once the preset has been applied.
                Log.d("bar_progress_1",bar_1.getProgress()+"");
                Log.d("bar_progress_2",bar_2.getProgress()+"");
                Log.d("bar_progress_3",bar_3.getProgress()+"");
                Log.d("bar_progress_4",bar_4.getProgress()+"");
                Log.d("bar_progress_5",bar_5.getProgress()+"");

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        } );


    }

    public void SetSeekBarss(){

        // Center frequencies come back in milliHertz, so dividing by 1000 shows whole Hertz, e.g.
        // 60000 becomes 60. Indices 0 to 4 pair with the five bars in the layout.
        tv_1.setText((mEquaLizer.getCenterFreq((short)0)/1000)+"");
        tv_2.setText((mEquaLizer.getCenterFreq((short)1)/1000)+"");
        tv_3.setText((mEquaLizer.getCenterFreq((short)2)/1000)+"");
        tv_4.setText((mEquaLizer.getCenterFreq((short)3)/1000)+"");
        tv_5.setText((mEquaLizer.getCenterFreq((short)4)/1000)+"");

        bar_1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is released.

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is touched.

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Notification that the progress level has changed

                mEquaLizer.setBandLevel((short) 0, (short)(lower_frequency_band_level + progress));
            }
        });

        bar_2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is released.

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is touched.

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Notification that the progress level has changed
                mEquaLizer.setBandLevel((short) 1, (short)(lower_frequency_band_level + progress));


            }
        });

        bar_3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is released.

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is touched.

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Notification that the progress level has changed
                mEquaLizer.setBandLevel((short) 2, (short)(lower_frequency_band_level + progress));


            }
        });

        bar_4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is released.

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is touched.

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Notification that the progress level has changed
                mEquaLizer.setBandLevel((short) 3, (short)(lower_frequency_band_level + progress));


            }
        });

        bar_5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is released.

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // a callback to be invoked when the thumb is touched.

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Notification that the progress level has changed
                mEquaLizer.setBandLevel((short) 4, (short)(lower_frequency_band_level + progress));


            }
        });
    }

    /**
     * Builds one row per reported band in code instead of using the layout bars: a centered
     * frequency header, then the lowest level, a seek bar and the highest level side by side, each
     * added to mLinearLayout. SetUpEqualizerandUI must already have set mLinearLayout and the
     * range fields.
     */
    public void SetSeekBars(){

        for (short i = 0; i < number_frequency_bands; i++) {

            // Copied to a final local so each anonymous listener keeps its own band index, since
            // the loop variable keeps changing.
            final short equalizerBandIndex = i;

            TextView tv_frequency_header = new TextView(this);
            tv_frequency_header.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            tv_frequency_header.setGravity(Gravity.CENTER_HORIZONTAL);

            tv_frequency_header.setText((mEquaLizer.getCenterFreq(equalizerBandIndex)/1000) + " Hz");

            mLinearLayout.addView(tv_frequency_header);

            LinearLayout SeekBarLayout = new LinearLayout(this);
            SeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView lower_equalizer_band_level = new TextView(this);
            lower_equalizer_band_level.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Millibels divided by 100 with integer division give decibels, so -1500 shows as
            // -15dB.
            lower_equalizer_band_level.setText((lower_frequency_band_level/100) + "dB");

            TextView higher_equalizer_band_level = new TextView(this);
            higher_equalizer_band_level.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            higher_equalizer_band_level.setText((higher_frequency_band_level/100)+ "dB");

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the seek bar take the width left between the two level labels.
            layoutParams.weight = 1.0f;

            SeekBar seekbar = new SeekBar(this);
            // The view id is the band index, so ids run from 0 upward.
            seekbar.setId(i);
            seekbar.setBackgroundColor(getResources().getColor(R.color.md_orange_A400));
            seekbar.setLayoutParams(layoutParams);
            seekbar.setMax(higher_frequency_band_level - lower_frequency_band_level);
            // Starts at the band's current level, using the same level-minus-bottom offset as the
            // layout bars.
            seekbar.setProgress(mEquaLizer.getBandLevel(equalizerBandIndex) - lower_frequency_band_level);

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // Same progress-to-level mapping as the layout bars, written to the band this
                    // row was built for.
                    mEquaLizer.setBandLevel(equalizerBandIndex, (short)(lower_frequency_band_level + progress));

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            SeekBarLayout.addView(lower_equalizer_band_level);
            SeekBarLayout.addView(seekbar);
            SeekBarLayout.addView(higher_equalizer_band_level);

            mLinearLayout.addView(SeekBarLayout);


        }

    }



}
