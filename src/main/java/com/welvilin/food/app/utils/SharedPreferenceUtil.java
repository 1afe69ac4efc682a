/*
 * Stores login, configuration and push token values as key-value pairs in one private preferences
 * file opened through the App instance. Getters return an empty string or false for keys never
 * written.
 */
package com.welvilin.food.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvilin.food.app.App;

public class SharedPreferenceUtil {

    private static final String SHAREDPREFERENCES_NAME = "my_sp";

    public static SharedPreferences getAppSp() {
        return App.getInstance().getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getLastMobile() {
        return getAppSp().getString("sp_last_mobile", "");
    }

    /**
     * Saving a mobile number also sets the login flag to true.
     */
    public static void setLastMobile(String mobile) {
        // apply updates the in-memory values at once and writes the file in the background; every
        // setter here uses it.
        getAppSp().edit().putString("sp_last_mobile", mobile).apply();
        setLoginStatus(true);
    }

    public static boolean getLoginStatus() {
        return getAppSp().getBoolean("sp_login", false);
    }

    public static void setLoginStatus(boolean login) {
        getAppSp().edit().putBoolean("sp_login", login).apply();
    }

    public static String getConfig() {
        return getAppSp().getString("sp_config", "");
    }

    public static void setConfig(String config) {
        getAppSp().edit().putString("sp_config", config).apply();
    }

    public static String getToken() {
        return getAppSp().getString("sp_token", "");
    }

    public static void setToken(String token) {
        getAppSp().edit().putString("sp_token", token).apply();
    }
}
