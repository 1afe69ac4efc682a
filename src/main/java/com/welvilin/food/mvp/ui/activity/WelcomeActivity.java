/*
 * Shows an intro screen with an auto-scrolling pager over two guide images and two buttons that
 * open LoginActivity with a supplier or restaurant type. When SharedPreferenceUtil reports a
 * logged-in user, onCreate starts HomeActivity and finishes instead. A custom scroller makes
 * automatic page changes animate over five seconds and shortens that while the user drags. Back
 * exits the app through mApp.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.mvp.ui.widget.cycleviewpager.AutoScrollViewPager;
import com.welvilin.food.mvp.ui.widget.cycleviewpager.ImagePagerAdapter;
import com.welvilin.food.mvp.ui.widget.cycleviewpager.ViewPagerScroller;

import java.util.ArrayList;

public class WelcomeActivity extends SimpleActivity {

    @BindView(R.id.auto_viewpager)
    AutoScrollViewPager autoViewpager;
    @BindView(R.id.iv_indicator_1)
    ImageView ivIndicator1;
    @BindView(R.id.iv_indicator_2)
    ImageView ivIndicator2;
    @BindView(R.id.iv_indicator_3)
    ImageView ivIndicator3;
    @BindView(R.id.tv_restaurant)
    TextView tvRestaurant;
    @BindView(R.id.tv_supplier)
    TextView tvSupplier;

    /**
     * Holds the first two indicator views, one per guide image in mPicList.
     */
    private ImageView[] mImageViews = new ImageView[2];
    private ViewPagerScroller mScroller;

    /**
     * The anonymous ArrayList subclass declares serialVersionUID because ArrayList is
     * Serializable.
     */
    public static ArrayList<Integer> mPicList = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;

        {
            add(R.drawable.bg_guide_1);
            add(R.drawable.bg_guide_2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPreferenceUtil.getLoginStatus()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initEventAndData() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImageViews[0] = ivIndicator1;
        mImageViews[1] = ivIndicator2;

        // A margin of -1 makes neighbouring pages overlap by one pixel.
        autoViewpager.setPageMargin(-1);
        autoViewpager.setAdapter(new ImagePagerAdapter(mContext, mPicList).setInfiniteLoop(false));
        // Installing this scroller on the pager makes each page change animate over the set
        // duration, here 5000 ms, the same as the auto-scroll interval.
        mScroller = new ViewPagerScroller(mContext, new LinearInterpolator());
        mScroller.setScrollDuration(5000);
        mScroller.initViewPagerScroll(autoViewpager);
        autoViewpager.setInterval(5000);
        autoViewpager.startAutoScroll(20);
        autoViewpager.setCurrentItem(0);
        autoViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // While dragging, the duration drops to 100 ms so a manual swipe settles quickly;
                // once idle it returns to 5000 ms and auto scroll is stopped and started again so
                // automatic paging resumes.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mScroller.setScrollDuration(100);
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mScroller.setScrollDuration(5000);
                    autoViewpager.stopAutoScroll();
                    autoViewpager.startAutoScroll(20);
                }
            }
        });
    }

    @OnClick({R.id.tv_supplier, R.id.tv_restaurant})
    public void onViewClicked(View view) {
        // 2: supplier, 1: restaurant
        int type = Constants.TYPE_SUPPLIER;
        switch (view.getId()) {
            case R.id.tv_supplier:
                type = Constants.TYPE_SUPPLIER;
                break;
            case R.id.tv_restaurant:
                type = Constants.TYPE_RESTAURANT;
                break;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("intent_type", type);
        startActivity(intent);
    }

    @Override
    public void onBackPressedSupport() {
        // Back calls mApp.exitApp instead of the default back handling.
        mApp.exitApp();
    }
}
