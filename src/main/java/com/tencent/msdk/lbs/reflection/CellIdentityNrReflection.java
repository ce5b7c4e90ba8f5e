/*
 * Reads 5G NR cell identity fields through reflection, so callers can pass a plain Object without
 * compiling against android.telephony.CellIdentityNr. Each getter looks up a public no-argument
 * method by name on the object's runtime class, invokes it, and returns the result only when it
 * has the expected boxed type. Any exception or type mismatch yields a fallback: null for the
 * strings, Integer.MAX_VALUE for the numbers. instanceOf lets a caller test a runtime class before
 * using the getters.
 */
package com.tencent.msdk.lbs.reflection;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import java.lang.reflect.Method;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class CellIdentityNrReflection {

    /**
     * True only when cid is the very same Class object as CellIdentityNr, because the comparison
     * is by reference; if the class can't be loaded, the exception is swallowed and the result
     * stays false.
     */
    public static boolean instanceOf(@NonNull Class cid) {
        boolean ret = false;
        try {
            if (cid == Class.forName("android.telephony.CellIdentityNr")) {
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Nullable
    public static String getMccString(@NonNull Object obj) {
        // getMethod finds public methods, including inherited ones; a missing method or a failing
        // invoke falls through to null.
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getMccString");
            if (m != null) {
                Object value = m.invoke(obj);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        } catch (Exception e) {

        }
        return null;

    }

    @Nullable
    public static String getMncString(@NonNull Object obj) {
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getMncString");
            if (m != null) {
                Object value = m.invoke(obj);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        } catch (Exception e) {

        }
        return null;

    }

    public static int getTac(@NonNull Object obj) {
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getTac");
            if (m != null) {
                Object value = m.invoke(obj);
                // invoke returns a boxed value, so the Integer check guards the unboxing cast.
                if (value instanceof Integer) {
                    return (int) value;
                }
            }
        } catch (Exception e) {

        }
        return Integer.MAX_VALUE;
    }

    public static long getNci(@NonNull Object obj) {
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getNci");
            if (m != null) {
                Object value = m.invoke(obj);
                if (value instanceof Long) {
                    return (long) value;
                }
            }
        } catch (Exception e) {

        }
        // The fallback is Integer.MAX_VALUE widened to long (2147483647), not Long.MAX_VALUE, so
        // that is the value meaning unreadable here.
        return Integer.MAX_VALUE;
    }

}
