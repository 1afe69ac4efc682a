/*
 * Bottom sheet that shares a link to a WeChat chat or to QQ, or sends it by SMS. Every constructor
 * runs initDialog, which sizes the window, inflates the layout, registers with WeChat, creates the
 * Tencent instance and loads the default title and content. The public constructors and setters
 * then override the URL, texts or listener. A click dismisses the sheet first and then dispatches
 * on the view id. For each of WeChat and QQ, non-empty text from setContent replaces the default
 * title and content.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.GlobalSetting;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private Tencent mTencent;
    private String mShareTitle;
    private String mShareContent;

    private TextView mTvTitle;
    private TextView mTvWx;
    private TextView mTvQq;
    private TextView mTvMsg;
    private TextView mTvCancle;
    private Context mContext;
    private IWXAPI mWXApi;
    /**
     * Base invite link. The single-Context constructor appends a user id to it; the other public
     * constructors and setUrl replace it.
     */
    private String mUrl = Constants.URL_INVITE;
    private String mWxContent = "";
    private String mQqContent = "";
    private String mTitle = "";
    private IUiListener mShareListener;

    public ShareDialog(Activity activity, String url, String content, String link, String title) {
        super(activity, R.style.bottom_in_out_dialog_style);
        initDialog(activity);
        // Set after initDialog, which loads the default title and content.
        mUrl = url;
        mShareContent = content;
        mShareTitle = title;
    }

    /**
     * Private base that the Context constructors chain to, so initDialog has created every view
     * before any constructor relabels them.
     */
    private ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initDialog(context);
    }

    public ShareDialog(Context context) {
        this(context, R.style.bottom_in_out_dialog_style);
        // The id is appended with no separator: base X and id 42 give X42. The user comes from the
        // database record for the last mobile number stored in preferences.
        mUrl += new DatabaseImpl().queryUser(SharedPreferenceUtil.getLastMobile()).id;
    }

    public ShareDialog(Context context, String url, IUiListener shareListener) {
        this(context);
        // This overwrites the id-suffixed URL just built by this(context), then relabels the sheet
        // and hides the SMS button.
        this.mUrl = url;
        mTvTitle.setText(R.string.title_share_to);
        mTvWx.setText(R.string.wx);
        mTvQq.setText(R.string.qq);
        mTvMsg.setVisibility(View.GONE);
        mShareListener = shareListener;
    }

    /**
     * A non-empty wxContent or qqContent switches that share path from the default strings to
     * these texts. The title is used only on the WeChat path.
     */
    public void setContent(String title, String wxContent, String qqContent) {
        mWxContent = wxContent;
        mQqContent = qqContent;
        mTitle = title;
    }

    public void setListener(IUiListener shareListener) {
        mShareListener = shareListener;
    }

    /**
     * Besides the link, this retitles the sheet to send_order and hides the SMS option.
     */
    public void setUrl(String url) {
        this.mUrl = url;
        mTvTitle.setText(R.string.send_order);
        mTvWx.setText(R.string.wx);
        mTvQq.setText(R.string.qq);
        mTvMsg.setVisibility(View.GONE);
    }

    private void initDialog(Context context) {
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams windowparams = window.getAttributes();
        // Pinned to the bottom, with wrap-content height and the full screen width read from the
        // display metrics.
        window.setGravity(Gravity.BOTTOM);
        Rect rect = new Rect();
        //获取dialog根view
        View decorView = window.getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        windowparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        windowparams.width = outMetrics.widthPixels;
        window.setAttributes(windowparams);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mTvWx = (TextView) view.findViewById(R.id.tv_wx);
        mTvQq = (TextView) view.findViewById(R.id.tv_qq);
        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        mTvCancle = (TextView) view.findViewById(R.id.tv_cancel);
        // The app id is registered with WeChat here, before any sendReq in share can run.
        mWXApi = WXAPIFactory.createWXAPI(context, GlobalSetting.WX_APP_ID);
        mWXApi.registerApp(GlobalSetting.WX_APP_ID);
        // The Tencent instance uses mContext, which the line above has just set.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        // These defaults are loaded after construction starts, which is why the public Activity
        // constructor assigns its own title and content after initDialog.
        mShareTitle = mContext.getString(R.string.share_title);
        mShareContent = mContext.getString(R.string.share_content);
        setContentView(view);
        setListener();
    }

    private void setListener() {
        mTvWx.setOnClickListener(this);
        mTvQq.setOnClickListener(this);
        mTvMsg.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the sheet on every branch. tv_cancel has no case, so it only
        // closes.
        dismiss();
        switch (view.getId()) {
            case R.id.tv_wx:
                // Passing false selects a WeChat chat session rather than the timeline.
                share(false);
                break;
            case R.id.tv_qq:
                qqShare();
                break;
            case R.id.tv_msg:
                // mUrl is the format argument of message_content, and the empty phone leaves the
                // recipient for the user to fill in.
                inviteSms(mContext, mUrl, "");
                break;
        }
    }

    private void qqShare() {
        Bundle params = new Bundle();
        // With no QQ text set, the Tencent SDK shares a link card of the default title, content
        // and mUrl. mContext must be an Activity here, or the cast throws ClassCastException.
        if (CommonUtil.isEmpty(mQqContent)) {
            params.putInt("req_type", 1);
            params.putString("title", mShareTitle);
            params.putString("summary", mShareContent);
            params.putString("targetUrl", mUrl);
            params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
            mTencent.shareToQQ((Activity) mContext, params, mShareListener);
        } else {
            shareQQ();
        }
    }


    /**
     * 直接启动QQ分享当前文本内容
     */
    public void shareQQ() {
        // Sends mQqContent as plain text by an explicit SEND intent to QQ's JumpActivity,
        // bypassing the SDK. No link is attached unless it is in the text.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mQqContent);
        sendIntent.setType("text/plain");
        try {
            sendIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            ((Activity) mContext).startActivityForResult(sendIntent, 10103);
        } catch (Exception e) {

        }
    }

    /**
     * This is static so it can be used without a dialog. It opens the messaging app with the body
     * prefilled from message_content and the address set to phone.
     */
    public static void inviteSms(Context context, String content, String phone) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phone);
        intent.putExtra("sms_body", context.getString(R.string.message_content, content));
        context.startActivity(intent);
    }

    private void share(boolean isShareFriend) {
        // If WeChat is not installed, a toast is shown and nothing is sent.
        if (!mWXApi.isWXAppInstalled()) {
            ToastUtil.shortShow(R.string.ts_install_wx);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (CommonUtil.isEmpty(mWxContent)) {
                msg.title = mShareTitle;
                msg.description = mShareContent;
            } else {
                msg.title = mTitle;
                // The description is capped at 100 chars, so a 150-char text keeps chars 0 to 99.
                // The title and link are not cut.
                if (mWxContent.length() > 100) {
                    msg.description = mWxContent.substring(0, 100);
                } else {
                    msg.description = mWxContent;
                }
            }
            // The launcher icon becomes the thumbnail, encoded to bytes for the message.
            Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
            msg.thumbData = CommonUtil.bmpToByteArray(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // This gives a tag such as "webpage" followed by the current millis, so each request
            // is distinct.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = isShareFriend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            mWXApi.sendReq(req);
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millis string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
