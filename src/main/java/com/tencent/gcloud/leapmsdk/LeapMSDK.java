/*
 * Maps a legacy MSDK LoginRet onto a LeapLoginRet and signs a LeapClient in with it.
 * ToLeapLoginRet copies the scalar fields and turns each TokenRet into a LeapLoginRetToken. SignIn
 * stores the converted result on the given client before calling its SignIn, and takes the channel
 * from the same platform value that was stored in Platform.
 */
package com.tencent.gcloud.leapmsdk;

import com.tencent.gcloud.leap.LeapClient;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;

public class LeapMSDK {
    public static LeapLoginRet ToLeapLoginRet(LoginRet ret) {
        LeapLoginRet leapRet = new LeapLoginRet();
        leapRet.Flag = ret.flag;
        leapRet.Desc = ret.desc;
        leapRet.Platform = ret.platform;
        leapRet.OpenId = ret.open_id;
        leapRet.UserId = ret.user_id;
        leapRet.Pf = ret.pf;
        leapRet.PfKey = ret.pf_key;

        for (TokenRet t : ret.token) {
            LeapLoginRetToken leapToken = new LeapLoginRetToken();
            // Numeric token types collapse onto three kinds: 1 and 3 become access, 2 and 4 become
            // pay, 5 becomes refresh, and any other value falls back to access. For example, a
            // list with types 3 and 5 yields one access token and one refresh token.
            switch (t.type) {
                case 1:
                    leapToken.Type = LeapLoginRetToken.kTokenAccess;
                    break;
                case 2:
                    leapToken.Type = LeapLoginRetToken.kTokenPay;
                    break;
                case 3:
                    leapToken.Type = LeapLoginRetToken.kTokenAccess;
                    break;
                case 4:
                    leapToken.Type = LeapLoginRetToken.kTokenPay;
                    break;
                case 5:
                    leapToken.Type = LeapLoginRetToken.kTokenRefresh;
                    break;
                default:
                    leapToken.Type = LeapLoginRetToken.kTokenAccess;
                    break;
            }

            // Value and expiration are copied unchanged, whatever the type.
            leapToken.Desc = t.value;
            leapToken.Expiration = t.expiration;
            leapRet.Token.add(leapToken);
        }
        return leapRet;
    }

    public static void SignIn(LeapClient leap, LoginRet ret, String schema) {
        LeapLoginRet leapRet = ToLeapLoginRet(ret);
        leap.SetLoginRet(leapRet, schema);
        ChannelType channelType = ChannelType.valueOf(ret.platform);
        leap.SignIn(channelType);
    }

    public static void SignIn(LeapClient leap, LoginRet ret) {
        SignIn(leap, ret, "");
    }
}
