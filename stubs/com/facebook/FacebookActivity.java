// Stand-in for the Facebook Android SDK: the sign-in screen that a login starts for result.
// It carries the asked permissions in EXTRA_PERMISSIONS; its answer carries the granted ones in
// EXTRA_PERMISSIONS (RESULT_OK) or a message in EXTRA_ERROR. This stand-in has no sign-in form,
// so on its own it answers "cancelled".
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
