/*
 * Drives the contact screens under Robolectric against the server from Host.server(): pinyin
 * sections and the side bar, renaming, deleting, inviting, adding and importing from the phone
 * book. logIn creates the user and their contacts, and open walks from home to ContactActivity and
 * waits until the list matches the server's count. The other helpers read rows through the
 * adapter, tap them and confirm the newest dialog. Results of started activities are passed back
 * by hand with receiveResult.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Me, contacts: the list, adding, importing, and what a tap, a long press and a row's invite lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactActivityTest {

    /**
     * Set by logIn at the start of each test; the helpers read the contacts of me.id from it.
     */
    private StandInServer server;
    /**
     * The logged-in user. A test can change its power and write it back through DatabaseImpl to
     * take a right away.
     */
    private User me;

    /** Logs in and adds these contacts (name, mobile, ...) on the stand-in. */
    private void logIn(String... nameMobile) {
        server = Host.server();
        me = Host.logIn(server, "13800000001", 1);
        // Arguments come as name, mobile pairs, and addContact takes the mobile before the name.
        for (int i = 0; i < nameMobile.length; i += 2) {
            server.addContact(me.id, nameMobile[i + 1], nameMobile[i]);
        }
    }

    /** Home, Me tab, "contacts"; waits for the list. */
    private ContactActivity open() {
        // The home intent is taken from the application's started activities, so open has to run
        // after logIn has started home.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        homeActivity.findViewById(R.id.tv_contact).performClick();
        Intent next = shadowOf(homeActivity).getNextStartedActivity();
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
        // Waiting for the server's count means open returns only after the list has loaded every
        // contact.
        int count = server.contacts(me.id).size();
        Host.waitFor(() -> names(contacts).size() == count);
        return contacts;
    }

    private static List<String> names(ContactActivity contacts) {
        ListView list = contacts.findViewById(R.id.list_view);
        List<String> names = new ArrayList<>();
        // Header views are skipped, so index 0 of the result is the first contact.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            names.add(((Contact) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    /** The row as the list draws it (position without the header). */
    private static View row(ContactActivity contacts, int position) {
        ListView list = contacts.findViewById(R.id.list_view);
        // No view is recycled, so the row is built fresh from the adapter's current data; the
        // position is shifted past the header.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /**
     * The window is measured and laid out at 720 by 900 pixels so that views get real sizes for
     * the touch positions computed from them.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 900);
    }

    private static void tapRow(ContactActivity contacts, int position) {
        ListView list = contacts.findViewById(R.id.list_view);
        // The position given to performItemClick counts the header views, as the list's listener
        // expects.
        int p = position + list.getHeaderViewsCount();
        list.performItemClick(row(contacts, position), p, p);
    }

    private static void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The always-true wait gives the confirm click's follow-up work a pass before the caller
        // checks results.
        Host.waitFor(() -> true);
    }

    @Test
    public void contactsShowInPinyinSectionsAndTheSideBarJumps() {
        logIn("张三", "13900000002", "Amy", "13900000003", "8号档口", "13900000004", "李四", "13900000005",
                "alice", "13900000006", "王五", "13900000007", "孙七", "13900000008", "周八", "13900000009",
                "吴九", "13900000010", "赵六", "13900000011");
        // Registering the number of the contact Amy turns it into a registered user, so her row is
        // the only one below without an invite button.
        server.register("13900000003", "Amy", 2);
        ContactActivity contacts = open();
        // "#" comes first, then the Latin names under A with Amy ahead of alice, then the Chinese
        // names by surname: li, sun, wang, wu, zhang, zhao, zhou.
        assertEquals(List.of("8号档口", "Amy", "alice", "李四", "孙七", "王五", "吴九", "张三", "赵六", "周八"),
                names(contacts));
        // Only the first row of each letter shows a header: W covers 王五 and 吴九, and Z covers 张三,
        // 赵六 and 周八.
        String[] headers = {"#", "A", null, "L", "S", "W", null, "Z", null, null};
        for (int i = 0; i < headers.length; i++) {
            TextView prompt = row(contacts, i).findViewById(R.id.prompt);
            assertEquals(headers[i], prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : null);
            // Only the registered one (Amy) has no invite button.
            assertEquals(i != 1, row(contacts, i).findViewById(R.id.invite).getVisibility() == View.VISIBLE);
        }

        layout(contacts);
        View sideBar = contacts.findViewById(R.id.side_bar);
        assertEquals(View.VISIBLE, sideBar.getVisibility());
        // The bar is split into 27 equal slots, so the centre of slot index 23 is 23.5 slot
        // heights from the top.
        float y = sideBar.getHeight() * 23.5f / 27; // "#", A..Z: W is the 24th
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to pick the letter; no move or up event is sent.
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A second layout pass lets the list apply the jump before its first visible position is
        // read.
        layout(contacts);
        TextView position = contacts.findViewById(R.id.tv_position);
        assertEquals("W", position.getText().toString());
        assertEquals(View.VISIBLE, position.getVisibility());
        ListView list = contacts.findViewById(R.id.list_view);
        // The jump scrolls the first W contact to the top of the list.
        assertEquals("王五", ((Contact) list.getItemAtPosition(list.getFirstVisiblePosition())).name);
    }

    @Test
    public void aManagerRenamesAContactOnItsScreen() {
        logIn("张三", "13900000002", "李四", "13900000005");
        ContactActivity contacts = open();
        // Row 1 is 张三, which sorts after 李四.
        tapRow(contacts, 1);
        Intent staffIntent = shadowOf(contacts).getNextStartedActivity();
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, staffIntent).setup().get();
        // Tapping the name opens an edit dialog; its et_unit field takes the new name.
        staff.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_unit)).setText("张老板");
        confirmLatestDialog();
        TextView name = staff.findViewById(R.id.tv_name);
        // The rename is saved on the server through users/edit_supplier_info, and then the screen
        // shows the new name.
        Host.waitFor(() -> "张老板".equals(server.contacts(me.id).get(0).name));
        Host.waitFor(() -> "张老板".equals(name.getText().toString()));
        assertTrue(server.calls().contains("users/edit_supplier_info"));
        // Handing back even a cancelled result makes the list reload; 张老板 now sorts under Z, after
        // 李四.
        shadowOf(contacts).receiveResult(staffIntent, Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> names(contacts).equals(List.of("李四", "张老板")));

        // Without the manager right the name stays as it is.
        me.power = "0,0,1";
        // The changed power is written to the local database before the staff screen is built
        // again, so that screen sees the missing right.
        new DatabaseImpl().updateUser(me);
        Dialog before = ShadowDialog.getLatestDialog();
        staff = Robolectric.buildActivity(StaffActivity.class, staffIntent).setup().get();
        staff.findViewById(R.id.tv_name).performClick();
        Host.waitFor(() -> true); // lets Butterknife take clicks again in the next test
        assertEquals(contacts.getString(R.string.not_manager_notice), ShadowToast.getTextOfLatestToast());
        // No new dialog appears: the latest one is the same object as before the tap.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aContactWithoutANameIsGivenOne() {
        // The contact is stored with an empty name. The Contact handed to StaffActivity has a null
        // name and the server's id for that mobile.
        logIn("", "13900000002");
        Contact nameless = new Contact(server.user("13900000002").id, null, "13900000002");
        // The screen is opened directly with the bundle_value extra, without going through the
        // list.
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class,
                new Intent().putExtra("bundle_value", nameless)).setup().get();
        staff.findViewById(R.id.tv_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_unit)).setText("张三");
        confirmLatestDialog();
        Host.waitFor(() -> "张三".equals(server.contacts(me.id).get(0).name));
    }

    @Test
    public void aContactIsDeletedByLongPressOrOnItsScreen() {
        logIn("张三", "13900000002", "李四", "13900000005", "王五", "13900000007");
        ContactActivity contacts = open();
        ListView list = contacts.findViewById(R.id.list_view);
        // The long-press listener is called directly with row 0, 李四, at list position 1 because
        // the header is counted.
        list.getOnItemLongClickListener().onItemLongClick(list, row(contacts, 0), 1, 1);
        confirmLatestDialog();
        // The list drops the row at once; the server's count is only waited for afterwards.
        assertEquals(List.of("王五", "张三"), names(contacts));
        Host.waitFor(() -> server.contacts(me.id).size() == 2);

        // Row 0 is now 王五. Deleting from its own screen finishes that screen.
        tapRow(contacts, 0);
        Intent staffIntent = shadowOf(contacts).getNextStartedActivity();
        StaffActivity staff = Robolectric.buildActivity(StaffActivity.class, staffIntent).setup().get();
        staff.findViewById(R.id.tv_delete).performClick();
        confirmLatestDialog();
        Host.waitFor(staff::isFinishing);
        // The one remaining server contact points through personId to the user named 张三.
        assertEquals("张三", server.user(server.contacts(me.id).get(0).personId).name);
        shadowOf(contacts).receiveResult(staffIntent, Activity.RESULT_CANCELED, null);
        Host.waitFor(() -> names(contacts).equals(List.of("张三")));
    }

    @Test
    public void anUnregisteredContactIsInvitedByWeChatQqOrSms() {
        logIn("张三", "13900000002");
        // Installing a package under WeChat's name makes the WeChat share available.
        // WXAPIFactory.lastRequest and Tencent.lastShareParams keep the last share so it can be
        // checked.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        ContactActivity contacts = open();
        // Each invite carries Constants.URL_INVITE with the inviting user's id appended.
        String link = Constants.URL_INVITE + me.id;

        for (int way : new int[]{R.id.tv_wx, R.id.tv_qq, R.id.tv_msg}) {
            // The row's invite button opens a fresh dialog each time, and the loop picks WeChat,
            // QQ and SMS in turn.
            row(contacts, 0).findViewById(R.id.invite).performClick();
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(way).performClick();
            Host.waitFor(() -> true);
        }
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The WeChat invite goes to a single chat, WXSceneSession.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(link, Tencent.lastShareParams.getString("targetUrl"));
        // The SMS invite is an ACTION_VIEW intent with the message text, link included, in
        // sms_body.
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(contacts.getString(R.string.message_content, link), sms.getStringExtra("sms_body"));
    }

    /** "add" on the contact list: the add screen it starts. */
    private static AddContactActivity add(ContactActivity contacts) {
        Host.waitFor(() -> true);
        contacts.findViewById(R.id.tv_add).performClick();
        // Peeking leaves the intent queued. It was started for a result, which returnResult later
        // answers.
        Intent next = shadowOf(contacts).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddContactActivity.class, next).setup().get();
    }

    /** Types a name and a mobile on the add screen and taps save; gives the toast. */
    private static String save(AddContactActivity add, String name, String mobile) {
        ((EditText) add.findViewById(R.id.actv_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText(mobile);
        // The toast record is cleared so that the wait below sees only this save's toast.
        ShadowToast.reset();
        add.findViewById(R.id.tv_save).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Hands the add screen's result back to the list, as the system does when it finishes. */
    private static void returnResult(ContactActivity contacts, Activity from) {
        Host.waitFor(from::isFinishing);
        // The result is matched to the request by the finishing screen's own intent, with its
        // result code and data.
        shadowOf(contacts).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void aContactIsAddedByNameAndMobile() {
        logIn("李四", "13900000005");
        ContactActivity contacts = open();
        AddContactActivity add = add(contacts);
        // Each of these is refused on the screen: an empty name, a short number, the user's own
        // number, and a number already listed under another name. No add_suppliers call goes out
        // and the screen stays open.
        assertEquals(add.getString(R.string.input_name), save(add, "", "13900000007"));
        assertEquals(add.getString(R.string.dlg_err_phonenumber), save(add, "王五", "1390000"));
        assertEquals(add.getString(R.string.error_same_phone), save(add, "王五", "13800000001"));
        assertEquals(add.getString(R.string.error_phone_same), save(add, "李老板", "13900000005"));
        assertFalse(server.calls().contains("users/add_suppliers"));
        assertFalse(add.isFinishing());

        // A valid save shows the success toast and finishes the screen, and the result brings the
        // new contact into the list.
        assertEquals(add.getString(R.string.add_success), save(add, "王五", "13900000007"));
        returnResult(contacts, add);
        assertEquals(List.of("李四", "王五"), names(contacts));
        assertEquals("王五", server.contacts(me.id).get(1).name);

        // Picker mode: the new contact goes straight back to the screen that asked.
        Intent ask = new Intent(contacts, ContactActivity.class).putExtra("intent_get", true);
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, ask).setup().get();
        add = add(picker);
        save(add, "赵六", "13900000011");
        returnResult(picker, add);
        // In picker mode the list finishes itself with RESULT_OK and the new contact, whose id is
        // the server's user id for that mobile.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Contact picked = (Contact) shadowOf(picker).getResultIntent().getSerializableExtra("bundle_value");
        assertEquals("赵六", picked.name);
        assertEquals(server.user("13900000011").id, picked.id);
    }

    /** The phone's contacts provider: a name and a number per person. */
    public static class PhoneBook extends ContentProvider {
        /**
         * The numbers mix spaces, dashes and a +86 prefix, and include the user's own number and
         * one already among the contacts, so the import has to match them in these forms.
         */
        static final String[][] PEOPLE = {{"李四", "139 0000 0005"}, {"我", "138-0000-0001"},
                {"王五", "139-0000-0007"}, {"赵六", "+86 139 0000 0011"}, {"Amy", "13900000003"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row fills the columns in the order the caller asked for, so the name and number
            // must be the first two columns requested.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) cursor.addRow(person);
            return cursor;
        }

        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void phoneBookPeopleAreImported() {
        logIn("李四", "13900000005");
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        ContactActivity contacts = open();
        AddContactActivity add = add(contacts);
        // tv_import finishes the add screen with a result that makes the list start
        // ContactImportActivity.
        add.findViewById(R.id.tv_import).performClick();
        returnResult(contacts, add);
        Intent next = shadowOf(contacts).peekNextStartedActivityForResult().intent;
        ContactImportActivity phoneBook = Robolectric.buildActivity(ContactImportActivity.class, next).setup().get();

        // Denied: the settings are offered; granted there, the phone book is read on return.
        phoneBook.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Confirming the denial dialog starts the app's details settings for a result.
        confirmLatestDialog();
        Intent settings = shadowOf(phoneBook).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission now granted, returning from settings triggers the read, even though
        // the result code is RESULT_CANCELED.
        shadowOf(phoneBook).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ListView list = phoneBook.findViewById(R.id.list_view);
        Host.waitFor(() -> list.getCount() == 3);
        // Of the five phone-book entries, the user's own number and the existing contact are left
        // out, and the rest show as Amy, 王五, 赵六.
        assertEquals(List.of("Amy", "王五", "赵六"), shown(list));

        phoneBook.findViewById(R.id.search_text_layout).performClick();
        EditText search = phoneBook.findViewById(R.id.search_edit);
        // The search filters the shown rows by name.
        search.setText("赵");
        assertEquals(List.of("赵六"), shown(list));
        // It also filters by part of the number.
        search.setText("0007");
        assertEquals(List.of("王五"), shown(list));
        // no clear icon on a disabled field: a tap at its right edge keeps the text
        search.setEnabled(false);
        layout(phoneBook);
        // The touch lands 5 pixels from the right edge, where a clear icon would sit.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getWidth() - 5, 5, 0));
        assertEquals("0007", search.getText().toString());
        search.setEnabled(true);

        // Under the current search, row 0 is 王五. Its add_friend button adds it on the server, and
        // afterwards the button reads as already added.
        list.getAdapter().getView(0, null, list).findViewById(R.id.add_friend).performClick();
        Host.waitFor(() -> server.contacts(me.id).size() == 2);
        Host.waitFor(() -> true);
        TextView added = list.getAdapter().getView(0, null, list).findViewById(R.id.add_friend);
        assertEquals(phoneBook.getString(R.string.str_has_add), added.getText().toString());

        phoneBook.findViewById(R.id.iv_back).performClick();
        returnResult(contacts, phoneBook);
        // Leaving the import returns a result that reloads the list with the newly added contact.
        Host.waitFor(() -> names(contacts).equals(List.of("李四", "王五")));
    }

    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        // This reads the adapter rather than the ListView, so it counts the filtered items with no
        // header views and no layout.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Contact) list.getAdapter().getItem(i)).name);
        return names;
    }
}
