/*
 * Exposes seven DevicePolicyManager methods that are looked up by name at run time instead of
 * being called directly. A single shared instance, built on the first getInstance call, resolves
 * each method once into its own field. Every public method then checks that its Method and the
 * policy service are non-null, invokes the method on the policy service, and logs rather than
 * throws any reflective failure. A method that could not be resolved therefore makes its query
 * return false and its setter do nothing. No call order is needed beyond obtaining the instance.
 */
package com.motorola.audiomonitor.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class GoogleNowPolicy {
    private static final String TAG = "AMonitor." + GoogleNowPolicy.class.getSimpleName();

    /**
     * Created lazily by getInstance and never reset, so the Context passed on the first call is
     * the one whose policy service is used from then on.
     */
    private static GoogleNowPolicy instance;

    /**
     * May be null if getSystemService returns null; each public method checks it before invoking
     * anything.
     */
    private final DevicePolicyManager policyManager;

    /**
     * Each of these Method fields stays null when its own lookup fails, or when an earlier lookup
     * in the constructor threw, because all seven lookups share one try block.
     */
    private Method isGoogleNowBypassEnabledMethod;
    private Method isGoogleNowBypassSupportedMethod;
    private Method setKillSwitchEnabledMethod;
    private Method setUserEnabledMethod;
    private Method setComponentNameMethod;
    private Method setActivitiesForcedAboveKeyguardMethod;
    private Method setIntentsAllowedAboveKeyguardMethod;

    private GoogleNowPolicy(Context context) {
        policyManager = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The lookups run in order and stop at the first exception. For example, if the second
        // lookup throws NoSuchMethodException, the first field is set, the remaining five stay
        // null, and their wrappers become silent no-ops.
        try {
            isGoogleNowBypassEnabledMethod = DevicePolicyManager.class
                    .getMethod("isAovBypassKeyguardGoogleNowEnabled");
            isGoogleNowBypassSupportedMethod = DevicePolicyManager.class
                    .getMethod("isAovBypassKeyguardGoogleNowSupported");
            setKillSwitchEnabledMethod = DevicePolicyManager.class.getMethod(
                    "setAovBypassKeyguardGoogleNowKillSwitchEnabled", boolean.class);
            setUserEnabledMethod = DevicePolicyManager.class.getMethod(
                    "setAovBypassKeyguardGoogleNowUserEnabled", boolean.class);
            setComponentNameMethod = DevicePolicyManager.class.getMethod("setAovGoogleNowComponentName",
                    ComponentName.class);
            setActivitiesForcedAboveKeyguardMethod = DevicePolicyManager.class.getMethod(
                    "setActivitiesForcedAboveKeyguard", Set.class);
            setIntentsAllowedAboveKeyguardMethod = DevicePolicyManager.class.getMethod(
                    "setGoogleNowIntentsAllowedAboveKeyguard", Set.class);
        } catch (NoSuchMethodException e) {
            // The failure is only logged and the constructor completes, so getInstance still
            // returns an object with some methods resolved.
            Log.e(TAG, "Unable to find method using reflection", e);
        } catch (SecurityException e) {
            Log.e(TAG, "Unable to access method using reflection", e);
        }
    }

    /**
     * Being synchronized and static, this makes the null check and the creation one atomic step,
     * so concurrent first callers share one instance. After the first call the context argument is
     * ignored.
     */
    public synchronized static final GoogleNowPolicy getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleNowPolicy(context);
        }
        return instance;
    }

    /**
     * Returns false when the method or the policy service is missing, or when the reflective call
     * fails, so a caller cannot tell "disabled" apart from "unavailable".
     */
    public boolean isGoogleNowBypassEnabled() {
        boolean ret = false;
        if (isGoogleNowBypassEnabledMethod != null && policyManager != null) {
            try {
                // No extra arguments are passed, matching the zero-parameter signature resolved in
                // the constructor; the boxed result is unboxed into ret.
                ret = (Boolean) isGoogleNowBypassEnabledMethod.invoke(policyManager);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                // An exception thrown by the platform method itself arrives wrapped in
                // InvocationTargetException and is only logged here, leaving ret false.
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
        return ret;
    }

    /**
     * Uses the same fallback as isGoogleNowBypassEnabled: false covers both "not supported" and
     * "could not be called".
     */
    public boolean isGoogleNowBypassSupported() {
        boolean ret = false;
        if (isGoogleNowBypassSupportedMethod != null && policyManager != null) {
            try {
                ret = (Boolean) isGoogleNowBypassSupportedMethod.invoke(policyManager);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
        return ret;
    }

    /**
     * The setters return nothing, so a skipped or failed call shows up only in the log.
     */
    public void setKillSwitchEnabled(boolean enabled) {
        if (setKillSwitchEnabledMethod != null && policyManager != null) {
            try {
                // The boolean is autoboxed for invoke and matches the boolean.class parameter type
                // used in the lookup.
                setKillSwitchEnabledMethod.invoke(policyManager, enabled);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
    }

    public void setUserEnabled(boolean enabled) {
        if (setUserEnabledMethod != null && policyManager != null) {
            try {
                setUserEnabledMethod.invoke(policyManager, enabled);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
    }

    /**
     * The raw Set is passed through unchanged; its element type is not checked here, only by the
     * invoked method.
     */
    public void setActivitiesForcedAboveKeyguard(Set set) {
        if (setActivitiesForcedAboveKeyguardMethod != null && policyManager != null) {
            try {
                setActivitiesForcedAboveKeyguardMethod.invoke(policyManager, set);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
    }

    public void setIntentsAllowedAboveKeyguard(Set set) {
        if (setIntentsAllowedAboveKeyguardMethod != null && policyManager != null) {
            try {
                setIntentsAllowedAboveKeyguardMethod.invoke(policyManager, set);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
    }

    /**
     * The name is forwarded as given, with no null check in this method.
     */
    public void setComponentName(ComponentName name) {
        if (setComponentNameMethod != null && policyManager != null) {
            try {
                setComponentNameMethod.invoke(policyManager, name);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (InvocationTargetException e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            } catch (LinkageError e) {
                Log.e(TAG, "Error invoking method via reflection", e);
            }
        }
    }
}
