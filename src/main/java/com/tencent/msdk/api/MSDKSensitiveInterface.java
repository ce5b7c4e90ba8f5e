/*
 * Observer contract; MSDKSensitive calls each method on every registered observer.
 */
package com.tencent.msdk.api;

/**
 * Receives the changes of the privacy switch, once registered with MSDKSensitive.
 */
public interface MSDKSensitiveInterface {
    void setCouldCollectSensitiveInfo(boolean couldCollectSensitiveInfo);

    void setSensitiveInfo(String sensitiveInfo);
}
