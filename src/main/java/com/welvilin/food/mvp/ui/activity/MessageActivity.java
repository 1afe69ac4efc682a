/*
 * Loads the current user's messages and shows them in a RecyclerView. One response carries three
 * lists, which are merged into one list sorted by create_at with the greatest value first. Tapping
 * a shop invitation or a demo message opens a two-button dialog. The button pressed sends a reply
 * code, 2 for confirm and 1 for ignore, through shopInvite or updatePurchase. The adapter is built
 * over mMessageList itself, so each load clears and refills that same list and then calls
 * notifyDataSetChanged. mDialog, mContext and mUser are inherited from SimpleActivity.
 */
package com.welvilin.food.mvp.ui.activity;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.message.MessageInfo;
import com.welvilin.food.app.http.business.message.MessageLoader;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.functions.Action1;

public class MessageActivity extends SimpleActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_container)
    RecyclerView rvContainer;

    /**
     * Shared by the invitation and demo reply calls. getUserMessage creates a loader of its own
     * instead.
     */
    private MessageLoader mMessageLoader;
    private MessageAdapter mMessageAdapter;
    /**
     * This list is also the adapter's data (passed to MessageAdapter's constructor), so it must be
     * changed in place, never reassigned, or the adapter stops seeing updates.
     */
    private ArrayList<MessageInfo.Msg> mMessageList = new ArrayList<>();

    @Override
    protected int getLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void initEventAndData() {
        // Must be set before any dialog callback can reach shopInvite or updatePurchase.
        this.mMessageLoader = new MessageLoader();
        this.tvTitle.setText(R.string.my_message);
        this.rvContainer.setLayoutManager(new LinearLayoutManager(this.mContext));
        // The constructor passes mMessageList to the adapter, which is why the list is created at
        // declaration, before this line runs.
        this.mMessageAdapter = new MessageAdapter();
        this.mMessageAdapter
                .setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position is used as an index into mMessageList directly. This works
                        // because the adapter shows that same list in the same order.
                        final MessageInfo.Msg info = mMessageList.get(position);
                        // Any message with a shop_id is treated as a shop invitation and shown
                        // with dialog type 2, whatever its own type. Type 3 is set on demo messages
                        // in getUserMessage.
                        if (info.shop_id > 0) {
                            // The dialog uses home_invitation_1, while the row text uses
                            // home_invitation. The inviter name and mobile are joined with no
                            // separator.
                            String msg = MessageActivity.this.getString(R.string.home_invitation_1, info.inviter_name
                                    + info.inviter_mobile, info.shop_name);
                            showInvitationDialog(msg, info.id, MessageInfo.Msg.TYPE_INVITE);
                        } else if (info.type == MessageInfo.Msg.TYPE_DEMO) {
                            // A demo message without a shop_id shows its own message text and
                            // keeps TYPE_DEMO, so its buttons go to updatePurchase.
                            showInvitationDialog(info.message, info.id, info.type);
                        }
                        if (info.is_read == 0) {
                        }
                    }
                });
        this.rvContainer.setAdapter(mMessageAdapter);
        this.rvContainer.addItemDecoration(new DividerItemDecoration(this.mContext, DividerItemDecoration.VERTICAL));
        getUserMessage();
    }

    /**
     * type chooses the confirm label and which request each button sends; messageId is passed on
     * unchanged. For example, TYPE_INVITE shows ignore/agree_add, and confirm calls shopInvite(id,
     * 2). Any other type gets the agree label and sends nothing.
     */
    private void showInvitationDialog(String message, final int messageId,
                                      final int type) {
        // The dialog is stored in the inherited mDialog so both listeners can dismiss it.
        this.mDialog = new DoubleDialog(this.mContext, "", message,
                R.string.ignore,
                type == MessageInfo.Msg.TYPE_INVITE ? R.string.agree_add : R.string.agree);
        this.mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice dialog is closed before the request starts, which then opens the
                // progress dialog.
                MessageActivity.this.mDialog.dismiss();
                if (type == MessageInfo.Msg.TYPE_INVITE) {
                    shopInvite(messageId, 2);
                } else if (type == MessageInfo.Msg.TYPE_DEMO) {
                    updatePurchase(messageId, 2);
                }
            }
        });
        this.mDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageActivity.this.mDialog.dismiss();
                if (type == MessageInfo.Msg.TYPE_INVITE) {
                    shopInvite(messageId, 1);
                } else if (type == MessageInfo.Msg.TYPE_DEMO) {
                    updatePurchase(messageId, 1);
                }
            }
        });
        // If show throws, the exception is caught and ignored. No dialog appears and no reply is
        // sent.
        try {
            this.mDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * type is the reply code: 2 from confirm, 1 from ignore. On success the rows are only redrawn,
     * not reloaded from the server.
     */
    private void shopInvite(int messageId, final int type) {
        showProgressDialog();
        this.mMessageLoader.shopInvite(messageId, type).subscribe(new Action1<String>() {
            @Override
            public void call(String result) {
                MessageActivity.this.dismissProgressDialog();
                MessageActivity.this.mMessageAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MessageActivity.this.dismissProgressDialog();
                CommonUtil.httpError(throwable);
            }
        });
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    private void getUserMessage() {
        showProgressDialog();
        // mUser.id picks whose messages are fetched.
        new MessageLoader().getUserMessage(this.mUser.id)
                .subscribe(new Action1<MessageInfo>() {
                    @Override
                    public void call(MessageInfo info) {
                        MessageActivity.this.dismissProgressDialog();
                        // The list is cleared before the adds so that a reload does not duplicate
                        // entries.
                        MessageActivity.this.mMessageList.clear();
                        MessageActivity.this.mMessageList
                                .addAll(info.invite_msg);
                        // Demo messages are tagged TYPE_DEMO here, overwriting any type they
                        // arrived with. This lets the click handler still find them after the
                        // three lists are merged.
                        for (MessageInfo.Msg msg : info.demo_message) {
                            msg.type = MessageInfo.Msg.TYPE_DEMO;
                        }
                        MessageActivity.this.mMessageList
                                .addAll(info.demo_message);
                        MessageActivity.this.mMessageList
                                .addAll(info.push_msg);
                        // The comparison is reversed (o2 against o1). If o2.create_at compares
                        // greater than o1.create_at, o2 is placed first, so the list ends up in
                        // descending create_at order.
                        Collections.sort(MessageActivity.this.mMessageList,
                                new Comparator<MessageInfo.Msg>() {
                                    @Override
                                    public int compare(MessageInfo.Msg o1,
                                                       MessageInfo.Msg o2) {
                                        return o2.create_at
                                                .compareTo(o1.create_at);
                                    }
                                });
                        // One notify after all three adds and the sort redraws every row at once.
                        MessageActivity.this.mMessageAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MessageActivity.this.dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });
    }

    /**
     * Uses the same reply codes as shopInvite. On success it only hides the progress dialog and
     * leaves the list untouched.
     */
    private void updatePurchase(int messageId, int type) {
        showProgressDialog();
        this.mMessageLoader.updatePurchase(messageId, type)
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String result) {
                        MessageActivity.this.dismissProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MessageActivity.this.dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });
    }

    /**
     * Renders one row per message. A message with shop_id > 0 gets formatted home_invitation text;
     * any other message shows its message field.
     */
    class MessageAdapter extends BaseQuickAdapter<MessageInfo.Msg, BaseViewHolder> {

        public MessageAdapter() {
            // The adapter's data and mMessageList are the same object, so changes made in the
            // activity show up after a notify.
            super(R.layout.item_message, MessageActivity.this.mMessageList);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageInfo.Msg item) {
            if (item.shop_id > 0) {
                helper.setText(R.id.tv_content, MessageActivity.this.getString(R.string.home_invitation,
                        item.inviter_name + item.inviter_mobile,
                        item.shop_name));
            } else {
                helper.setText(R.id.tv_content, item.message);
            }
        }
    }
}
