/*
 * Guides the user through enabling and selecting this app's keyboard, then hands off to
 * HomeActivity. checkEnable reads the default input method setting and the enabled input method
 * list, and uses them to set up the Enable and Select buttons. It runs on create, on resume while
 * the keyboard is not yet selected, and when the settings screen opened with request code 100
 * returns. A receiver registered in onResume reacts to input method changes. A Handler loop cycles
 * a three-slide intro until onDestroy removes it.
 */
package com.lorrator.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrator.keyboard.firebase.AnalyticsHelper;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    ImageView mEnableBtn;
    ImageView mSelectBtn;
    Animation animation;
    ImageView mImageView;
    Runnable runnable;
    Handler handler;
    ImageView dot_1, dot_2, dot_3;
    TextView mTextView;
    private View btnPrivacyPolicy;
    /**
     * Slide index for the intro loop. It holds 0, 1 or 2, and passes through -1 after the last
     * slide.
     */
    int count = 0;
    /**
     * Only the receiver sets this, once the default input method belongs to this package. It stops
     * the rechecks in onResume and sends both click paths straight to HomeActivity.
     */
    private Boolean isKeyboardSelected = false;


    /**
     * On ACTION_INPUT_METHOD_CHANGED, if the new default input method id contains this package
     * name, the buttons are dimmed and HomeActivity opens 1000 ms later. Otherwise the activity
     * restarts itself so onCreate runs again against the new system state.
     */
    public BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    String activeInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                    String packageName = getPackageName();
                    if (activeInputMethod.contains(packageName)) {
                        isKeyboardSelected = true;
                        mEnableBtn.setAlpha(0.50f);
                        mSelectBtn.setAlpha(0.5f);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this, HomeActivity.class));
                                MainActivity.this.finish();
                            }
                        }, 1000);

                    } else {
                        MainActivity.this.startActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AnalyticsHelper.getAnalyticsHelper(this).logScreenEvent("Main Activity Enable Screen", this);

        mImageView = findViewById(R.id.anim_imageview);


        btnPrivacyPolicy = findViewById(R.id.btn_privacy);


        mTextView = findViewById(R.id.mTextView);
        dot_1 = findViewById(R.id.indicator_1);
        dot_2 = findViewById(R.id.indicator_2);
        dot_3 = findViewById(R.id.indicator_3);

        mSelectBtn = findViewById(R.id.btn_select);
        mEnableBtn = findViewById(R.id.btn_enable);

        findViewById(R.id.imgHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
            }
        });
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-policy.example/privacy-policy.html"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                }
            }
        });
        // checkEnable runs before the handlers below are set, so on this first pass the onCreate
        // handlers replace any that checkEnable installs. Later calls from onResume and
        // onActivityResult replace them again.
        checkEnable();
        handler = new Handler();
        // Each tick builds a fresh fade, shows the slide for count and moves the dot highlight. It
        // then advances count and reposts itself 3000 ms later.
        runnable = new Runnable() {
            @Override
            public void run() {

                MainActivity.this.animation();
                try {
                    if (count == 0) {
                        mImageView.setImageResource(R.drawable.theme_screen);
                        mTextView.setText(R.string.keyboard_theme_text);

                        // Zero padding marks the current slide's dot. The other two dots get 5
                        // pixels of padding on each side.
                        dot_1.setPadding(0, 0, 0, 0);
                        dot_2.setPadding(5, 5, 5, 5);
                        dot_3.setPadding(5, 5, 5, 5);

                    } else if (count == 1) {
                        mImageView.setImageResource(R.drawable.emoji_sreeb);
                        mTextView.setText(R.string.keyboard_emoji_text);


                        dot_2.setPadding(0, 0, 0, 0);
                        dot_1.setPadding(5, 5, 5, 5);
                        dot_3.setPadding(5, 5, 5, 5);

                    } else if (count == 2) {
                        mImageView.setImageResource(R.drawable.font_screen);
                        mTextView.setText(R.string.keyboard_font_text);

                        dot_3.setPadding(0, 0, 0, 0);
                        dot_1.setPadding(5, 5, 5, 5);
                        dot_2.setPadding(5, 5, 5, 5);
                        // Setting -1 lets count++ below wrap to 0, giving the cycle 0, 1, 2, 0.
                        count = -1;
                    }
                } catch (OutOfMemoryError e) {

                }
                count++;
                handler.postDelayed(runnable, 3000);
                mImageView.startAnimation(animation);
                mTextView.startAnimation(animation);

            }
        };
        // The first tick comes after 100 ms and each later one after 3000 ms. Because the fade
        // lasts 4000 ms, each new startAnimation begins before the previous fade would end.
        handler.postDelayed(runnable, 100);

        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getAnalyticsHelper(MainActivity.this).logTapEvent("tab_Select_Button");

                // If the receiver has already seen this keyboard selected, Select goes straight to
                // HomeActivity. Otherwise it opens input method settings with request code 0,
                // which onActivityResult ignores.
                if (isKeyboardSelected) {
                    startActivity(new Intent(MainActivity.this, HomeActivity.class));
                    finish();
                } else {
                    try {
                        startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.getAnalyticsHelper(MainActivity.this).logTapEvent("tab_on_Enable_Button");


                // Request code 100 is the only one that onActivityResult acts on, by rerunning
                // checkEnable. If the keyboard is already enabled, the picker is shown instead.
                if (!isInputEnabled()) {
                    startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 100);
                } else {
                    InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imeManager.showInputMethodPicker();
                }
            }
        });
    }

    /**
     * Replaces the shared animation field with a 4000 ms alpha fade from 0 to 1. The image and the
     * text started in the same tick share this instance.
     */
    public void animation() {
        animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(4000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When a fade ends before the keyboard is selected, the intro image is set to
                // GONE. No code here makes it visible again.
                if (!isKeyboardSelected) {
                    mImageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * If the default input method id contains the package name, both buttons are disabled and
     * HomeActivity replaces this screen. Otherwise there are three cases. If this package is in
     * the enabled list, Enable is dimmed and Select becomes visible and clickable. If the input
     * method service is missing, Enable is active and Select is disabled. If the package is not
     * enabled, the buttons are left as they are. In all three cases new click handlers are then
     * installed.
     */
    private void checkEnable() {
        String activeInputMethod = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        boolean contains = false;
        if (activeInputMethod.contains(getPackageName())) {
            mEnableBtn.setEnabled(false);
            mEnableBtn.setAlpha(0.5f);
            mSelectBtn.setEnabled(false);
            mSelectBtn.setAlpha(0.5f);
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
            finish();
        } else {
            InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imeManager != null) {
                List<InputMethodInfo> enabledImis = imeManager.getEnabledInputMethodList();
                String packageName = getPackageName();
                for (InputMethodInfo imi : enabledImis) {
                    // Compares exact package names. One matching entry is enough, and later
                    // entries never reset the flag.
                    if (imi.getPackageName().equals(packageName)) {
                        contains = true;
                    }
                }
                if (contains) {
                    mEnableBtn.setAlpha(0.5f);
                    mEnableBtn.setEnabled(false);
                    mSelectBtn.setVisibility(View.VISIBLE);
                    mSelectBtn.setEnabled(true);
                }
            } else {
                mEnableBtn.setAlpha(1.0f);
                mEnableBtn.setEnabled(true);
                mSelectBtn.setAlpha(1.0f);
                mSelectBtn.setEnabled(false);
            }
            // Replaces any earlier Enable handler. It opens HomeActivity once selection is known,
            // and otherwise opens input method settings with request code 0.
            mEnableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isKeyboardSelected) {
                        startActivity(new Intent(MainActivity.this, HomeActivity.class));
                        finish();
                    } else {
                        try {
                            startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Replaces any earlier Select handler. The picker is shown only after isInputEnabled
            // confirms this keyboard is enabled; otherwise a toast asks the user to enable it.
            mSelectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MainActivity.this.isInputEnabled()) {
                        imeManager.showInputMethodPicker();
                    } else {
                        Toast.makeText(MainActivity.this, "Please enable keyboard first", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Returns true if any enabled input method id contains this package name, and false for an
     * empty list. Unlike the loop in checkEnable, it tests ids by substring rather than package
     * names by equality.
     */
    public boolean isInputEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> ims = imm.getEnabledInputMethodList();
        int size = ims.size();
        for (int i = 0; i < size; i++) {
            InputMethodInfo input = ims.get(i);
            if (input.getId().contains(getPackageName()))
                return true;
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the launch made with request code 100 triggers a recheck here. onResume also
        // rechecks when the activity returns while the keyboard is not selected.
        if (requestCode == 100) {
            checkEnable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        // The receiver is registered on every resume but unregistered only in onDestroy.
        registerReceiver(myReceiver, filter);
        if (!isKeyboardSelected) {
            checkEnable();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the intro loop so no tick runs after the activity is destroyed.
        handler.removeCallbacks(runnable);

        try {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and that exception is caught just below. The field is then cleared.
                if (myReceiver != null)
                    unregisterReceiver(myReceiver);
                myReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } catch (Exception rx) {

        }

    }
}
