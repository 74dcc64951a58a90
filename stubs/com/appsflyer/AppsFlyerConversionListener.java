// Stand-in for the AppsFlyer SDK's conversion-data listener: only the type that init takes (passed as null).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
