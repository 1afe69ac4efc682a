package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvilin.food.R;

/**
 * A vertical "#", A-Z index beside a list. Touching a letter asks the list's adapter, as a
 * SectionIndexer, for the position of that letter's char code, jumps there and shows the letter
 * in the prompt TextView while the finger is down.
 */
public class SideBar extends View {
    private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private ListView mListView;
    private TextView mTextView;
    private Paint mPaint;
    private int mTextColor;
    private int mPressedColor;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextColor = getResources().getColor(R.color.widget_side_bar_text);
        mPressedColor = getResources().getColor(R.color.widget_side_bar_pressed);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mTextColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() * 1f / LETTERS.length;
        // Letters fill the height, but never grow past 12sp.
        float max = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setTextSize(Math.min(cell * 0.8f, max));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            // baseline a little below the cell's centre
            float y = cell * i + cell / 2 + mPaint.getTextSize() / 3;
            canvas.drawText(String.valueOf(LETTERS[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundColor(mPressedColor);
                // fall through: the touched letter is selected at once
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                if (index < 0) index = 0;
                if (index >= LETTERS.length) index = LETTERS.length - 1;
                select(LETTERS[index]);
                break;
            default:
                setBackgroundColor(Color.TRANSPARENT);
                if (mTextView != null) {
                    mTextView.setVisibility(INVISIBLE);
                }
                break;
        }
        return true;
    }

    private void select(char letter) {
        if (mTextView != null) {
            mTextView.setText(String.valueOf(letter));
            mTextView.setVisibility(VISIBLE);
        }
        if (mListView == null) return;
        ListAdapter adapter = mListView.getAdapter();
        // A list with header rows wraps its adapter, so the indexer is the wrapped one.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            // -1: no row starts with this letter, so the list stays where it is.
            if (position != -1) {
                mListView.setSelection(position + mListView.getHeaderViewsCount());
            }
        }
    }
}
