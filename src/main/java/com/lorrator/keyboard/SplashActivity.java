/*
 * Shows the splash layout and, after two seconds, checks whether the system's default input method
 * setting contains this app's package name. It opens HomeActivity if so and MainActivity
 * otherwise, finishing itself in both cases. onResume resets shared static ad counters and flags
 * held by other classes.
 */
package com.lorrator.keyboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrator.keyboard.firebase.AnalyticsHelper;
import com.lorrator.keyboard.kbutils.AdClass;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before choosing the next screen.
     */
    private final int SPLASH_TIMEOUT = 2000;

    private ImageView imageView;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Splash Activity",SplashActivity.this);

        // logo
        imageView = findViewById(R.id.imgUncle);

        // Created on the main thread in onCreate, so the delayed runnable runs on the main thread
        // too.
        handler = new Handler();

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The setting holds the default keyboard's component name, or null when unset, so
                // a contains check on the package name detects this keyboard.
                String value = Settings.Secure.getString(
                        getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD
                );

                // this keyboard already selected as default input method
                if(value != null && value.contains(getPackageName())){

                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                    // Finishing means Back does not return to the splash screen.
                    finish();
                }
                else{
                    Intent newIntent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(newIntent);
                    finish();
                }

            }

        }, SPLASH_TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the static ad state each time the splash screen resumes.
        AdClass.adsCount=1;
        ThemeSelectionActivity.hasadsShown=false;
        FontsActivity.hasadsShownFonts=false;
    }

    /**
     * Loads the top_bottom animation and plays it on the logo image.
     */
    public void FooterAnimation() {
        Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.top_bottom);
        imageView.setAnimation(animation2);
        imageView.startAnimation(animation2);
    }
}
