/*
 * Draws a thin line along the bottom edge and a thicker bar over it that marks where a position
 * sits within a total. setPosition turns the pair into a start fraction and a width fraction of
 * the view, then redraws. onDraw scales both fractions by the current width.
 */
package com.welvilin.food.mvp.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welvilin.food.R;

public class ScrollCursor extends View {
    private Paint mPaint;
    private int mWidth = 88;
    private int mTotal = 40;
    private Context mContext;
    private float mPosition = 0; //0-1
    private float mPercent = 0.25f;
    private int mColor = getResources().getColor(R.color.color_blue);


    public ScrollCursor(Context context) {
        super(context);
        init(context);
    }

    public ScrollCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollCursor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(mColor);
    }

    public void setColor(int color) {
        mColor = color;
        mPaint.setColor(mColor);

    }


    /**
     * total must not be zero. The bar is as wide as 10 of the total, and its start is clamped so
     * it stays inside: total 40 and position 38 give start 0.95 and width 0.25, so the start is
     * clamped to 0.75.
     */
    public void setPosition(int total, int position) {
        mTotal = total;
        mPosition = position * 1.0f / total;
        mPercent = 10f/mTotal;
        if(mPosition > 1-mPercent) {
            mPosition = 1-mPercent;
        }

        invalidate();
    }


    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        mPaint.setStrokeWidth(dp2px(mContext, 1));
        canvas.drawLine(0, height-1, width, height-1, mPaint);


        mPaint.setStrokeWidth(dp2px(mContext, 3));
        canvas.drawLine(width * mPosition, height-dp2px(mContext, 3)+1, width * (mPosition+mPercent), height-dp2px(mContext, 3)+1, mPaint);

    }


    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
