// Stand-in for the Cocos2d-x engine's reflection helper: a public constant's value and a public
// instance method's call, each null when reflection fails.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    private static final String TAG = "Cocos2dxReflectionHelper";

    public static Object getConstantValue(Class<?> aClass, String constantName) {
        try {
            return aClass.getField(constantName).get(null);
        } catch (Exception e) {
            Log.e(TAG, "No constant " + constantName + " in " + aClass.getName(), e);
            return null;
        }
    }

    public static Object invokeInstanceMethod(Object instance, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
        try {
            return instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (Exception e) {
            Log.e(TAG, "Could not call " + methodName + " on " + instance.getClass().getName(), e);
            return null;
        }
    }
}
