// Stand-in for the mobile ads SDK's rewarded video: it never loads, so it never shows or rewards.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    /**
     * Always false, unlike the SDK once a video loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
