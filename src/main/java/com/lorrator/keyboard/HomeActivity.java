/*
 * Builds the home screen: a three-column grid of nine feature tiles from a fixed list, and a
 * button that opens the system input method picker. On creation it logs a screen event and asks
 * the default AdClass instance to load an ad. Pressing back finishes the activity.
 */
package com.lorrator.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrator.keyboard.activityadapter.HomeScreenAdapter;
import com.lorrator.keyboard.firebase.AnalyticsHelper;
import com.lorrator.keyboard.kbmodel.HomeModel;
import com.lorrator.keyboard.kbutils.AdClass;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    private ArrayList<HomeModel> homeModelArrayList;
    HomeScreenAdapter mAdapter;
    AdClass adClass;

    private View mSelectKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Home Activity", this);

        mRecyclerView = findViewById(R.id.home_recycler);
        mSelectKeyboard = findViewById(R.id.btn_switch_keyboard);

        // The adapter receives the application context rather than this activity.
        mAdapter = new HomeScreenAdapter(getApplicationContext(), getHomeModelArrayList());
        adClass = AdClass.getDefaultInstance(this);
        adClass.loadNewAd();

        // Nine tiles in three columns make three rows. List order sets each tile's position, left
        // to right and then top to bottom.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);

        mSelectKeyboard.setOnClickListener(v -> {
            try {
                // Opens the system picker so the user can switch keyboards. Any exception from the
                // system service is only printed.
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });


    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Each HomeModel pairs a drawable with a label. Adding or reordering entries here moves the
     * tiles in the grid.
     */
    private ArrayList<HomeModel> getHomeModelArrayList() {
        ArrayList<HomeModel> list = new ArrayList<>();
        list.add(new HomeModel(R.drawable.ic_theme_btn, "Themes"));
        list.add(new HomeModel(R.drawable.ic_sticker_btn, "Stickers"));
        list.add(new HomeModel(R.drawable.ic_voice_btn, "Voice"));
        list.add(new HomeModel(R.drawable.ic_font, "Fonts"));
        list.add(new HomeModel(R.drawable.ic_resize_btn, "Resize"));
        list.add(new HomeModel(R.drawable.ic_camera_btn, "Add Photo"));
        list.add(new HomeModel(R.drawable.ic_setting_btn, "Setting"));
        list.add(new HomeModel(R.drawable.ic_rate_btn, "Rate Us"));
        list.add(new HomeModel(R.drawable.ic_privacy_btn, "Privacy Policy"));
        return list;
    }

}
