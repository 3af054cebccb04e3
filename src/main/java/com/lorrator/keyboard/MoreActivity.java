/*
 * Settings screen for keyboard sound, vibration and suggestions. On create it reads the stored
 * preferences into the switches and seekbars. Each later change is written back through
 * PreferenceUtils and followed by application.onUpdateKeyboardSettings, so a registered keyboard
 * listener can reload the values. Three header rows expand or collapse their sections through
 * toggleLayoutVisibility. init must run after setContentView and before any view field is used,
 * because it fills those fields from the inflated layout.
 */
package com.lorrator.keyboard;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrator.keyboard.firebase.AnalyticsHelper;
import com.lorrator.keyboard.kbutils.Constants;
import com.lorrator.keyboard.kbutils.PreferenceUtils;

public class MoreActivity extends AppCompatActivity implements View.OnClickListener {


    View view;
    MyApplication application;
    /**
     * Containers for the two seekbars; each is visible only while its matching switch is on, both
     * at start-up and after each toggle.
     */
    private LinearLayout mSoundSeekbarLayout;
    private LinearLayout mVibrationSeekbarLayout;

    private SeekBar mSoundSeekbar;
    private SeekBar mVibrationSeekbar;
    private Switch mSoundSwitch;
    private Switch mVibrationSwitch;
    private Switch mSuggestionSwitch;
    /**
     * Header rows that receive clicks, plus lnSoundLayout, the section that the lnSoundVib row
     * expands and collapses.
     */
    private LinearLayout lnSoundVib, lnDictionary, lnSuggestion,lnSoundLayout,lnHelp;
    private ImageView imgArrow,imgArrowSuggestion,imgArrowUserDic;
    private LinearLayout user_dictionaryLayout,user_SuggestionLayout;
    private ScrollView lnMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        init();
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Settings Activity",MoreActivity.this);


