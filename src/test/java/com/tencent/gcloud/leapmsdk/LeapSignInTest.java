/*
 * Checks how LeapMSDK and LeapITOP turn the two login result shapes into the LeapLoginRet held by
 * a LeapClient. LeapMSDK writes into the client it is given. The LeapITOP tests read
 * LeapClient.Instance whatever client was passed, so those results are shared across tests. The
 * helpers give every field a distinct value, so each mapped field can be traced back to its input.
 */
package com.tencent.gcloud.leapmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.leap.LeapClient;
import com.tencent.gcloud.leap.common.ChannelType;
import com.tencent.gcloud.leap.common.LeapLoginRet;
import com.tencent.gcloud.leap.common.LeapLoginRetToken;
import com.tencent.gcloud.leapitop.LeapITOP;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeapSignInTest {

    /**
     * Value and expiration are derived from the type, so type 5 gives "value5" and 105, and each
     * output token can be matched to its input.
     */
    private static LoginRet loginRet(int... tokenTypes) {
        LoginRet ret = new LoginRet();
        ret.flag = 0;
        ret.desc = "ok";
        ret.platform = 2;
        ret.open_id = "open";
        ret.user_id = "user";
        ret.pf = "pf";
        ret.pf_key = "pfKey";
        for (int type : tokenTypes) {
            TokenRet token = new TokenRet();
            token.type = type;
            token.value = "value" + type;
            token.expiration = 100 + type;
            ret.token.add(token);
        }
        return ret;
    }

    @Test
    public void msdkSignInMapsEveryTokenInOrderAndUsesThePlatformsChannel() {
        LeapClient client = new LeapClient();
        // Type 9 lies outside 1 to 5 and still maps to an access token, as the last expected entry
        // shows.
        LeapMSDK.SignIn(client, loginRet(1, 2, 3, 4, 5, 9));

        LeapLoginRet given = client.loginRet;
        // Order is kept: types 1 and 3 give access, 2 and 4 give pay, and 5 gives refresh.
        int[] expected = {LeapLoginRetToken.kTokenAccess, LeapLoginRetToken.kTokenPay, LeapLoginRetToken.kTokenAccess,
                LeapLoginRetToken.kTokenPay, LeapLoginRetToken.kTokenRefresh, LeapLoginRetToken.kTokenAccess};
        int[] inputTypes = {1, 2, 3, 4, 5, 9};
        assertEquals(6, given.Token.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], given.Token.get(i).Type);
            assertEquals("value" + inputTypes[i], given.Token.get(i).Desc);
            assertEquals(100 + inputTypes[i], given.Token.get(i).Expiration);
        }
        assertEquals("ok", given.Desc);
        assertEquals(2, given.Platform);
        assertEquals("open", given.OpenId);
        assertEquals("user", given.UserId);
        assertEquals("pf", given.Pf);
        assertEquals("pfKey", given.PfKey);
        // No schema was given, so it is the empty string.
        assertEquals("", client.schema);
        // The channel is derived from platform 2.
        assertSame(ChannelType.valueOf(2), client.channel);
    }

    @Test
    public void noTokensGiveNone() {
        // No tokens in gives an empty list out, not null.
        assertTrue(LeapMSDK.ToLeapLoginRet(loginRet()).Token.isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownPlatformFailsTheSignIn() {
        LoginRet ret = loginRet(1);
        ret.platform = 99;
        LeapMSDK.SignIn(new LeapClient(), ret);
    }

    private static MSDKLoginRet msdkLoginRet(String channelInfo) {
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.openID = "open";
        ret.token = "access";
        ret.tokenExpire = 7200;
        ret.channelID = 3;
        ret.pf = "pf";
        ret.pfKey = "pfKey";
        ret.channelInfo = channelInfo;
        return ret;
    }

    @Test
    public void itopSignInHandsTheSharedClientAccessPayAndRefresh() {
        // A fresh client is passed, yet the result is read from LeapClient.Instance.
        LeapITOP.SignIn(new LeapClient(), msdkLoginRet("{\"pay_token\":\"pay\",\"refresh_token\":\"refresh\"}"));

        LeapClient client = LeapClient.Instance;
        LeapLoginRet given = client.loginRet;
        String[] descs = {"access", "pay", "refresh"};
        int[] types = {LeapLoginRetToken.kTokenAccess, LeapLoginRetToken.kTokenPay, LeapLoginRetToken.kTokenRefresh};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], given.Token.get(i).Type);
            assertEquals(descs[i], given.Token.get(i).Desc);
            // All three tokens share tokenExpire.
            assertEquals(7200, given.Token.get(i).Expiration);
        }
        assertEquals("open", given.OpenId);
        // UserId repeats openID and Platform is channelID 3, while the channel stays None.
        assertEquals("open", given.UserId);
        assertEquals(3, given.Platform);
        assertEquals("", client.schema);
        assertSame(ChannelType.None, client.channel);
    }

    @Test
    public void itopChannelInfoThatIsNotJsonGivesEmptyPayAndRefresh() {
        // With a null client and a scheme, all three tokens still exist, and pay and refresh are
        // empty.
        LeapITOP.SignIn(null, msdkLoginRet("not json"), "scheme");

        LeapLoginRet given = LeapClient.Instance.loginRet;
        assertEquals(3, given.Token.size());
        assertEquals("access", given.Token.get(0).Desc);
        assertEquals("", given.Token.get(1).Desc);
        assertEquals("", given.Token.get(2).Desc);
        assertEquals("scheme", LeapClient.Instance.schema);
    }
}
