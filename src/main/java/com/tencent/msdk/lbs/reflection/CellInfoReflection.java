/*
 * Reflection helpers over android.telephony.CellInfo. instanceOf tests a class for an exact match.
 * The getters invoke getCellIdentity or getCellSignalStrength by name on the runtime object and
 * return null when the method is absent, throws, or yields an unexpected value. The identity comes
 * back untyped so it can be handed to type-specific readers such as CellIdentityNrReflection.
 */
package com.tencent.msdk.lbs.reflection;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.CellSignalStrength;

import java.lang.reflect.Method;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CellInfoReflection {
    /**
     * Same value, Integer.MAX_VALUE, that CellIdentityNrReflection.getTac returns when it cannot
     * read the field.
     */
    public static final int UNAVAILABLE = Integer.MAX_VALUE;
    // Constants for various cell information.
    public static final int UNKNOWN_CID = -1;
    public static final int UNKNOWN_RSSI = 99;

    /**
     * Comparison is by reference, so only the CellInfo class object itself matches, not a
     * subclass.
     */
    public static boolean instanceOf(@NonNull Class cls) {
        boolean ret = false;
        try {

            if(cls == Class.forName("android.telephony.CellInfo")){
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Nullable
    public static Object getCellIdentity(@NonNull Object obj) {
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getCellIdentity");
            if (m != null) {
                Object value = m.invoke(obj);
                // A null identity and a failed call both produce null, so callers can't tell them
                // apart.
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    @Nullable
    public static CellSignalStrength getCellSignalStrength(@NonNull Object obj) {
        try {
            Class cls = obj.getClass();
            Method m = cls.getMethod("getCellSignalStrength");
            if (m != null) {
                Object value = m.invoke(obj);
                // Keeps the result only if it really is a CellSignalStrength, without relying on
                // the declared return type of the subclass getter.
                if (value instanceof CellSignalStrength) {
                    return (CellSignalStrength) value;
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

}
