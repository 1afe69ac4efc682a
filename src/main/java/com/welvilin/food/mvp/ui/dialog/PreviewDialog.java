/*
 * Shows a centered, full-width preview of a loan: the current time, then one row per demo entry
 * that has content. Each row's underlined type name sits next to its content. The entries are
 * copied into new beans whose supplier-name field holds the content, so the adapter shows them
 * through that field. The close button is the only view routed to onClick.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.Loan.DemoArrayBean;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class PreviewDialog extends MyDialog implements View.OnClickListener {

    private Loan mLoan;
    private TextView mTvTime;
    private RecyclerView mRlContent;

    public PreviewDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_preview);
        final Window window = getWindow();
        // Unlike the bottom sheets, this one is centered but still uses the bottom-slide
        // animation.
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels; //设置宽度
        findViewById(R.id.iv_close).setOnClickListener(this);
        mTvTime = (TextView) findViewById(R.id.tv_time);
        mRlContent = (RecyclerView) findViewById(R.id.rl_content);
        // The time is passed in seconds, so the milliseconds are divided by 1000, for example
        // 1500000000123 becomes 1500000000.
        mTvTime.setText(DateFormatUtil.getTime(System.currentTimeMillis() / 1000));
    }

    /**
     * Chains to the base constructor first, so mRlContent exists before the list is attached.
     */
    public PreviewDialog(Context context,Loan loan) {
        this(context);
        mLoan = loan;
        LinearLayoutManager mgr = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL ,false);
        mRlContent.setLayoutManager(mgr);
        ArrayList<DemoArrayBean> list = new ArrayList<>();
        // The loan's beans are not passed to the adapter; each row gets a new bean holding the
        // source bean's content and type name.
        for (DemoArrayBean bean : mLoan.getDemoArray()) {
            DemoArrayBean demoArrayBean = new DemoArrayBean();
            demoArrayBean.setSupplier_name(bean.getContent());
            demoArrayBean.setType_name(bean.getType_name());
            // Entries with empty content are dropped, so source contents "a", "" and "b" give two
            // rows.
            if (!CommonUtil.isEmpty(demoArrayBean.getSupplier_name())) {
                list.add(demoArrayBean);
            }
        }
        mRlContent.setAdapter(new DetailAdapter(list));
    }

    /**
     * Only iv_close is registered, so any click here closes the preview.
     */
    @Override
    public void onClick(View view) {
        dismiss();
    }

    class DetailAdapter extends BaseQuickAdapter<DemoArrayBean, BaseViewHolder> {
        public DetailAdapter(ArrayList<DemoArrayBean> data) {
            super(R.layout.adapter_preview, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, DemoArrayBean data) {
            // The underline spans the whole type name, from 0 to its length in chars.
            SpannableString content = new SpannableString(data.getType_name());
            content.setSpan(new UnderlineSpan(), 0, data.getType_name().length(), 0);//间隔内中文数字字母都是一个单位
            // tv_cateogry is the layout's view id exactly as it is spelled there.
            helper.setText(R.id.tv_cateogry, content).setText(R.id.tv_content, data.getSupplier_name());
        }
    }
}
