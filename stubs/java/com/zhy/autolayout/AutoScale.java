// Part of the AutoLayout stand-in (a working replacement, written for this app): sizes written in
// px are design pixels of a design_width x design_height screen (manifest meta-data); they are
// scaled by screen width / design_width (horizontal) and screen height / design_height (vertical).
package com.zhy.autolayout;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class AutoScale {

    public static final int WIDTH = 1, HEIGHT = 1 << 1;
    public static final int MARGIN_LEFT = 1 << 2, MARGIN_TOP = 1 << 3, MARGIN_RIGHT = 1 << 4, MARGIN_BOTTOM = 1 << 5;
    public static final int PADDING_LEFT = 1 << 6, PADDING_TOP = 1 << 7, PADDING_RIGHT = 1 << 8, PADDING_BOTTOM = 1 << 9;
    public static final int MARGINS = MARGIN_LEFT | MARGIN_TOP | MARGIN_RIGHT | MARGIN_BOTTOM;
    public static final int PADDINGS = PADDING_LEFT | PADDING_TOP | PADDING_RIGHT | PADDING_BOTTOM;

    /** Attributes read, sorted by id as obtainStyledAttributes wants, with the bits they set. */
    private static final int[] ATTRS;
    private static final int[] BITS;

    static {
        int[][] pairs = {
                {android.R.attr.layout_width, WIDTH},
                {android.R.attr.layout_height, HEIGHT},
                {android.R.attr.layout_margin, MARGINS},
                {android.R.attr.layout_marginLeft, MARGIN_LEFT},
                {android.R.attr.layout_marginTop, MARGIN_TOP},
                {android.R.attr.layout_marginRight, MARGIN_RIGHT},
                {android.R.attr.layout_marginBottom, MARGIN_BOTTOM},
                {android.R.attr.padding, PADDINGS},
                {android.R.attr.paddingLeft, PADDING_LEFT},
                {android.R.attr.paddingTop, PADDING_TOP},
                {android.R.attr.paddingRight, PADDING_RIGHT},
                {android.R.attr.paddingBottom, PADDING_BOTTOM},
        };
        Arrays.sort(pairs, (a, b) -> Integer.compare(a[0], b[0]));
        ATTRS = new int[pairs.length];
        BITS = new int[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            ATTRS[i] = pairs[i][0];
            BITS[i] = pairs[i][1];
        }
    }

    public static final int PARAMS = WIDTH | HEIGHT | MARGINS;

    /** Auto* layouts whose own layout params were written in px and are not scaled yet. */
    private static final Map<View, Integer> OWN_PARAMS = Collections.synchronizedMap(new WeakHashMap<View, Integer>());

    private static int sDesignWidth = -1;
    private static int sDesignHeight = -1;

    private AutoScale() {
    }

    /** Which of the attributes above this attribute set (or its style) writes in px. */
    public static int pxMask(Context context, AttributeSet attrs) {
        int mask = 0;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            for (int i = 0; i < ATTRS.length; i++) {
                TypedValue value = a.peekValue(i);
                if (value != null && value.type == TypedValue.TYPE_DIMENSION
                        && value.getComplexUnit() == TypedValue.COMPLEX_UNIT_PX) {
                    mask |= BITS[i];
                }
            }
        } finally {
            a.recycle();
        }
        return mask;
    }

    /** Scales the size and margins named by mask (positive sizes only: match/wrap stay). */
    public static void scaleParams(Context context, ViewGroup.LayoutParams lp, int mask) {
        if ((mask & WIDTH) != 0 && lp.width > 0) lp.width = x(context, lp.width);
        if ((mask & HEIGHT) != 0 && lp.height > 0) lp.height = y(context, lp.height);
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
            if ((mask & MARGIN_LEFT) != 0) m.leftMargin = x(context, m.leftMargin);
            if ((mask & MARGIN_TOP) != 0) m.topMargin = y(context, m.topMargin);
            if ((mask & MARGIN_RIGHT) != 0) m.rightMargin = x(context, m.rightMargin);
            if ((mask & MARGIN_BOTTOM) != 0) m.bottomMargin = y(context, m.bottomMargin);
        }
    }

    /** Scales the paddings of the view named by mask. */
    public static void scalePadding(View view, int mask) {
        if ((mask & PADDINGS) == 0) return;
        Context c = view.getContext();
        view.setPadding(
                (mask & PADDING_LEFT) != 0 ? x(c, view.getPaddingLeft()) : view.getPaddingLeft(),
                (mask & PADDING_TOP) != 0 ? y(c, view.getPaddingTop()) : view.getPaddingTop(),
                (mask & PADDING_RIGHT) != 0 ? x(c, view.getPaddingRight()) : view.getPaddingRight(),
                (mask & PADDING_BOTTOM) != 0 ? y(c, view.getPaddingBottom()) : view.getPaddingBottom());
    }

    /** Auto* layouts scale their own px paddings when built; their parents leave them alone. */
    public static boolean scalesItself(View view) {
        return view instanceof AutoLinearLayout || view instanceof AutoRelativeLayout;
    }

    /**
     * Called by an Auto* layout when built: scales its own px paddings, and remembers which of its
     * own layout params are px until its Auto* parent or AutoUtils.autoSize scales them.
     */
    static void initSelf(View self, AttributeSet attrs) {
        int mask = pxMask(self.getContext(), attrs);
        scalePadding(self, mask & PADDINGS);
        if ((mask & PARAMS) != 0) {
            OWN_PARAMS.put(self, mask & PARAMS);
        }
    }

    /** Which own layout params of this Auto* layout are px and unscaled (0 for other views); forgets them. */
    public static int takeOwnParams(View view) {
        Integer mask = OWN_PARAMS.remove(view);
        return mask == null ? 0 : mask;
    }

    /** A horizontal design size in screen pixels. */
    public static int x(Context context, int designPx) {
        readDesignSize(context);
        return scale(designPx, context.getResources().getDisplayMetrics().widthPixels, sDesignWidth);
    }

    /** A vertical design size in screen pixels. */
    public static int y(Context context, int designPx) {
        readDesignSize(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return scale(designPx, dm.heightPixels, sDesignHeight);
    }

    private static int scale(int designPx, int screen, int design) {
        if (design <= 0 || designPx == 0) return designPx;
        int px = Math.round(designPx * (float) screen / design);
        return px == 0 ? (designPx > 0 ? 1 : -1) : px;
    }

    private static synchronized void readDesignSize(Context context) {
        if (sDesignWidth != -1) return;
        sDesignWidth = 0;
        sDesignHeight = 0;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                sDesignWidth = toInt(meta.get("design_width"));
                sDesignHeight = toInt(meta.get("design_height"));
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // no meta-data: sizes stay as written
        }
    }

    private static int toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The child's own px paddings, scaled once when it is added to an Auto* layout. */
    static void childAdded(View child, int pxMask) {
        if (scalesItself(child)) {
            takeOwnParams(child); // scaled here already
        } else {
            scalePadding(child, pxMask);
        }
    }
}
