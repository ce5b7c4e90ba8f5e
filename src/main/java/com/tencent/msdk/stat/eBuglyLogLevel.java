/*
 * Crash-reporter log levels, with ordinals running from 0 for S to 5 for V.
 */
package com.tencent.msdk.stat;

/**
 * Levels of the crash reporter's log; S writes nothing.
 */
public enum eBuglyLogLevel {
    eBuglyLogLevel_S,
    eBuglyLogLevel_E,
    eBuglyLogLevel_W,
    eBuglyLogLevel_D,
    eBuglyLogLevel_I,
    eBuglyLogLevel_V
}
