// Stand-in for AutoLayout's AutoUtils (a working replacement, written for this app):
// autoSize(view) scales the size and margins that an Auto* layout (AutoLinearLayout,
// AutoRelativeLayout) wrote in px for itself, when no Auto* parent did (e.g. a list row root);
// see com.zhy.autolayout.AutoScale. Its px paddings and its children are scaled by the Auto*
// layouts themselves. Sizes of other views, or written in dp, are left as they are; each view is
// scaled once at most.
package com.zhy.autolayout.utils;

import android.view.View;
import android.view.ViewGroup;

import com.zhy.autolayout.AutoScale;

public class AutoUtils {

    public static void autoSize(View view) {
        if (view == null) {
            return;
        }
        int mask = AutoScale.takeOwnParams(view);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (mask != 0 && lp != null) {
            AutoScale.scaleParams(view.getContext(), lp, mask);
            view.setLayoutParams(lp);
        }
    }
}
