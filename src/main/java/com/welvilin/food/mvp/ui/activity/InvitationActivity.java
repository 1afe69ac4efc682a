/*
 * Offers three ways to send a personal invite link: a WeChat message, a QQ share or an SMS.
 * initEventAndData registers the WX API and creates the Tencent instance. It also loads the share
 * title and text and appends mUser.id to the invite URL, so it must run before any click. WeChat
 * and QQ both receive the same title, text and link. QQ outcomes reach mShareListener, either
 * directly or through onActivityResult.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.GlobalSetting;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class InvitationActivity extends SimpleActivity {

    private IWXAPI mWXApi;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_wx)
    TextView mTvWx;
    @BindView(R.id.tv_qq)
    TextView mTvQq;
    @BindView(R.id.tv_msg)
    TextView mTvMsg;
    private Tencent mTencent;
    private String mShareTitle;
    private String mShareContent;
    /**
     * Base invite URL; initEventAndData appends the user id to it.
     */
    private String mUrl = Constants.URL_INVITE;
    /**
     * Shared listener for QQ share outcomes, reached both from shareToQQ and from results
     * forwarded in onActivityResult.
     */
    IUiListener mShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtil.shortShow(R.string.ts_invite_success);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.shortShow(R.string.ts_invite_fail);
        }

        @Override
        public void onCancel() {
            ToastUtil.shortShow(R.string.ts_invite_cancel);
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_invitation;
    }

    @Override
    protected void initEventAndData() {
        mTvTitle.setText(R.string.title_invitation);

        // The app is registered with the WX SDK before any share request is sent.
        mWXApi = WXAPIFactory.createWXAPI(mContext, GlobalSetting.WX_APP_ID);
        mWXApi.registerApp(GlobalSetting.WX_APP_ID);

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mApp);
        mShareTitle = mContext.getString(R.string.share_title);
        mShareContent = mContext.getString(R.string.share_content);
        // Makes each user's link end in their own id.
        mUrl += mUser.id;
    }


    @OnClick({R.id.iv_back, R.id.tv_wx, R.id.tv_qq, R.id.tv_msg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_wx:
                // In share, false selects a chat session rather than the timeline.
                share(false);
                break;
            case R.id.tv_qq:
                qqShare();
                break;
            case R.id.tv_msg:
                inviteSms(mContext, mUrl, "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so the Tencent SDK can report a QQ share back to mShareListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, mShareListener);
    }

    private void qqShare() {
        // These keys are read by the Tencent SDK; the link is the personal invite URL and the
        // picture comes from GlobalSetting.LOGO.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mShareTitle);
        params.putString("summary", mShareContent);
        params.putString("targetUrl", mUrl);
        params.putString("imageUrl", GlobalSetting.LOGO);
        mTencent.shareToQQ(mContext, params, mShareListener);
    }

    /**
     * Static, so other screens can reuse it. Opens a messaging app with the body from
     * message_content filled with the link; an empty toPhone leaves the recipient blank.
     */
    public static void inviteSms(Context context, String inviteLink, String toPhone) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", toPhone);
        smsIntent.putExtra("sms_body", context.getString(R.string.message_content, inviteLink));
        context.startActivity(smsIntent);
    }

    private void share(final boolean isWxFriends) {
        // Without the client installed, only a toast is shown.
        if (!mWXApi.isWXAppInstalled()) {//判断是否安装了微信客户端
            ToastUtil.shortShow(R.string.ts_install_wx);
        } else {
            final WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mShareTitle;
            msg.description = mShareContent;

            // The thumbnail is the launcher icon, converted to bytes by CommonUtil.bmpToByteArray.
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            msg.thumbData = CommonUtil.bmpToByteArray(thumb, true);

            final SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            // true posts to the timeline, false to a chat session.
            req.scene = isWxFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // Tags each request with a millisecond stamp: type "webpage" at time 12345 gives
        // "webpage12345", and a null type gives only the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
