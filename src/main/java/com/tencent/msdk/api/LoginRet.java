/*
 * Plain data holder for the older login result.
 */
package com.tencent.msdk.api;

import java.util.Vector;

/**
 * Login result of the older SDK interface, with one TokenRet per token the platform gave.
 */
public class LoginRet {
    public int flag;
    public String desc;
    public int platform;
    public String open_id;
    public String user_id;
    public String pf;
    public String pf_key;
    /**
     * Created empty so callers can add tokens at once; LeapMSDK.SignIn maps them in this order.
     */
    public Vector<TokenRet> token = new Vector<TokenRet>();
}
