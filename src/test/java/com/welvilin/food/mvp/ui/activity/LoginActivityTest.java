package com.welvilin.food.mvp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvilin.food.Host;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void firstLoginRegistersAndSavesTheUser() {
        StandInServer server = Host.server();
        User user = Host.logIn(server, "13800000001", 2);
        assertEquals(2, user.role);
        assertTrue(server.user("13800000001").registered);
        assertEquals("13800000001", SharedPreferenceUtil.getLastMobile());
        assertTrue(SharedPreferenceUtil.getLoginStatus());
    }
}
