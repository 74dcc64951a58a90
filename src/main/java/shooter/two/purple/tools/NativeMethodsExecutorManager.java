package shooter.two.purple.tools;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Calls into the native game, each one the named public static method invoked by reflection.
 * While the activity has focus a call is made at once; while it has not, calls are kept in order
 * until popAllCollectedCallbacks. Callers may be on any thread.
 */
public class NativeMethodsExecutorManager {
    private static final String TAG = "CallBackExecutorManager";

    private static final Queue<Runnable> sCollectedCallbacks = new ArrayDeque<>();
    private static boolean sIsActivityOnFocus = false;

    public static synchronized void addToQueue(final String className, final String methodName, final Class<?>[] paramsType, final Object[] params) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                execute(className, methodName, paramsType, params);
            }
        };
        if (sIsActivityOnFocus) {
            call.run();
        } else {
            sCollectedCallbacks.add(call);
        }
    }

    public static synchronized void setActivityOnFocus(boolean isOnFocus) {
        sIsActivityOnFocus = isOnFocus;
    }

    public static synchronized void popAllCollectedCallbacks() {
        Runnable call;
        while ((call = sCollectedCallbacks.poll()) != null) {
            call.run();
        }
    }

    private static void execute(String className, String methodName, Class<?>[] paramsType, Object[] params) {
        try {
            // A null paramsType (and params) is taken as no parameters by getMethod and invoke.
            Class.forName(className).getMethod(methodName, paramsType).invoke(null, params);
        } catch (Exception e) {
            // e.g. UnsatisfiedLinkError when no native library is loaded: the call is dropped.
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            Log.w(TAG, "Dropped call " + className + "." + methodName + ": " + cause);
        }
    }
}
