/*
 * Shows the fonts screen as a one-column RecyclerView filled by KbFontsAdapter, with a back button
 * that finishes the activity. The adapter is given a callback that tries to show an interstitial
 * ad through AdClass.
 */
package com.lorrator.keyboard;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.activityadapter.KbFontsAdapter;
import com.lorrator.keyboard.kblistener.MyOnClickListener;
import com.lorrator.keyboard.kbutils.AdClass;

import java.util.ArrayList;

public class FontsActivity extends AppCompatActivity {
    private KbFontsAdapter mAdapter;
    RecyclerView mRecyclerView;
    GridLayoutManager mGridLayout;
    AdClass adClass;
    ArrayList<String> arrayList;
    /**
     * This flag is static, so every FontsActivity in the process shares it. Once
     * showInterstitialAd returns true, no later callback tries again.
     */
    public static boolean hasadsShownFonts = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fonts);

        setRecyclerView();
        adClass = AdClass.getDefaultInstance(this);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setRecyclerView() {
        mRecyclerView = findViewById(R.id.rvFonts);
        mGridLayout = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mGridLayout);
        // The callback reads adClass only when it is invoked, so assigning adClass after
        // setRecyclerView in onCreate is early enough for calls made after onCreate.
        mAdapter = new KbFontsAdapter(this, new MyOnClickListener() {
            @Override
            public void onClick() {
                if (!hasadsShownFonts){
                    hasadsShownFonts = adClass.showInterstitialAd();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

}
