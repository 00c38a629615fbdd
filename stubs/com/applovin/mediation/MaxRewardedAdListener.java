// Stand-in for the AppLovin MAX SDK's rewarded listener (com.applovin.mediation.MaxRewardedAdListener).
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
