/*
 * Calls TelephonyManager.getNeighboringCellInfo by reflection, so the call is resolved at run time
 * rather than compiled against. It returns null when the method is absent, when the call throws,
 * or when the result is null or not a List.
 */
package com.tencent.msdk.lbs.reflection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

public class TelephonyManagerReflection {
    @Nullable
    public static List<NeighboringCellInfo> getNeighboringCellInfo(@NonNull TelephonyManager tm) {
        if(tm != null) {
            try {
                Method method = tm.getClass().getMethod("getNeighboringCellInfo");
                if (method != null) {
                    Object o = method.invoke(tm);
                    if(o != null) {
                        if (o instanceof List) {
                            // Unchecked cast: only the List type is tested, not the type of its
                            // elements.
                            return (List<NeighboringCellInfo>) o;
                        }
                    }
                }
            } catch (Exception ex) {
                // Ignored
            }
        }
        return null;
    }

}
