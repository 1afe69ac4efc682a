/*
 * Robolectric test that opens the invitation screen from Home and shares the logged-in user's
 * invite link through WeChat, QQ and SMS. The link is Constants.URL_INVITE followed by the user's
 * id. The test checks it in the WeChat request, the QQ share parameters and the SMS body text.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    @Test
    public void friendsAreInvitedByWeChatQqOrSms() {
        StandInServer server = Host.server();
        User me = Host.logIn(server, "13800000001", 2);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // Logging in records the intent for Home, which is used to open it.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        homeActivity.findViewById(R.id.tv_invitation).performClick();
        Intent next = shadowOf(homeActivity).getNextStartedActivity();
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, next).setup().get();
        // The invite link ends with the logged-in user's id.
        String link = Constants.URL_INVITE + me.id;

        invitation.findViewById(R.id.tv_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The WeChat share goes to a single chat (WXSceneSession).
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        Host.waitFor(() -> true);

        invitation.findViewById(R.id.tv_qq).performClick();
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        // The QQ share still carries the link, and the test expects the invite-failed toast
        // afterwards.
        assertEquals(invitation.getString(R.string.ts_invite_fail), ShadowToast.getTextOfLatestToast());
        Host.waitFor(() -> true);

        invitation.findViewById(R.id.tv_msg).performClick();
        Host.waitFor(() -> true);
        Intent sms = shadowOf(invitation).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS screen opens with ACTION_VIEW, and its sms_body is the message_content string
        // with the link filled in.
        assertEquals(invitation.getString(R.string.message_content, link), sms.getStringExtra("sms_body"));
    }
}
