/*
 * Inflates a layout holding a name TextView and an ImageView, gives both the same square size and
 * styles the name from the headNameAppearance and headImageSize attributes. Both views get
 * RelativeLayout params with no rules, so they share the top-left corner and overlap.
 * setName(String) shows just the first character of a name.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilin.food.R;

public class HeadView extends RelativeLayout {
    private int mNameStyle;
    private int mImageWidth;

    private TextView mName;
    public ImageView mImageView;

    public HeadView(Context context) {
        // The shorter constructors pass through to the three-argument one with defStyle 0, so
        // attribute reading happens in one place.
        this(context, null);

    }

    public HeadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HeadView, defStyle, 0);
        int n = typedArray.getIndexCount();
        // Only attributes given a value in XML or the style are visited. Unset ones keep these
        // defaults.
        mNameStyle = R.style.text_23sp_ffffff;
        // 100 dp in pixels: at a density of 2.0 this is 200 px.
        mImageWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics());
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.HeadView_headNameAppearance:
                    mNameStyle = typedArray.getResourceId(attr, mNameStyle);
                    break;
                case R.styleable.HeadView_headImageSize:
                    mImageWidth = typedArray.getDimensionPixelSize(attr, mImageWidth);
                    break;
            }
        }
        // The array is recycled once all attributes are read and must not be used after this.
        typedArray.recycle();

        View view = inflate(getContext(), R.layout.layout_head_image, this);
        mName = (TextView) view.findViewById(R.id.head_name);
        mName.setTextAppearance(getContext(), mNameStyle);
        mImageView = (ImageView) view.findViewById(R.id.head_icon);

        mName.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageWidth));
        mImageView.setLayoutParams(new RelativeLayout.LayoutParams(mImageWidth, mImageWidth));
    }

    // Shows only the first character of the name
    public void setName(String name) {
        String str = "";
        try {
            // A null name throws NullPointerException and an empty one throws
            // StringIndexOutOfBoundsException; both are caught, which leaves the text empty.
            str = name.substring(0, 1);
        } catch (Exception e) {
        }
        mName.setText(str);
    }

    public void setName(int id) {
        mName.setText(id);
    }
}
