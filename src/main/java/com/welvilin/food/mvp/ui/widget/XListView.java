package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * A ListView with a pull-down refresh header. The header is always header row 0, so
 * getHeaderViewsCount() is at least 1. Pulling it past its full height and releasing calls
 * IXListViewListener.onRefresh(); the header stays open until stopRefresh().
 */
public class XListView extends ListView {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;

    private static final int SCROLL_DURATION = 400;
    // The header opens at 1/1.8 of the finger's travel, so the pull feels heavy.
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private Scroller mScroller;
    private float mLastY = -1;

    private View mHeaderView;
    private LinearLayout mContainer;     // its height is the visible part of the header
    private TextView mHintTextView;
    private View mProgressBar;
    private View mTimeLayout;
    private TextView mTimeTextView;
    private int mHeaderHeight;           // full height; pulling past it arms the refresh
    private int mState = STATE_NORMAL;
    private int mNormalTextId = R.string.xlistview_header_hint_normal;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context, new DecelerateInterpolator());

        mHeaderView = inflate(context, R.layout.xlistview_header, null);
        mContainer = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_container);
        mHintTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mTimeLayout = mHeaderView.findViewById(R.id.xlistview_header_time_layout);
        mTimeTextView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // The content has a fixed height in the layout, so it is known before any measure pass.
        mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        // Added before any adapter, so it is row 0.
        addHeaderView(mHeaderView);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    /**
     * The hint shown while the header is pulled but not yet far enough.
     */
    public void setHeadViewNormalText(int resId) {
        mNormalTextId = resId;
        if (mState == STATE_NORMAL) {
            mHintTextView.setText(resId);
        }
    }

    /**
     * Closes the header after a refresh. Does nothing when no refresh is running.
     */
    public void stopRefresh() {
        if (mState == STATE_REFRESHING) {
            setState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    /**
     * The time shown under the hint; the line stays hidden until a time is set.
     */
    public void setRefreshTime(String time) {
        mTimeTextView.setText(time);
        mTimeLayout.setVisibility(VISIBLE);
    }

    private void setState(int state) {
        if (state == mState) return;
        switch (state) {
            case STATE_NORMAL:
                mHintTextView.setText(mNormalTextId);
                mProgressBar.setVisibility(INVISIBLE);
                break;
            case STATE_READY:
                mHintTextView.setText(R.string.xlistview_header_hint_ready);
                mProgressBar.setVisibility(INVISIBLE);
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                mProgressBar.setVisibility(VISIBLE);
                break;
        }
        mState = state;
    }

    private int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        if (height < 0) height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        setVisibleHeight((int) delta + getVisibleHeight());
        if (mState != STATE_REFRESHING) {
            setState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the list at its top while the header grows.
        setSelection(0);
    }

    /**
     * Slides the header back: fully closed, or to its full height while a refresh runs.
     */
    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        if (height == 0) return;
        if (mState == STATE_REFRESHING && height <= mHeaderHeight) return;
        int finalHeight = mState == STATE_REFRESHING ? mHeaderHeight : 0;
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Only at the top of the list: pulling down opens the header, pushing up closes it.
                if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                break;
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (mState == STATE_READY) {
                        setState(STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * onLoadMore is part of the interface, but this list has no pull-up footer and never calls it.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
