package com.tencent.gcloud.leap.common;

/**
 * Stand-in for a token of the outside connection SDK's login result, which is not available here.
 */
public class LeapLoginRetToken {
    public static final int kTokenAccess = 1;
    public static final int kTokenPay = 2;
    public static final int kTokenRefresh = 3;

    public int Type;
    public String Desc;
    public long Expiration;
}
