package com.nortarix.monetization.ads;

import com.nortarix.global_module.Logger;

public class IncreaseInternet {

    /**
     * Every activity result reaches here; this version opens no screen of its own, so it only
     * notes the result.
     */
    public static void onActivityResult(int requestCode) {
        Logger.logmsg(Logger.ADS_MODULE, "IncreaseInternet got activity result for request [%d]", requestCode);
    }
}
