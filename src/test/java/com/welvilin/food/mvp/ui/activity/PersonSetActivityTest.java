/*
 * Exercises the profile screen that a logged-in restaurant opens from the Me tab: changing the
 * name and avatar, refusing the camera, switching the role and logging out. The static helpers log
 * in through Host.logIn and build HomeActivity from the intent the login starts. They then open
 * the Me tab and take the PersonSetActivity intent it fires, so every test begins on the path a
 * user would follow. Results are judged by the StandInServer's records and call log, the local
 * DatabaseImpl, the shared preferences, and the intents and dialogs Robolectric records.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.fragment.MeFragment;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PersonSetActivityTest {

    /**
     * The number every test logs in with and looks the user up by, both on the server and in the
     * local database.
     */
    private static final String MOBILE = "13800000001";

    /** Logs in as a restaurant and opens HomeActivity as the login screen starts it. */
    static HomeActivity home(StandInServer server) {
        // Cleared first, so the next started intent is the one the login starts, which is then
        // built as HomeActivity.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Host.logIn(server, MOBILE, 1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    static MeFragment me(HomeActivity home) {
        // Taps the Me entry and drains the main looper, so the fragment transaction has run before
        // the fragment list is searched.
        home.findViewById(R.id.ll_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Object f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** Me tab, profile: the intent MeFragment starts PersonSetActivity with. */
    static Intent profile(HomeActivity home) {
        me(home).getView().findViewById(R.id.rl_info).performClick();
        // Takes the intent off the queue, so a later getNextStartedActivity sees only what the
        // test triggers afterwards.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonSetActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void confirmLatestDialog() {
        // Confirms whichever dialog showed last, then runs the work the confirmation posted to the
        // main looper.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The avatar shows the 200 x 200 square cut from the picked picture. */
    private static boolean shows200(ImageView icon) {
        // Picasso hands its results over in batches, 200 ms (on the paused clock) apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Drawable d = icon.getDrawable();
        // The picked picture is 300 pixels wide, so a width of exactly 200 tells the clipped
        // square apart from the raw picture; any drawable that is not a BitmapDrawable counts as
        // not shown yet.
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 200;
    }

    /**
     * Native graphics make Bitmap.createBitmap, eraseColor and PNG compression produce real
     * pixels, which the clipping and the width check depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newNameAndAvatarAreSavedAndShown() throws Exception {
        StandInServer server = Host.server();
        HomeActivity home = home(server);
        Intent profile = profile(home);

        PersonSetActivity empty = Robolectric.buildActivity(PersonSetActivity.class, profile).setup().get();
        ((EditText) empty.findViewById(R.id.et_name)).setText("");
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        assertFalse(server.calls().contains("users/edit_user_info"));

        // A second screen built from the same profile intent, since the first one is finishing.
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class, profile).setup().get();
        // Storage is granted ahead, so choosing from the phone leads straight to the picker intent
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        person.findViewById(R.id.arl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_from_phone).performClick();
        Intent pick = shadowOf(person).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A solid red 300 by 200 picture, written as a PNG to the app cache and handed back as the
        // picker's result through a file Uri.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The picker's result makes the profile screen start the clipping screen; saving there
        // yields the result intent that is fed back to PersonSetActivity.
        Intent clip = shadowOf(person).getNextStartedActivity();
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        clipper.findViewById(R.id.tv_save).performClick();
        shadowOf(person).receiveResult(clip, Activity.RESULT_OK, shadowOf(clipper).getResultIntent());
        // Waits until the uploaded avatar's address reaches the local user record; the server must
        // hold a file under that same address.
        Host.waitFor(() -> !new DatabaseImpl().queryUser(MOBILE).face_pic.isEmpty());
        String url = new DatabaseImpl().queryUser(MOBILE).face_pic;
        assertNotNull(server.file(url));
        Host.waitFor(() -> shows200(person.findViewById(R.id.civ_icon)));

        person.findViewById(R.id.rl_switch).performClick(); // a switch to supplier, cancelled
        shadowOf(Looper.getMainLooper()).idle();
        person.findViewById(R.id.tv_supplier).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        ((EditText) person.findViewById(R.id.et_name)).setText("张三");
        // Leaving with a new name saves it. The cancelled switch left the role at 1, and the
        // avatar address is still the one uploaded above.
        person.onBackPressed();
        Host.waitFor(person::isFinishing);
        assertEquals("张三", server.user(MOBILE).name);
        assertEquals(1, server.user(MOBILE).role);
        assertEquals(url, server.user(MOBILE).facePic);
        // Hands HomeActivity the profile screen's result, as on return from it; the Me tab is then
        // expected to show the new name and the 200-pixel avatar.
        shadowOf(home).receiveResult(profile, Activity.RESULT_CANCELED, null);
        assertEquals("张三", ((TextView) me(home).getView().findViewById(R.id.tv_name)).getText().toString());
        Host.waitFor(() -> shows200(me(home).getView().findViewById(R.id.civ_icon)));
    }

    @Test
    public void noPhotoIsTakenWithTheCameraDenied() {
        HomeActivity home = home(Host.server());
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class, profile(home)).setup().get();
        person.findViewById(R.id.arl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph).performClick();
        shadowOf(person).getNextStartedActivity(); // the system's question; storage yes, camera no
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission answer is delivered by hand with request code 1: storage granted, as just
        // set, and camera denied.
        person.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(person).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the way to the settings
    }

    @Test
    public void switchingRoleRestartsHomeWithThatRolesMenu() {
        StandInServer server = Host.server();
        HomeActivity home = home(server);
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class, profile(home)).setup().get();
        person.findViewById(R.id.rl_switch).performClick();
        // Lets the role choice appear before its supplier option is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        person.findViewById(R.id.tv_supplier).performClick();
        confirmLatestDialog();
        Host.waitFor(person::isFinishing);
        assertEquals(2, server.user(MOBILE).role);
        assertTrue(home.isFinishing());

        Intent next = shadowOf(person).getNextStartedActivity();
        // The default of true makes this check fail if the extra is missing, so it shows the
        // restart intent sets bundle_flag to false.
        assertFalse(next.getBooleanExtra("bundle_flag", true));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        RecyclerView menu = again.findViewById(R.id.rv_menu);
        // The rebuilt home, now for role 2, shows three menu entries.
        assertEquals(3, menu.getAdapter().getItemCount());
    }

    @Test
    public void logoutShowsWelcomeAndTheNextLaunchStaysThere() {
        HomeActivity home = home(Host.server());
        PersonSetActivity person = Robolectric.buildActivity(PersonSetActivity.class, profile(home)).setup().get();
        person.findViewById(R.id.tv_logout).performClick();
        // Confirming the logout starts WelcomeActivity, finishes both the profile and the home
        // screen, and clears the login status.
        confirmLatestDialog();
        Intent welcome = shadowOf(person).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(person.isFinishing());
        assertTrue(home.isFinishing());
        assertFalse(SharedPreferenceUtil.getLoginStatus());

        // A fresh launch after logout stays on the welcome screen: it neither finishes nor starts
        // another screen.
        WelcomeActivity launch = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(launch.isFinishing());
        assertNull(shadowOf(launch).getNextStartedActivity());
    }
}