        findViewById(R.id.imgBackSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Fetched before any listener below is attached, so the field is set by the time a switch
        // or seekbar callback calls onUpdateKeyboardSettings.
        application = (MyApplication) getApplicationContext();

        // The sound section starts collapsed with its arrow at 0 degrees, which is the collapsed
        // state toggleLayoutVisibility expects.
        lnSoundLayout.setVisibility(View.GONE);
        imgArrow.setRotation(0);

        // Volume is stored as a fraction with default 1 and scaled to seekbar progress, for
        // example 0.35 gives 35 and the default gives 100; the int cast truncates, so 0.355 gives
        // 35.
        float soundVolume =
                PreferenceUtils.getInstance(this).getFloatValue(Constants.SOUND_AMOUNT_KEY, 1) * 100;

        mSoundSeekbar.setProgress((int) soundVolume);

        // Vibration is stored as the raw progress value, so no scaling is needed here or when
        // saving.
        int vibrationAmount =
                PreferenceUtils.getInstance(this).getIntValue(Constants.VIBRATION_AMOUNT_KEY, Constants.VIBRATION_AMOUNT_DEFAULT);
        mVibrationSeekbar.setProgress(vibrationAmount);

        // The switches are restored before their listeners are attached further down, so setting
        // the initial state neither writes preferences nor notifies the application.
        if (PreferenceUtils.getInstance(this).getBooleanValue(Constants.VIBRATION_KEY, false)) {
            mVibrationSwitch.setChecked(true);
            mVibrationSeekbarLayout.setVisibility(View.VISIBLE);
        } else {
            mVibrationSwitch.setChecked(false);
            mVibrationSeekbarLayout.setVisibility(View.GONE);
        }

        if (PreferenceUtils.getInstance(this).getBooleanValue(Constants.SOUND_KEY, false)) {
            mSoundSwitch.setChecked(true);
            mSoundSeekbarLayout.setVisibility(View.VISIBLE);
        } else {
            mSoundSwitch.setChecked(false);
            mSoundSeekbarLayout.setVisibility(View.GONE);
        }

        // One shared listener serves both seekbars and tells them apart by view id.
        mSoundSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mVibrationSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.SOUND_KEY, true);
                    mSoundSeekbarLayout.setVisibility(View.VISIBLE);
                } else {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.SOUND_KEY, false);
                    mSoundSeekbarLayout.setVisibility(View.GONE);
                }
                application.onUpdateKeyboardSettings();
            }
        });


        mVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.VIBRATION_KEY, true);
                    mVibrationSeekbarLayout.setVisibility(View.VISIBLE);
                } else {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.VIBRATION_KEY, false);
                    mVibrationSeekbarLayout.setVisibility(View.GONE);
                }
                application.onUpdateKeyboardSettings();
            }
        });


        // Suggestions default to on, while sound and vibration default to off.
        boolean value =
                PreferenceUtils.getInstance(this).getBooleanValue(Constants.SUGGESTIONS_KEY, true);
        mSuggestionSwitch.setChecked(value);
        mSuggestionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.SUGGESTIONS_KEY, true);
                } else {
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.SUGGESTIONS_KEY, false);
                }
                application.onUpdateKeyboardSettings();
            }
        });


    }

    /**
     * Only onStopTrackingTouch does work, so the save, the preview and the settings notification
     * happen once when a drag is released rather than on every progress step; setProgress in
     * onCreate does not trigger them because no touch is tracked.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
                case R.id.sound_seekbar:
                    final AudioManager am = (AudioManager) MoreActivity.this.getSystemService
                            (Context.AUDIO_SERVICE);
                    // Converts progress back to the stored fraction, for example 35 becomes 0.35,
                    // which is the inverse of the scaling in onCreate.
                    final float volume = seekBar.getProgress() / 100.0f;
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.SOUND_AMOUNT_KEY, volume);
                    // Plays a key click at the new volume as a preview; getSystemService can
                    // return null, hence the guard.
                    if (am != null)
                        am.playSoundEffect(AudioManager.FX_KEY_CLICK,volume);
                    application.onUpdateKeyboardSettings();
                    break;
                case R.id.vibration_seekbar:

                    // The progress is saved and also passed to Vibrator.vibrate as a duration in
                    // milliseconds, so the user feels the chosen strength right away.
                    int vibrationAmount = seekBar.getProgress();
                    PreferenceUtils.getInstance(MoreActivity.this).setValue(Constants.VIBRATION_AMOUNT_KEY, vibrationAmount);
                    ((Vibrator) MoreActivity.this.getSystemService(VIBRATOR_SERVICE))
                            .vibrate(vibrationAmount);
                    application.onUpdateKeyboardSettings();
                    break;
            }
        }
    };


    /**
     * Looks up every view field from activity_more; only the three header rows get this activity
     * as their click listener.
     */
    void init(){

        lnSoundVib = findViewById(R.id.lnSoundVib);
        lnSoundVib.setOnClickListener(this);



        lnDictionary = findViewById(R.id.lnDictionary);
        lnDictionary.setOnClickListener(this);
        imgArrowUserDic = findViewById(R.id.imgArrowUserDic);

        lnSuggestion = findViewById(R.id.lnSuggestion);
        lnSuggestion.setOnClickListener(this);
        imgArrowSuggestion = findViewById(R.id.imgArrowSuggestion);

        lnSoundLayout = findViewById(R.id.lnSoundLayout);
        imgArrow = findViewById(R.id.imgArrow);

        mSoundSwitch = findViewById(R.id.switch_sound);
        mVibrationSwitch = findViewById(R.id.switch_vibration);
        mSoundSeekbar = findViewById(R.id.sound_seekbar);
        mVibrationSeekbar = findViewById(R.id.vibration_seekbar);
        mSoundSeekbarLayout = findViewById(R.id.layout_sound_seekbar);
        mVibrationSeekbarLayout = findViewById(R.id.layout_vibration_seekbar);
        mSuggestionSwitch = findViewById(R.id.switch_show_suggestions);

        user_dictionaryLayout = findViewById(R.id.user_dictionaryLayout);
        user_SuggestionLayout = findViewById(R.id.user_SuggestionLayout);
        lnMain = findViewById(R.id.lnMain);

    }

    /**
     * Each header row toggles its own section and arrow; clicks from any other view id fall
     * through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.lnSoundVib:
                toggleLayoutVisibility(lnSoundLayout,imgArrow);
                break;
            case R.id.lnDictionary:
                toggleLayoutVisibility(user_dictionaryLayout,imgArrowUserDic);
                break;
            case R.id.lnSuggestion:
                toggleLayoutVisibility(user_SuggestionLayout,imgArrowSuggestion);
                break;
        }

    }

    /**
     * Any state other than VISIBLE, including INVISIBLE, is treated as collapsed and shown with
     * the arrow turned to 90 degrees, so the arrow always follows the section's visibility.
     */
    void toggleLayoutVisibility(LinearLayout layout, ImageView arrow){
        if (layout.getVisibility()==View.VISIBLE){
            layout.setVisibility(View.GONE);
            arrow.setRotation(0);
        }else {
            layout.setVisibility(View.VISIBLE);
            arrow.setRotation(90);
        }
    }
}
