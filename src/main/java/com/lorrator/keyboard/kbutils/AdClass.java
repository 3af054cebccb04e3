/*
 * Wraps one interstitial ad that the whole app shares through a lazily created instance. Callers
 * call loadNewAd to request an ad and attach its listener, then showInterstitialAd, which shows
 * the ad only once it has loaded. The static adsCount limits automatic reloading after a close to
 * a single time.
 */
package com.lorrator.keyboard.kbutils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lorrator.keyboard.R;

public class AdClass {
    private static AdClass adClass;
    private InterstitialAd ad;
    private String tag = "Intersetial";
    /**
     * Starts at 1; the close handler reloads only while it is 1 and then sets it to 2, so later
     * closes trigger no reload.
     */
    public static int adsCount = 1;

    private AdClass(Context context) {
        ad = new InterstitialAd(context);
        ad.setAdUnitId(context.getString(R.string.interstitial));
    }

    /**
     * The first caller's context builds the ad, and contexts passed in later calls are ignored.
     */
    public static AdClass getDefaultInstance(Context context) {
        if (adClass == null)

            adClass = new AdClass(context);

        return adClass;
    }

    /**
     * When no ad is ready this returns false without showing or loading anything, so loadNewAd
     * must run first.
     */
    public boolean showInterstitialAd() {
        if (ad.isLoaded()) {
            Log.d(tag, "showInterstitialAd(): Ad Loaded");
            ad.show();
            return true;
        } else {
            return false;
        }
    }

    public boolean isAdLoaded() {
        if (ad.isLoaded()) {
            return true;
        } else {

            return false;
        }
    }
    public void loadNewAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
        Log.d(tag, "loadNewAd(): New Ad Request");
        ad.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(tag, "loadNewAd(): onAdLoaded");

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(tag, "loadNewAd(): onAdClosed :  New Ad Request");
                // Reload only once, after the first ad is closed
                if (adsCount == 1) {
                    // The same ad object is reloaded, so this listener keeps handling its events.
                    ad.loadAd(new AdRequest.Builder().build());
                    adsCount = 2;
                }
            }
        });

    }

}
