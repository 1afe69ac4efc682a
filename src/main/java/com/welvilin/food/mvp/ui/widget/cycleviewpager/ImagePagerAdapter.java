/*
 * Gives a ViewPager one CENTER_CROP ImageView per drawable id, built when a page is needed in
 * instantiateItem and removed in destroyItem. When the loop flag is set and there is at least one
 * id, the count is Integer.MAX_VALUE and each position maps back to an id by modulo, so the same
 * images come round again.
 */
package com.welvilin.food.mvp.ui.widget.cycleviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of full-size images from drawable ids. With an infinite loop the pages repeat without
 * end.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<Integer> mImageIds;
    private boolean mInfiniteLoop = false;

    public ImagePagerAdapter(Context context, ArrayList<Integer> imageIds) {
        mContext = context;
        mImageIds = imageIds;
    }

    /**
     * Returns this adapter, so it can be set in the same expression.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean infiniteLoop) {
        mInfiniteLoop = infiniteLoop;
        return this;
    }

    @Override
    public int getCount() {
        // An empty id list keeps the count at 0 even with the loop on, so there is no page
        // position for the modulo below to divide by zero.
        return mInfiniteLoop && mImageIds.size() > 0 ? Integer.MAX_VALUE : mImageIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // For example, with 3 ids, position 7 shows the id at index 7 % 3 = 1.
        imageView.setImageResource(mImageIds.get(position % mImageIds.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
