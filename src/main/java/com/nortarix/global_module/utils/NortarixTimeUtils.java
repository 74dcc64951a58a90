/*
 * Converts seconds to milliseconds for Handler delays, e.g. 5 gives 5000.
 */
package com.nortarix.global_module.utils;

import java.util.concurrent.TimeUnit;

public class NortarixTimeUtils {

    public static long secondsToMilliseconds(int seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }
}
