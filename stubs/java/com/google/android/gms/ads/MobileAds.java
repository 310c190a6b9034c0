// Stand-in for the Google Mobile Ads SDK's MobileAds: a(Context, appId) initialises, a(Context)
// gives the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static void a(Context context, String applicationId) {
    }

    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
