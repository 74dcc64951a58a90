/*
 * Decides whether the current device is a QA device by reading its Android ID through the game
 * activity and looking it up in a fixed, unmodifiable map of allowed IDs. The instance is held
 * only through a weak reference, so the garbage collector may clear it and getInstance then builds
 * a new one. It can also show a blocking alert saying the device is not authorised for cheats, and
 * log the device ID.
 */
package shooter.two.purple.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import shooter.two.purple.R;

public class QaTool
{
    //QA device IDs
    private static final Map<String, String> DEVICES = Collections.unmodifiableMap
            (new HashMap<String, String>()
            {{
                 put("0b13a95b3154e408", "Tester One");
                 put("0d48276fc9c23a46", "Tester Two");
             }});

    //singleton
    private static WeakReference<QaTool> sInstance;

    public static QaTool getInstance()
    {
        // Recreates the instance when none was made yet or the weak reference has been cleared.
        if (sInstance == null || sInstance.get() == null)
        {
            sInstance = new WeakReference<>(new QaTool());
        }
        return sInstance.get();
    }

    private String getAndroidId()
    {
        // Falls back to the placeholder "Unknown_android_id" when the activity is missing,
        // destroyed or finishing, or its context or resolver is null.
        String android_id = "Unknown_android_id";
        if (getActivity() != null && !(getActivity().isDestroyed() || getActivity().isFinishing()))
        {
            Context context = getActivity().getApplicationContext();
            if (context != null)
            {
                ContentResolver cr = context.getContentResolver();
                if (cr != null)
                {
                    android_id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
                }
            }
        }
        return android_id;
    }

    private static Activity getActivity()
    {
        return BubbleShooterOriginal._activity;
    }

    public static boolean isQaDevice()
    {
        QaTool qaTool = getInstance();
        // Only IDs present as keys in DEVICES count, so the placeholder ID from getAndroidId gives
        // false.
        return qaTool != null && DEVICES.containsKey(qaTool.getAndroidId());
    }

    private static byte mIsQaDevice;

    public static void showToastNotQa()
    {
        // Requires BubbleShooterOriginal._activity to be non-null; the dialog is built on the UI
        // thread because Android views may only be created there.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Because it is not cancelable, back presses and outside taps do not close it;
                // only the NO button, whose null listener just dismisses, does.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Device not authorized for cheats")
                        .setMessage("This device is not authorized for cheats.\nAdd device id in Firebase to enable it")
                        .setNegativeButton("NO", null)
                        .setIcon(R.drawable.ic_launcher)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    public void logDeviceId()
    {
        String format = String.format(Locale.getDefault(), "Device id is [%s]", getAndroidId());
        Log.i("nortarix_android_id", format);
    }
}
