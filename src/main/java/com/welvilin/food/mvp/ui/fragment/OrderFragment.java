/*
 * Builds the order tab: a ViewPager with two pages (today's orders and order history) linked to a
 * TabLayout. initEventAndData creates the two child fragments into mFragments, which the inner
 * adapter serves by position with titles from string resources, and it hides the order button for
 * suppliers. selectTody jumps back to the first tab. setIndicator reaches the TabLayout's private
 * tab strip by reflection to reset each tab's margins. getShopPurchase loads the shop's loans and
 * picks the next screen by whether any exist.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.ui.activity.PlaceActivity;
import com.welvilin.food.mvp.ui.activity.PurchaseActivity;
import com.welvilin.food.mvp.ui.common.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

import rx.functions.Action1;

public class OrderFragment extends SimpleFragment {
    @BindView(R.id.tl_content)
    TabLayout tlContent;
    @BindView(R.id.vp_page)
    ViewPager vpPage;
    @BindView(R.id.tv_order)
    TextView tvOrder;

    /**
     * Filled in initEventAndData and read by index in the adapter, so its order sets the tab
     * order: 0 is today, 1 is history.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    @BindView(R.id.v_bar)
    View vBar;

    /**
     * Created in initEventAndData, so getShopPurchase depends on that having run first.
     */
    private LoanLoader mLoanLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    protected void initEventAndData() {
        mLoanLoader = new LoanLoader();
        if(mUser.role == Constants.TYPE_SUPPLIER){
            tvOrder.setVisibility(View.GONE);
        }

        TodayFragment todayFragment = new TodayFragment();
        HistoryFragment historyFragment = new HistoryFragment();

        // Cleared first so recreating the view does not append a second pair behind the first; the
        // adapter's PAGE_COUNT relies on exactly two entries.
        mFragments.clear();
        mFragments.add(todayFragment);
        mFragments.add(historyFragment);
        // The child fragment manager keeps the pages owned by this fragment rather than by the
        // activity.
        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(getChildFragmentManager(), getActivity());
        vpPage.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle.
        tlContent.setupWithViewPager(vpPage);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vBar.getLayoutParams();
        lp.height = CommonUtil.getStatusBarHeight(getActivity());
        vBar.setLayoutParams(lp);
    }

    public void selectTody() {
        // Index 0 is today's page. getTabAt returns null before the tabs are set up, so this must
        // follow initEventAndData.
        tlContent.getTabAt(0).select();
    }

    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // Reads TabLayout's private mTabStrip field by name; the strip is a LinearLayout
            // holding one child view per tab.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dip to pixels with the system display metrics; for example, 10 dip at density
        // 2.0 gives 20 px, and the int cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes all tabs share the strip equally, and the left and right
            // margins then shrink each tab's share by that many pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @OnClick(R.id.tv_order)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_order:
                Intent intent = new Intent(getActivity(), PurchaseActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * A non-static inner class, so getString and mFragments resolve against the enclosing
     * fragment.
     */
    public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two pages, matching the two titles and the two fragments added in initEventAndData; any
         * position of 2 or more would throw from the list or the array.
         */
        final int PAGE_COUNT = 2;
        private String tabTitles[];

        public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            tabTitles = new String[]{getString(R.string.today_order),
                getString(R.string.history_order)};
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * An empty loan list opens PurchaseActivity directly. Otherwise the list is cached under
     * cache_loan_list and PlaceActivity opens with intent_type set to type_shop. As in the error
     * path elsewhere, only a Fault shows a toast, and any throwable closes the dialog.
     */
    public void getShopPurchase(){
        showProgressDialog();
        mLoanLoader.getModelDemos(mUser.getShop_id()).subscribe(new Action1<ArrayList<Loan>>() {
            @Override
            public void call(ArrayList<Loan> data) {
                dismissProgressDialog();
                if(data.size() == 0){
                    startActivity(new Intent(getActivity(), PurchaseActivity.class));
                } else {
                    mACache.put("cache_loan_list", data);
                    Intent intent = new Intent(mContext, PlaceActivity.class);
                    intent.putExtra("intent_type", "type_shop");
                    startActivity(intent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }
}
