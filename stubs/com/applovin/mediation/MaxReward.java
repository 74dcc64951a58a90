// Stand-in for the AppLovin MAX SDK: the reward of a rewarded ad (its callers read nothing of it).
package com.applovin.mediation;

public class MaxReward {
}
