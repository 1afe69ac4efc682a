/*
 * Robolectric tests drive HomeFragment1 inside a logged-in HomeActivity, covering its banners, its
 * role-dependent menu, its city- and tab-dependent advert list and its advert taps. openHome logs
 * a user into the server from Host, builds the activity, keeps the fragment's root view in tab and
 * drains started activities, so each later getNextStartedActivity sees only what a tap started.
 * layOut forces a measure and layout pass so that children have positions and view holders exist
 * before they are clicked. adverts reads the advert adapter's data, and CityGeocoder replaces
 * Geocoder only in the test that names it in @Config.
 */
package com.welvilin.food.mvp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welvilin.food.Host;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.business.message.AdvInfo;
import com.welvilin.food.mvp.model.api.database.DatabaseImpl;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.ui.activity.HomeActivity;
import com.welvilin.food.mvp.ui.activity.PurchaseActivity;
import com.welvilin.food.mvp.ui.activity.ShopActivity;
import com.welvilin.food.mvp.ui.activity.WebActivity;
import com.welvilin.food.mvp.ui.widget.MyPagerGalleryView;
import com.welvilin.food.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragment1Test {

    /** The city Android's geocoder names for any fix (null: none). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Static so the test can set it without reaching the shadow instance Robolectric creates
         * for each Geocoder; it is read on the thread that runs the lookup.
         */
        static String city;

        /**
         * Returning true lets callers that check Geocoder.isPresent() go on to getFromLocation
         * instead of skipping the lookup.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores the coordinates and maxResults: a null city gives an empty list, so the caller
         * gets a fix with no city name; otherwise it gives one address whose locality is city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            return city == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    private HomeActivity home;
    /**
     * Root view of the HomeFragment1 found by openHome; every view lookup in the tests goes
     * through it.
     */
    private View tab;

    /**
     * Calling this again in the same test, as menuOpensEachEntryByRole does, builds a new activity
     * and replaces both home and tab.
     */
    private void openHome(String mobile, int role) {
        StandInServer server = Host.server();
        Host.logIn(server, mobile, role);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // If no HomeFragment1 is among the fragments, tab keeps its earlier value, which is null
        // in a fresh test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment1) {
                tab = f.getView();
            }
        }
        // Each call pops one queued intent, so the empty loop runs until nothing the startup
        // started remains.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the login's start of this screen
        }
    }

    private static void layOut(View view) {
        // Runs posted main-thread work first, so views added or changed by it are included in the
        // measure.
        shadowOf(Looper.getMainLooper()).idle();
        View root = view.getRootView();
        // 720 by 1280 px is the w360dp-h640dp-xhdpi screen from @Config at a density of 2, for
        // example 360 dp × 2 = 720 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private List<String> adverts() {
        List<String> names = new ArrayList<>();
        RecyclerView list = tab.findViewById(R.id.rv_container);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // getItem takes a data position, so only the header row is taken off the count and index 0
        // is the first advert.
        for (int i = 0; i < adapter.getItemCount() - adapter.getHeaderLayoutCount(); i++) {
            names.add(((AdvInfo) adapter.getItem(i)).company_name);
        }
        return names;
    }

    @Test
    public void bannersShowAndOneWithAUrlOpensItsPage() {
        openHome("13800000001", 1);
        MyPagerGalleryView gallery = tab.findViewById(R.id.auto_viewpager);
        LinearLayout dots = tab.findViewById(R.id.ll_indication);
        // Two indicator dots mean the two banners from the server have been loaded into the
        // gallery.
        Host.waitFor(() -> dots.getChildCount() == 2);

        // the first banner has no url: tapping it does nothing
        layOut(gallery);
        visiblePage(gallery).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // Jumping without animation lets the next layout pass put the new page at the scroll
        // position, where visiblePage looks for it.
        gallery.setCurrentItem(gallery.getCurrentItem() + 1, false);
        layOut(gallery);
        visiblePage(gallery).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(StandInServer.BASE + "files/banner_2.png", web.getStringExtra("bundle_value"));
        assertEquals("餐厅采购更轻松", web.getStringExtra("bundle_title"));

        // a reload with no banners keeps these, and a tap still opens the shown one
        Host.fragment(home, HomeFragment1.class).initPager(new ArrayList<>());
        visiblePage(gallery).performClick();
        web = shadowOf(home).getNextStartedActivity();
        assertEquals(StandInServer.BASE + "files/banner_2.png", web.getStringExtra("bundle_value"));
    }

    /**
     * The page being shown is the child whose left edge equals the gallery's horizontal scroll;
     * before any layout no child matches and this throws.
     */
    private static View visiblePage(MyPagerGalleryView gallery) {
        for (int i = 0; i < gallery.getChildCount(); i++) {
            if (gallery.getChildAt(i).getLeft() == gallery.getScrollX()) {
                return gallery.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    @Test
    public void menuOpensEachEntryByRole() {
        openHome("13800000001", 1);
        // The local database record of the logged-in user supplies the id that the expected URLs
        // end with.
        User restaurant = new DatabaseImpl().queryUser("13800000001");
        // Role 1 has six entries, checked in order: purchase, report, cashier, shop, loan and
        // help.
        List<Intent> opened = clickMenu(6);
        assertEquals(PurchaseActivity.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(Constants.URL_REPORT + restaurant.id, opened.get(1).getStringExtra("bundle_value"));
        assertEquals(Constants.URL_CASHIER + restaurant.id, opened.get(2).getStringExtra("bundle_value"));
        assertEquals(ShopActivity.class.getName(), opened.get(3).getComponent().getClassName());
        assertEquals(Constants.URL_LOAN + restaurant.id, opened.get(4).getStringExtra("bundle_value"));
        assertEquals(Constants.URL_HELP, opened.get(5).getStringExtra("bundle_value"));
        assertEquals(WebActivity.class.getName(), opened.get(5).getComponent().getClassName());

        // Logged in as role 2, the menu has three entries: report, loan and help.
        openHome("13800000002", 2);
        User supplier = new DatabaseImpl().queryUser("13800000002");
        opened = clickMenu(3);
        assertEquals(Constants.URL_REPORT + supplier.id, opened.get(0).getStringExtra("bundle_value"));
        assertEquals(Constants.URL_LOAN + supplier.id, opened.get(1).getStringExtra("bundle_value"));
        assertEquals(Constants.URL_HELP, opened.get(2).getStringExtra("bundle_value"));
    }

    /**
     * findViewHolderForAdapterPosition returns holders only after layout, hence layOut first; a
     * click that starts nothing adds null to the list.
     */
    private List<Intent> clickMenu(int count) {
        RecyclerView menu = tab.findViewById(R.id.rv_menu);
        layOut(menu);
        assertEquals(count, menu.getAdapter().getItemCount());
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            menu.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened.add(shadowOf(home).getNextStartedActivity());
        }
        return opened;
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void advertsFollowTheCityAndTheTab() {
        // The static field outlives each test, so it is cleared before the fragment's first
        // lookup.
        CityGeocoder.city = null;
        openHome("13800000001", 1);
        TextView city = tab.findViewById(R.id.tv_city);
        TabLayout tabs = tab.findViewById(R.id.tl_content);
        // no location permission: the prompt, and the adverts of city code "0"
        Host.waitFor(() -> tabs.getTabCount() == 3 && adverts().size() == 2);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_location).getVisibility());
        assertEquals(Arrays.asList("绿源蔬菜配送", "沪上果蔬"), adverts());

        // refused: the settings offer
        tab.findViewById(R.id.tv_location).performClick();
        // Request code 1 with a denied coarse-location result answers the request raised by the
        // tv_location tap.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        assertEquals(home.getString(R.string.permission_default), offer.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // granted but no fix
        Application app = RuntimeEnvironment.getApplication();
        // Granted, but no provider has a last known location yet, so the location client answers
        // NO_FIX and the city label shows the failure text.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.tv_city).performClick();
        Host.waitFor(() -> "定位失败".contentEquals(city.getText()));

        // a fix in Beijing: the city shown is the name advert/geocoder gives
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The time is set to now and the provider is enabled so that getProviders(true) lists it
        // and this fix is the newest one.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        CityGeocoder.city = "北京";
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.tv_city).performClick();
        // The expected label is not the geocoder's locality string itself, and only one advert is
        // left for the located city.
        Host.waitFor(() -> "北京市".contentEquals(city.getText()) && adverts().size() == 1);
        assertEquals(Arrays.asList("绿源蔬菜配送"), adverts());

        // Selecting the second tab reloads the list with that tab's adverts, replacing the city's.
        tabs.getTabAt(1).select();
        Host.waitFor(() -> adverts().contains("鲜肉直供"));
        assertEquals(Arrays.asList("鲜肉直供"), adverts());
    }

    @Test
    public void tappingAnAdvertDialsItsCompany() {
        openHome("13800000001", 1);
        Host.waitFor(() -> adverts().size() == 2);
        RecyclerView list = tab.findViewById(R.id.rv_container);
        layOut(list);
        // A holder exists at adapter position 1 only after layOut; the dial intent's number is the
        // one expected for that advert's company.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000001", dial.getDataString());
    }
}
