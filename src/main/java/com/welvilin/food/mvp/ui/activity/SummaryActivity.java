/*
 * Shows a per-supplier summary for one period, chosen by the intent's int extra, with today as the
 * default. The period is computed twice: the header uses the display-string helpers, and
 * getLoansByTime computes separate query bounds for LoanLoader.getSummary. The results are
 * appended to mProducts, which the adapter shares by reference, and each row shows the supplier
 * name styled in front of its content.
 */
package com.welvilin.food.mvp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.loan.Category;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import rx.functions.Action1;

public class SummaryActivity extends SimpleActivity {

    /**
     * 今天
     */
    public static final int TYPE_TODAY = 1;
    /**
     * 昨天
     */
    public static final int TYPE_YESTERYDAY = 2;
    /**
     * 前天
     */
    public static final int TYPE_BEFORE_YESTERYDAY = 3;
    /**
     * 本星期
     */
    public static final int TYPE_WEEK = 4;
    /**
     * 本月
     */
    public static final int TYPE_MONTH = 5;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.rv_list)
    RecyclerView rvList;

    /**
     * Period code from the intent, one of the TYPE_ constants.
     */
    private int mType;
    private SummaryAdapter mSummaryAdapter;
    /**
     * The adapter is given this same list, so appending to it and notifying the adapter is how
     * rows appear.
     */
    private ArrayList<Category> mProducts = new ArrayList<>();
    private LoanLoader mLoanLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_summary;
    }

    @Override
    protected void initEventAndData() {
        mLoanLoader = new LoanLoader();
        // A missing extra falls back to TYPE_TODAY.
        mType = getIntent().getIntExtra("bundle_value", TYPE_TODAY);
        tvTitle.setText(R.string.title_summary);
        // A code outside the five constants leaves both dates empty in the header.
        String startDate = "";
        String endDate = "";
        switch (mType) {
            case TYPE_TODAY:
                startDate = DateFormatUtil.getNowDate();
                endDate = startDate;
                break;
            case TYPE_YESTERYDAY:
                startDate = DateFormatUtil.getDayStartStr(-1);
                endDate = startDate;
                break;
            case TYPE_BEFORE_YESTERYDAY:
                startDate = DateFormatUtil.getDayStartStr(-2);
                endDate = startDate;
                break;
            case TYPE_WEEK:
                startDate = DateFormatUtil.getWeekDayStartStr();
                endDate = DateFormatUtil.getWeekDayEndStr();
                break;
            case TYPE_MONTH:
                startDate = DateFormatUtil.getMonthStartStr();
                endDate = DateFormatUtil.getMonthEndStr();
                break;
        }
        // The header uses these display strings, while getLoansByTime computes its own bounds with
        // the matching helpers that lack the Str suffix.
        tvTime.setText(getString(R.string.summary_time, startDate, endDate));
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        mSummaryAdapter = new SummaryAdapter();
        rvList.setAdapter(mSummaryAdapter);
        getLoansByTime();
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * 根据时间获取汇总
     */
    public void getLoansByTime() {
        showProgressDialog();
        String start = "";
        String end = "";
        // Each single day is queried from its own start to the next day's start. Example:
        // yesterday runs from getDayStart(-1) to getDayStart(0). Week and month use their own
        // start and end helpers, and an unknown code leaves both bounds empty.
        switch (mType) {
            case TYPE_TODAY:
                start = DateFormatUtil.getDayStart(0);
                end = DateFormatUtil.getDayStart(1);
                break;
            case TYPE_YESTERYDAY:
                start = DateFormatUtil.getDayStart(-1);
                end = DateFormatUtil.getDayStart(0);
                break;
            case TYPE_BEFORE_YESTERYDAY:
                start = DateFormatUtil.getDayStart(-2);
                end = DateFormatUtil.getDayStart(-1);
                break;
            case TYPE_WEEK:
                start = DateFormatUtil.getWeekDayStart();
                end = DateFormatUtil.getWeekDayEnd();
                break;
            case TYPE_MONTH:
                start = DateFormatUtil.getMonthStart();
                end = DateFormatUtil.getMonthEnd();
                break;
        }
        // The query sends the signed-in user's id, the computed bounds and the fixed argument "2".
        mLoanLoader.getSummary(mUser.getId(), start, end, "2").subscribe(new Action1<ArrayList<Category>>() {
            @Override
            public void call(ArrayList<Category> products) {
                dismissProgressDialog();
                // Results are appended rather than replacing the list. The method runs once, from
                // initEventAndData, so the list starts empty.
                mProducts.addAll(products);
                mSummaryAdapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                // Only a Fault shows its message; any other error just closes the progress dialog.
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    class SummaryAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {
        public SummaryAdapter() {
            super(R.layout.adapter_summary, mProducts);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales each inflated row for the screen before its holder is created.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Category product) {
            // The span runs from 0 to the name length plus one, covering the supplier name and its
            // colon. For "abc" it styles "abc:" (0 to 4) and leaves the content after it plain.
            SpannableString styledText = new SpannableString(product.supplier_name + ":" + product.getContent());
            styledText.setSpan(new TextAppearanceSpan(mContext, R.style.summary_style), 0, product.supplier_name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tvContent = (TextView) helper.getView(R.id.tv_content);
            tvContent.setText(styledText, TextView.BufferType.SPANNABLE);
        }
    }
}
