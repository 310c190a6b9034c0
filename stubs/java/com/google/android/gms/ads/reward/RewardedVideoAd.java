// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd. A loaded ad is ready once the main
// thread has run after loadAd, as a network answer would arrive; showing it (b()) rewards
// UNIT_REWARD coins through onRewarded, then reports it closed through k(), and it is no longer
// loaded until loaded again. a(Context), b(Context) and c(Context) pause, resume and destroy.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** The reward of the app's ad unit. */
    public static final int UNIT_REWARD = 10;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // Ignores the unit id and request, never fails and tells no listener; the real SDK fetches
        // an ad and reports the load or the failure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewarded(new RewardItem(UNIT_REWARD));
        listener.k();
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void c(Context context) {
        loaded = false;
    }
}
