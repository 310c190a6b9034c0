// Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener; k() tells that the ad closed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void k();

    void l();

    void m();

    void n();

    void o();

    void p();
}
