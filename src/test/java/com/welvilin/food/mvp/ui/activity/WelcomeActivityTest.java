/*
 * Checks the welcome screen: its guide pager holds two pages, and each of the two role buttons
 * starts LoginActivity with its own intent_type, 1 or 2. Back finishes the screen.
 */
package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.welvilin.food.R;
import com.welvilin.food.mvp.ui.widget.cycleviewpager.AutoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void guidePagesAndRoleButtonsLeadToLogin() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AutoScrollViewPager pager = activity.findViewById(R.id.auto_viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        activity.findViewById(R.id.tv_restaurant).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check rather than pass by chance.
        assertEquals(1, login.getIntExtra("intent_type", 0));

        // Idling lets the click debounce re-arm before the second button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_supplier).performClick();
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("intent_type", 0));
    }

    @Test
    public void backEndsTheApp() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Back on the first screen finishes the activity rather than going to another screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
