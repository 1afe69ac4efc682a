/*
 * Robolectric tests cover the "me" tab of HomeActivity: the wallet balance and its refetch, the
 * about screen, and the camera and storage permission gate in front of feedback. logIn must run
 * before openMe, so the balance set on the server and the activity's startup both see the
 * logged-in user. openMe builds the activity, keeps the MeFragment's view, drains the intents
 * started during startup and switches to the tab. tap clicks a view, lets the main looper run and
 * returns the activity the click started, if any.
 */
package com.welvilin.food.mvp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welvilin.food.BuildConfig;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.activity.AboutActivity;
import com.welvilin.food.mvp.ui.activity.HomeActivity;
import com.welvilin.food.mvp.ui.activity.WebActivity;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    private StandInServer server;
    private User user;
    /**
     * Kept so a test can drive the activity's lifecycle after setup, as the wallet test does.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View me;

    private void logIn() {
        server = Host.server();
        // The returned User's id keys the balance on the server and ends the expected wallet URL.
        user = Host.logIn(server, "13800000001", 1);
    }

    private void openMe() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                me = f.getView();
            }
        }
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the login's start of this screen
        }
        // Switching to the "me" tab; the idle afterwards runs the work the switch posts to the
        // main thread.
        home.findViewById(R.id.ll_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tap(int id) {
        me.findViewById(id).performClick();
        // lets Butterknife take the next click
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity; the feedback test ignores the result.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void walletShowsTheBalanceAndRefetchesOnReturn() {
        logIn();
        // Set before openMe so the first balance fetch already returns this value.
        server.setBalance(user.id, "12.50");
        openMe();
        TextView balance = me.findViewById(R.id.tv_balance);
        Host.waitFor(() -> "12.50".contentEquals(balance.getText()));
        Intent wallet = tap(R.id.rl_wallet);
        assertEquals(WebActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(Constants.URL_WALLET + user.id, wallet.getStringExtra("bundle_value"));
        // The title is passed as a string resource id, so it is read with getIntExtra.
        assertEquals(R.string.my_wallet, wallet.getIntExtra("bundle_title", 0));

        server.setBalance(user.id, "20.00");
        // Leaving and returning to the activity; the balance must be fetched again, so the new
        // server value appears.
        controller.pause().stop().restart().start().resume();
        Host.waitFor(() -> "20.00".contentEquals(balance.getText()));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        logIn();
        openMe();
        Intent about = tap(R.id.tv_about);
        // Built from the intent the tap produced, so the about screen gets the same extras the app
        // would pass.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(screen.getString(R.string.app_name),
                ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(screen.getString(R.string.about_version, BuildConfig.VERSION_NAME),
                ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void feedbackNeedsCameraAndStorage() {
        logIn();
        openMe();
        // The counter is static and outlives each test, so the check compares against its value
        // before the taps.
        int before = FeedbackAPI.openFeedbackActivityCalls.get();
        tap(R.id.tv_feedback);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Both requested permissions are refused, which must show the camera and storage offer and
        // leave the counter unchanged.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(home.getString(R.string.permission_camera_store), offer.getText().toString());
        assertEquals(before, FeedbackAPI.openFeedbackActivityCalls.get());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted the tap opens feedback directly, raising the count by
        // exactly one.
        tap(R.id.tv_feedback);
        assertEquals(before + 1, FeedbackAPI.openFeedbackActivityCalls.get());
    }
}
