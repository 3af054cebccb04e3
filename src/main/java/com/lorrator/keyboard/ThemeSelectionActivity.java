/*
 * Shows the themes from Constants.getThemes() in a two-column grid, and each theme click tries an
 * interstitial ad until one call reports that an ad was shown. The back button finishes the
 * activity.
 */
package com.lorrator.keyboard;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.activityadapter.KbThemeAdapter;
import com.lorrator.keyboard.kblistener.MyOnClickListener;
import com.lorrator.keyboard.kbutils.AdClass;
import com.lorrator.keyboard.kbutils.Constants;

public class ThemeSelectionActivity extends AppCompatActivity {
    AdClass adClass;
    /**
     * Static, so the value lasts across every instance of this screen for as long as the process
     * lives; once true, theme clicks try no more ads.
     */
    public static boolean hasadsShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_selection);

        adClass = AdClass.getDefaultInstance(this);

        RecyclerView mRecyclerView = findViewById(R.id.rvThemes);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(new KbThemeAdapter(this, Constants.getThemes(), new MyOnClickListener() {
            @Override
            public void onClick() {
                if (!hasadsShown) {
                    // Holds whatever showInterstitialAd returns, so while it returns false the
                    // next click tries again.
                    hasadsShown = adClass.showInterstitialAd();
                }
            }
        }));

        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
    }
}
