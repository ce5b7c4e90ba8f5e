/*
 * Converts a login result from the MSDK login API into a LeapLoginRet and signs the shared
 * LeapClient.Instance in with it. Fields are copied across, and three tokens (access, pay,
 * refresh) are built from the result and its channelInfo JSON. The result is stored with
 * SetLoginRet, and only then is SignIn called, so the client already holds the login data when
 * sign-in starts.
 */
package com.tencent.gcloud.leapitop;

import com.tencent.gcloud.leap.LeapClient;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

public class LeapITOP {
    public static void SignIn(LeapClient leap, MSDKLoginRet ret, String schema) {
        JSONObject arg = new JSONObject();
        // If channelInfo is not valid JSON, the error is printed and arg stays an empty object, so
        // optString gives the pay and refresh tokens below empty strings.
        try {
            arg = new JSONObject(ret.channelInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LeapLoginRet leapRet = new LeapLoginRet();
        leapRet.Flag = 0;
        leapRet.PfKey = ret.pfKey;
        leapRet.Pf = ret.pf;
        leapRet.Platform = ret.channelID;
        leapRet.UserId = ret.openID;
        leapRet.OpenId = ret.openID;

        LeapLoginRetToken leapToken = new LeapLoginRetToken();
        // All three tokens reuse ret.tokenExpire as their expiration.
        leapToken.Type = LeapLoginRetToken.kTokenAccess;
        leapToken.Desc = ret.token;
        leapToken.Expiration = ret.tokenExpire;
        leapRet.Token.add(leapToken);

        leapToken = new LeapLoginRetToken();
        leapToken.Type = LeapLoginRetToken.kTokenPay;
        leapToken.Desc = arg.optString("pay_token");
        leapToken.Expiration = ret.tokenExpire;
        leapRet.Token.add(leapToken);

        leapToken = new LeapLoginRetToken();
        leapToken.Type = LeapLoginRetToken.kTokenRefresh;
        leapToken.Desc = arg.optString("refresh_token");
        leapToken.Expiration = ret.tokenExpire;
        leapRet.Token.add(leapToken);

        LeapClient.Instance.SetLoginRet(leapRet, schema);

        LeapClient.Instance.SignIn(ChannelType.None);
    }

    public static void SignIn(LeapClient leap, MSDKLoginRet ret) {
        SignIn(leap, ret, "");
    }
}
