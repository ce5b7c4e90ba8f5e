package com.tencent.gcloud.leap.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the login result of the outside connection SDK, which is not available here: the
 * fields the adapters fill.
 */
public class LeapLoginRet {
    public int Flag;
    public String Desc;
    public int Platform;
    public String OpenId;
    public String UserId;
    public String Pf;
    public String PfKey;
    public List<LeapLoginRetToken> Token = new ArrayList<LeapLoginRetToken>();
}
