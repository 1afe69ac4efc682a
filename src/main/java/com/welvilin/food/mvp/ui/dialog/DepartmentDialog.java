/*
 * Shows the departments in a bottom sheet as a list, and reports the user's taps to the caller
 * through a Handler without changing the list itself. Tapping a row sends MSG_ITEM_CLICK with the
 * row position and closes the sheet. Tapping a row's delete view sends that view's id with the
 * position and leaves the sheet open. Tapping the add view is forwarded by id. The caller owns the
 * list, and calls refreshList after changing it so the rows are redrawn.
 */
package com.welvilin.food.mvp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.business.shop.Department;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class DepartmentDialog extends MyDialog implements View.OnClickListener {
    private ArrayList<Department> mDepartments;
    private Handler mHandler;
    public RecyclerView mRecyclerView;

    public DepAdapter mAdapter;

    public DepartmentDialog(Context context, ArrayList<Department> departments, Handler handler) {
        super(context);
        setContentView(R.layout.dialog_department);

        final Window window = getWindow();
        // The sheet is docked to the bottom edge and stretched horizontally, and the bottom-slide
        // animation is applied.
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The width is taken from the default display, for example 1080 on a screen 1080 pixels
        // wide.
        lp.width = dm.widthPixels; //设置宽度

        // DepAdapter's constructor reads mDepartments, so this must be assigned before the adapter
        // is created below.
        mDepartments = departments;
        mHandler = handler;
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_content);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // Auto-measure lets a LinearLayoutManager size the RecyclerView to its rows, so the
        // sheet's height follows the number of departments.
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        mAdapter = new DepAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position travels as the message's obj, boxed as an Integer, not as arg1; the
                // receiver has to read it from obj.
                mHandler.sendMessage(mHandler.obtainMessage(Constants.MSG_ITEM_CLICK, position));
                dismiss();
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The only child click registered in convert is tv_del, so what is that view id
                // and obj is the boxed row position.
                mHandler.sendMessage(mHandler.obtainMessage(view.getId(), position));
            }
        });

        // Only tv_add is routed to this dialog's onClick.
        findViewById(R.id.tv_add).setOnClickListener(this);
        // The v_hint view closes the sheet without sending any message.
        findViewById(R.id.v_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // dispatchMessage runs the handler immediately on the calling thread instead of queuing
        // the message. The message carries only the view id, and the sheet stays open.
        mHandler.dispatchMessage(mHandler.obtainMessage(view.getId()));
    }

    /**
     * Rebinds every row from the list passed to the constructor.
     */
    public void refreshList(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An inner class, so its constructor can reach the enclosing dialog's mDepartments.
     */
    class DepAdapter extends BaseQuickAdapter<Department, BaseViewHolder> {

        public DepAdapter() {
            super(R.layout.adapter_department, mDepartments);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales the inflated row for the current screen before the base class wraps it in a
            // holder.
            AutoUtils.autoSize(view); //自动为 view 实现尺寸适配
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Department item) {
            // addOnClickListener makes tv_del report through the dialog's item-child listener
            // instead of the row click.
            helper.setText(R.id.tv_name, item.shop_name).addOnClickListener(R.id.tv_del);
        }
    }
}
