// Stand-in for the mobile ads SDK's reward: the amount a watched video gives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
}
