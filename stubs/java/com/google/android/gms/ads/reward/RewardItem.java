// Stand-in for the Google Mobile Ads SDK's RewardItem; b() is the amount.
package com.google.android.gms.ads.reward;

public class RewardItem {
    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int b() {
        return amount;
    }
}
