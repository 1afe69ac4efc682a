/*
 * Checks the message list that a logged-in restaurant reaches from the right-hand icon of
 * HomeFragment1. The list is seeded through the same StandInServer: shop invitations come from the
 * app's own ShopLoader and template offers from server.offerTemplate. Each test calls logIn first,
 * since it sets the server and user fields the helpers read. A fresh HomeActivity and
 * MessageActivity are then opened for every round of messages. The rows are read once the adapter
 * has the expected count, and a row's dialog is answered, with the effect judged by the server's
 * call log and records.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.shop.Shop;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.fragment.HomeFragment1;
import com.welvilin.food.mvp.ui.fragment.MeFragment;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

/**
 * At xhdpi, 360 by 640 dp is 720 by 1280 pixels, the size rows() lays the list out at by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessageActivityTest {

    /**
     * Offer content with one category, 蔬菜, and no foods; both offering tests send this same
     * string.
     */
    private static final String TEMPLATE = "[{\"type_name\":\"蔬菜\",\"type_id\":\"1\",\"detail\":[]}]";

    private StandInServer server;
    private User user;

    /** What the app's own loader answers, once the main looper has handed it over. */
    private static <T> T await(Observable<T> call) {
        // The value callback fills the reference, and an error becomes an AssertionError. Because
        // the wait is on a non-null value, the call must emit something other than null, or the
        // wait cannot succeed.
        AtomicReference<T> result = new AtomicReference<>();
        call.subscribe(result::set, e -> {
            throw new AssertionError(e);
        });
        Host.waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Returns the view of the first fragment of the given class held by the activity's fragment
     * manager, and fails the test if there is none.
     */
    private static View tab(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    /** A shop owned by a registered restaurant that invites the logged-in user. */
    private int invitedBy(String ownerName, String shopName) {
        // The owner is a second restaurant (role 1) with its own number; the shop is created under
        // its id, and the logged-in user is then invited to join.
        StandInServer.UserRec owner = server.register("13900000002", ownerName, 1);
        Shop shop = await(new ShopLoader().shopCreate(shopName, owner.id, 0));
        invite(shop.store_id, owner.id);
        return shop.store_id;
    }

    private void invite(int shopId, int ownerId) {
        // Sends the invitation through the app's ShopLoader, naming the logged-in user's mobile
        // and the owner's id.
        await(new ShopLoader().addStaff(0, shopId, 0, 0, "小李", "", user.mobile, ownerId));
    }

    private MessageActivity openMessages() {
        // A new HomeActivity is built each time, so every round of messages is opened from its own
        // home screen.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tab(home, HomeFragment1.class).findViewById(R.id.iv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Intents are taken off the queue until the MessageActivity one turns up. If the queue
        // runs out first, next is null and the loop fails with a NullPointerException.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (!MessageActivity.class.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(MessageActivity.class, next).setup().get();
    }

    private static List<String> rows(MessageActivity messages, int count) {
        RecyclerView list = messages.findViewById(R.id.rv_container);
        // Waits until the adapter holds exactly count rows. It then lays the list out at the
        // configured 720 by 1280 pixels, so view holders exist for every row read below.
        Host.waitFor(() -> list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView row = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_content);
            texts.add(row.getText().toString());
        }
        return texts;
    }

    /** Taps the row and answers its dialog with the button given (R.id.tv_confirm or tv_cancel). */
    private void answer(MessageActivity messages, int row, int button, String expected) {
        // Counting the calls to the expected path before the tap lets the wait below tell this
        // answer apart from an earlier one to the same path, as when the second test answers two
        // invitations.
        long before = server.calls().stream().filter(expected::equals).count();
        RecyclerView list = messages.findViewById(R.id.rv_container);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        Host.waitFor(() -> server.calls().stream().filter(expected::equals).count() > before);
        // Lets the screen handle the server's reply before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        server = Host.server();
        user = Host.logIn(server, "13800000001", 1);
    }

    @Test
    public void messagesShowNewestFirst() {
        logIn();
        invitedBy("老王", "老王的店");
        // the invitation is an hour older than the offer made now
        server.messages(user.id).get(0).createdAt -= 3600;
        server.offerTemplate(user.id, "川菜", TEMPLATE);

        MessageActivity messages = openMessages();
        assertEquals(Arrays.asList("为您推荐采购单「川菜」，是否添加到您的店铺？",
                "老王(13900000002) 邀请你加入店铺 老王的店"), rows(messages, 2));
    }

    @Test
    public void ignoringAnInvitationLeavesMeOutAndAgreeingJoinsTheShop() {
        logIn();
        int shopId = invitedBy("老王", "老王的店");
        MessageActivity messages = openMessages();
        // Rows are read here only to wait until the single invitation is loaded and laid out
        // before it is answered.
        rows(messages, 1);
        answer(messages, 0, R.id.tv_cancel, "message/ask_shop_invite");
        // Cancelling still sends the answer, but the user's shopId stays 0.
        assertEquals(0, server.user(user.id).shopId);

        // A second invitation from the same owner, whose id is read back from the server's shop
        // record, gives a fresh row to accept.
        invite(shopId, server.shop(shopId).ownerId);
        messages = openMessages();
        rows(messages, 1);
        answer(messages, 0, R.id.tv_confirm, "message/ask_shop_invite");
        assertEquals(shopId, server.user(user.id).shopId);

        // the next start refreshes the user, and its Me tab then shows the shop
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView shop = tab(home, MeFragment.class).findViewById(R.id.tv_info);
        Host.waitFor(() -> "老王的店".contentEquals(shop.getText()));
    }

    @Test
    public void agreeingToAnOfferGivesMyShopTheTemplate() {
        logIn();
        Shop shop = await(new ShopLoader().shopCreate("小李的店", user.id, 0));
        server.offerTemplate(user.id, "火锅", TEMPLATE);
        MessageActivity messages = openMessages();
        rows(messages, 1);
        // The first offer, 火锅, is declined, so the shop the user created above gets no template.
        answer(messages, 0, R.id.tv_cancel, "message/ask_demo_message");
        assertTrue(server.templates(shop.store_id).isEmpty());

        // A second offer, answered on a newly opened list; accepting it adds exactly one template,
        // named after the offer.
        server.offerTemplate(user.id, "川菜", TEMPLATE);
        messages = openMessages();
        rows(messages, 1);
        answer(messages, 0, R.id.tv_confirm, "message/ask_demo_message");
        assertEquals(1, server.templates(shop.store_id).size());
        assertEquals("川菜", server.templates(shop.store_id).get(0).name);
    }
}
