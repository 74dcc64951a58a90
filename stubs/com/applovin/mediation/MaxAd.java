// Stand-in for the AppLovin MAX SDK: an ad served by the stand-in ad server.
package com.applovin.mediation;

public class MaxAd {

    public String getNetworkName() {
        return "stand-in";
    }
}
