/*
 * Static privacy flag with a list of observers, each told of every flag change and of any
 * sensitive info.
 */
package com.tencent.msdk.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The privacy switch: sensitive info may be collected only once the game allows it. Every change
 * is passed on to the registered observers.
 */
public class MSDKSensitive {
    private static boolean couldCollectSensitiveInfo = false;
    /**
     * Copy-on-write, so registering an observer while others are being notified throws no
     * ConcurrentModificationException, and a running loop keeps its snapshot.
     */
    private static final List<MSDKSensitiveInterface> observers = new CopyOnWriteArrayList<MSDKSensitiveInterface>();

    public static boolean getCouldCollectSensitiveInfo() {
        return couldCollectSensitiveInfo;
    }

    public static void RegistSensitiveObserver(MSDKSensitiveInterface observer) {
        // contains compares with equals, so registering the same observer twice still notifies it
        // only once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void setCouldCollectSensitiveInfo(boolean couldCollect) {
        // Stored before notifying, so observers that call getCouldCollectSensitiveInfo see the new
        // value.
        couldCollectSensitiveInfo = couldCollect;
        for (MSDKSensitiveInterface observer : observers) {
            observer.setCouldCollectSensitiveInfo(couldCollect);
        }
    }

    /**
     * The info is not stored here, so with no observers registered it goes nowhere.
     */
    public static void setSensitiveInfo(String sensitiveInfo) {
        for (MSDKSensitiveInterface observer : observers) {
            observer.setSensitiveInfo(sensitiveInfo);
        }
    }
}
