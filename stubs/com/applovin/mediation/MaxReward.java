// Stand-in for the AppLovin MAX SDK's reward (com.applovin.mediation.MaxReward).
package com.applovin.mediation;

public class MaxReward {

    private final String mLabel;
    private final int mAmount;

    public MaxReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }
}
