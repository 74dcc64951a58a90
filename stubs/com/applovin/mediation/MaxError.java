// Stand-in for the AppLovin MAX SDK: why an ad did not load or show.
package com.applovin.mediation;

public class MaxError {
    private final String mMessage;

    public MaxError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
