/*
 * Plain data holder; LeapITOP.SignIn turns token and the two channelInfo tokens into three tokens,
 * all expiring at tokenExpire.
 */
package com.tencent.gcloud.msdk.api.login;

/**
 * Login result of the newer SDK interface. channelInfo is a JSON text that may hold pay_token and
 * refresh_token.
 */
public class MSDKLoginRet {
    public String openID;
    public String token;
    public long tokenExpire;
    public int channelID;
    public String channelInfo;
    public String pf;
    public String pfKey;
}
