package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvilin.food.app.http.business.base.Banner;
import com.welvilin.food.mvp.ui.common.CommonUtil;

import java.util.ArrayList;

/**
 * An auto-scrolling, endlessly looping banner with a row of dots. It shows the image urls when
 * there are any and otherwise the local images.
 */
public class MyPagerGalleryView extends ViewPager {
    // Pages the loop offers on each side of the start page; enough that nobody reaches an end.
    private static final int LOOP = 1000;

    private Context mContext;
    private String[] mUrls;
    private int[] mLocalImgRes;
    private int mCount;
    private int mInterval;
    private boolean mStarted = false;

    private LinearLayout mIndicatorBox;
    private int mFocusedDotRes;
    private int mNormalDotRes;
    private MyOnItemClickListener mListener;

    public MyPagerGalleryView(Context context) {
        super(context);
    }

    public MyPagerGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * (Re)starts the banner. urls may be null or empty, and then localImgRes is shown. banners is
     * the list the urls were read from; clicks report an index into it (and into urls), so the
     * list itself is not needed here.
     */
    public void start(Context context, String[] urls, int[] localImgRes, int intervalMs,
                      LinearLayout indicatorBox, int focusedDotRes, int normalDotRes,
                      ArrayList<Banner> banners) {
        mContext = context;
        mUrls = urls != null && urls.length > 0 ? urls : null;
        mLocalImgRes = localImgRes != null ? localImgRes : new int[0];
        mCount = mUrls != null ? mUrls.length : mLocalImgRes.length;
        mInterval = intervalMs;
        mIndicatorBox = indicatorBox;
        mFocusedDotRes = focusedDotRes;
        mNormalDotRes = normalDotRes;

        initDots();
        setAdapter(new GalleryAdapter());
        // Starts in the middle of the loop, on the first image.
        setCurrentItem(mCount > 1 ? mCount * LOOP : 0, false);
        setDot(0);
        clearOnPageChangeListeners();
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setDot(position % mCount);
            }
        });

        mStarted = true;
        stopTimer();
        startTimer();
    }

    public void setMyOnItemClickListener(MyOnItemClickListener listener) {
        mListener = listener;
    }

    private void initDots() {
        if (mIndicatorBox == null) return;
        mIndicatorBox.removeAllViews();
        // A single image needs no dots.
        if (mCount < 2) return;
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCount; i++) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            dot.setImageResource(mNormalDotRes);
            mIndicatorBox.addView(dot, lp);
        }
    }

    private void setDot(int index) {
        if (mIndicatorBox == null) return;
        for (int i = 0; i < mIndicatorBox.getChildCount(); i++) {
            ((ImageView) mIndicatorBox.getChildAt(i)).setImageResource(i == index ? mFocusedDotRes : mNormalDotRes);
        }
    }

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mCount > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, mInterval);
        }
    };

    private void startTimer() {
        if (mStarted && mCount > 1 && mInterval > 0) {
            postDelayed(mScrollTask, mInterval);
        }
    }

    private void stopTimer() {
        removeCallbacks(mScrollTask);
    }

    // The timer pauses while a finger is on the banner.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopTimer();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopTimer();
                startTimer();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopTimer();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        super.onDetachedFromWindow();
    }

    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mCount > 1 ? mCount * LOOP * 2 : mCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % mCount;
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (mUrls != null) {
                // The first local image stands in while the url loads.
                CommonUtil.loadImage(mContext, mUrls[index], imageView,
                        mLocalImgRes.length > 0 ? mLocalImgRes[0] : 0);
                // Only the url images report clicks: the local ones are placeholders with no link.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(index);
                        }
                    }
                });
            } else {
                imageView.setImageResource(mLocalImgRes[index]);
            }
            container.addView(imageView, new LayoutParams());
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    public interface MyOnItemClickListener {
        void onItemClick(int curIndex);
    }
}
