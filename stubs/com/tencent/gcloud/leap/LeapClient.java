package com.tencent.gcloud.leap;

import android.util.Log;

import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;

/**
 * Stand-in for the client of the outside connection SDK, a sign-in service that is not available
 * here. It keeps the login result and schema it is given and, on SignIn, the channel, and logs
 * one line; it connects nowhere.
 */
public class LeapClient {
    public static LeapClient Instance = new LeapClient();

    public LeapLoginRet loginRet;
    public String schema;
    public ChannelType channel;

    public void SetLoginRet(LeapLoginRet ret, String schema) {
        this.loginRet = ret;
        this.schema = schema;
    }

    public void SignIn(ChannelType channelType) {
        channel = channelType;
        StringBuilder types = new StringBuilder();
        for (LeapLoginRetToken token : loginRet.Token) {
            types.append(token.Type).append(' ');
        }
        Log.i("LeapClient", "SignIn channel:" + channelType + " openId:" + loginRet.OpenId + " tokens:" + types);
    }
}
