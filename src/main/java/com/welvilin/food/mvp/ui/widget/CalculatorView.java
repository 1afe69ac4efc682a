/*
 * Provides a numeric keypad with a unit picker for entering a quantity for each food row in a
 * sectioned list. setData(Context, Handler, ...) must be called first: it stores the handler, unit
 * list and food list that every other method uses, then loads the starting row. Keys edit a text
 * buffer, at most five characters or six once it has one decimal place. Each change goes back to
 * the handler as a CALCULATOR_COUNT message with the row position. Next moves to the next
 * non-header row with a food id of at least 0 and reports the move as CALCULATOR_NEXT; hiding the
 * view sends a final CALCULATOR_NEXT. Unit choices and requests for a new unit also go out as
 * handler messages.
 */
package com.welvilin.food.mvp.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.mvp.model.entity.MySection;
import com.welvilin.food.mvp.ui.adapter.GridFoodUnitAdapter;

import java.util.ArrayList;

public class CalculatorView extends LinearLayout implements View.OnClickListener {

  /**
   * These constants are the message "what" codes sent to mHandler; most messages carry a Bundle
   * whose keys start with "bundle_".
   */
  public static final int CALCULATOR_FILTER = 0;  // 输入长度限制
  public static final int CALCULATOR_COUNT = 1;  // 输入数值
  public static final int CALCULATOR_UNIT = 2;   // 选择单位
  public static final int CALCULATOR_ADD_UNIT = 3;  // 新增单位
  public static final int CALCULATOR_DEL_UNIT = 4;  // 删除单位
  public static final int CALCULATOR_NEXT = 105;  // 切换定位

  private Handler mHandler;              // 通信
  private Context mContext;              // 上下文
  /**
   * Index into mFoods of the row being edited; every count and unit message is tagged with it.
   */
  private int mFoodPosition;             // 菜列表定位
  private View arlNum;                   // 计算面板
  private View vUnit;                    // 单位面板
  private TextView tvUnit;               // 单位标签
  private GridView gvUnit;               // 单位内容

  /**
   * The last entry is never edited: setData ignores it and reaching it closes the keypad.
   */
  private ArrayList<MySection> mFoods;
  private ArrayList<Unit> mUnits;
  private GridFoodUnitAdapter mFoodUnitAdapter;
  /**
   * Holds the raw typed text; an empty buffer is reported as "0".
   */
  private StringBuffer mDisplayBuffer = new StringBuffer();  /** 当前输入内容**/
  /**
   * 5 for whole numbers and 6 once a point is present, so one decimal place fits, e.g. "1234.5".
   */
  private int mDisplayMaxLength = 5; /**最大输入内容长度**/

  public CalculatorView(Context context) {
    super(context);
    initUI(context);
  }

  public CalculatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initUI(context);
  }

  public void initUI(Context context) {
    mContext = context;
    // Inflated with attachToRoot true, so the layout's views become children of this LinearLayout.
    View view = LayoutInflater.from(context).inflate(R.layout.layout_calculator, this, true);
    setView(view);
  }

  private void setView(View view) {
    arlNum = view.findViewById(R.id.arl_num);
    vUnit = view.findViewById(R.id.v_unit);
    gvUnit = (GridView) view.findViewById(R.id.gv_unit);
    tvUnit = (TextView) view.findViewById(R.id.tv_unit);

    //num click listener
    view.findViewById(R.id.tv_zero).setOnClickListener(this);
    view.findViewById(R.id.tv_one).setOnClickListener(this);
    view.findViewById(R.id.tv_two).setOnClickListener(this);
    view.findViewById(R.id.tv_three).setOnClickListener(this);
    view.findViewById(R.id.tv_four).setOnClickListener(this);
    view.findViewById(R.id.tv_five).setOnClickListener(this);
    view.findViewById(R.id.tv_six).setOnClickListener(this);
    view.findViewById(R.id.tv_seven).setOnClickListener(this);
    view.findViewById(R.id.tv_eight).setOnClickListener(this);
    view.findViewById(R.id.tv_nine).setOnClickListener(this);
    view.findViewById(R.id.tv_point).setOnClickListener(this);
    view.findViewById(R.id.tv_delete).setOnClickListener(this);

    //other click
    view.findViewById(R.id.tv_close).setOnClickListener(otherClick);
    view.findViewById(R.id.tv_next).setOnClickListener(otherClick);
    tvUnit.setOnClickListener(otherClick);
    view.findViewById(R.id.tv_back).setOnClickListener(otherClick);
    view.findViewById(R.id.tv_unit_next).setOnClickListener(otherClick);
    view.findViewById(R.id.tv_custom).setOnClickListener(otherClick);
  }

  /****************************************************************************************************************
   * 快捷数字键盘事件
   ****************************************************************************************************************/
  /**
   * 判断下一个位置是否为菜列表
   */
  private boolean hasNextPosition(int position) {
    boolean isExistNextSection = true;
    // Walks forward recursively, skipping headers and rows with a negative food id. E.g. with 5
    // rows, from position 1 with row 2 a header and row 3 a food, it sets mFoodPosition to 3 and
    // returns true. From position 3 the next index 4 is the last row, so it hides the keypad and
    // returns false.
    if (position + 1 == mFoods.size() - 1) {
      isExistNextSection = false;
      setVisibility(GONE);
    } else {  //下一个位置
      if (!mFoods.get(position + 1).isHeader && mFoods.get(position + 1).t.getFood_id() >= 0) {
        mFoodPosition = position + 1;
      } else isExistNextSection = hasNextPosition(position + 1);
    }
    return isExistNextSection;
  }

  OnClickListener otherClick = new OnClickListener() {
    @Override public void onClick(View v) {
      switch (v.getId()) {
        case R.id.tv_close:
          CalculatorView.this.setVisibility(GONE);
          break;
        case R.id.tv_next:
          Bundle last = new Bundle();
          // The old position is captured before hasNextPosition moves mFoodPosition, so the
          // handler learns both the previous and the new row.
          last.putInt("bundle_last_position", mFoodPosition);
          if (hasNextPosition(mFoodPosition)) {
            setData(mFoodPosition);
            last.putInt("bundle_position", mFoodPosition);
            mHandler.sendMessage(mHandler.obtainMessage(CalculatorView.CALCULATOR_NEXT, last));
          }
          break;
        case R.id.tv_unit:
          // Swaps the number panel for the unit grid; tv_back and picking a unit swap them back.
          arlNum.setVisibility(View.GONE);
          vUnit.setVisibility(View.VISIBLE);
          break;
        case R.id.tv_back:
          arlNum.setVisibility(View.VISIBLE);
          vUnit.setVisibility(View.GONE);
          break;
        case R.id.tv_unit_next:
          Bundle unit_last = new Bundle();
          unit_last.putInt("bundle_last_position", mFoodPosition);
          if (hasNextPosition(mFoodPosition)) {
            setData(mFoodPosition);
            unit_last.putInt("bundle_position", mFoodPosition);
            mHandler.sendMessage(mHandler.obtainMessage(CalculatorView.CALCULATOR_NEXT, unit_last));
          }
          break;
        case R.id.tv_custom:
          // Sent without a bundle; the receiver decides how a new unit is added and can call
          // refreshUnit afterwards.
          mHandler.sendEmptyMessage(CALCULATOR_ADD_UNIT);
          break;
      }
    }
  };

  /**
   * 输入键盘输入响应事件
   */
  @Override public void onClick(View v) {
    int length = mDisplayBuffer.length();
    int index = mDisplayBuffer.indexOf(".");
    //控制小数位输入，最多1位小数，并控制数字输入长度
    if ((length != mDisplayMaxLength || v.getId() == R.id.tv_delete)
        && (index == -1 || index != length - 2 || v.getId() == R.id.tv_delete)) {
      switch (v.getId()) {
        case R.id.tv_zero:
          // Stops a second leading zero, so "0" never becomes "00"; the early return also skips
          // the count message.
          if (!mDisplayBuffer.toString().equals("0")) mDisplayBuffer.append(0);
          else return;
          break;
        case R.id.tv_point:
          // A point needs at least one digit before it, and only one is allowed. It raises the
          // limit to 6 and tells the handler the new size through CALCULATOR_FILTER.
          if (mDisplayBuffer.indexOf(".") == -1 && mDisplayBuffer.length() != 0) {
            mDisplayBuffer.append(".");
            mDisplayMaxLength = 6;
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_size", mDisplayMaxLength);
            mHandler.sendMessage(mHandler.obtainMessage(CALCULATOR_FILTER, bundle));
          } else return;
          break;
        case R.id.tv_one:
          // A lone "0" is replaced, not extended, so pressing 1 gives "1" rather than "01".
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(1);
          break;
        case R.id.tv_two:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(2);
          break;
        case R.id.tv_three:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(3);
          break;
        case R.id.tv_four:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(4);
          break;
        case R.id.tv_five:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(5);
          break;
        case R.id.tv_six:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(6);
          break;
        case R.id.tv_seven:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(7);
          break;
        case R.id.tv_eight:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(8);
          break;
        case R.id.tv_nine:
          if (mDisplayBuffer.toString().equals("0")) mDisplayBuffer.setLength(0);
          mDisplayBuffer.append(9);
          break;
        case R.id.tv_delete:
          // Deleting a trailing point drops the limit back to 5 and reports it before the
          // character is removed; a buffer of exactly "0" is left as it is and nothing is sent.
          if (!mDisplayBuffer.toString().equals("0")) {
            if (length > 0) {
              int lastIndex = mDisplayBuffer.lastIndexOf(".");
              if (lastIndex == length - 1) {
                mDisplayMaxLength = 5;
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_position", mFoodPosition);
                bundle.putInt("bundle_size", mDisplayMaxLength);
                mHandler.sendMessage(mHandler.obtainMessage(CALCULATOR_FILTER, bundle));
              }
              mDisplayBuffer.deleteCharAt(length - 1);
            }
          } else return;
          break;
      }
      Bundle bundle = new Bundle();
      bundle.putInt("bundle_position", mFoodPosition);
      // Every accepted key ends here, so the handler always receives the whole current value, not
      // the key pressed.
      bundle.putString("bundle_value", mDisplayBuffer.length() == 0 ? "0" : mDisplayBuffer.toString());
      mHandler.sendMessage(mHandler.obtainMessage(CALCULATOR_COUNT, bundle));
    }
  }

  /**
   * 键盘关闭
   */
  @Override public void setVisibility(int visibility) {
    super.setVisibility(visibility);
    // Any hide with a handler set sends CALCULATOR_NEXT with position mFoods.size() - 1 as the new
    // row. That covers the close key and reaching the end in hasNextPosition.
    if (visibility == GONE && mHandler != null) {
      Bundle last = new Bundle();
      last.putInt("bundle_position", mFoods.size() - 1);
      last.putInt("bundle_last_position", mFoodPosition);
      mHandler.sendMessage(mHandler.obtainMessage(CALCULATOR_NEXT, last));
    }
  }

  /***************************************************************************
   * 初始化展示信息
   ***************************************************************************/
  public void setData(Context context, Handler handler, ArrayList<Unit> units, ArrayList<MySection> foods, int position) {
    mHandler = handler;
    mUnits = units;
    mFoods = foods;
    mFoodPosition = position;

    //单位始终不变
    mFoodUnitAdapter = new GridFoodUnitAdapter(mContext, mUnits);
    gvUnit.setAdapter(mFoodUnitAdapter);
    // The chosen unit name is kept as tvUnit's tag, not its text.
    tvUnit.setTag(getResources().getString(R.string.unit_default));//初始化为默认单位

    gvUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a unit updates the tag, returns to the number panel and reports the unit name
        // and id for the current row.
        tvUnit.setTag(mUnits.get(position).getItem_name());
        arlNum.setVisibility(View.VISIBLE);
        vUnit.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_position", mFoodPosition);
        bundle.putString("bundle_value", mUnits.get(position).getItem_name());
        bundle.putInt("bundle_id", mUnits.get(position).getId());
        mHandler.sendMessage(mHandler.obtainMessage(CALCULATOR_UNIT, bundle));
      }
    });

    // Loads the starting row into the keypad after the handler and lists are in place.
    setData(mFoodPosition);
  }

  /**
   * 展现定位信息
   */
  public void setData(int position) {
    // Positions at or past the last index are ignored and leave the keypad's state unchanged.
    if (position < mFoods.size() - 1) {
      mFoodPosition = position;
      arlNum.setVisibility(View.VISIBLE);
      vUnit.setVisibility(View.GONE);
      Loan.DemoArrayBean.DetailBean bean = mFoods.get(position).t;
      if (bean != null) {

        //输入框
        mDisplayBuffer.setLength(0);
        try {
          // Only a value that parses above zero is shown; "0", negative or unparsable values leave
          // the buffer empty, shown as "0".
          if (Float.parseFloat(bean.getFood_value()) > 0) mDisplayBuffer.append(bean.getFood_value());
        } catch (NumberFormatException e) {
        }

        //单位
        if (bean.getUnit_name().equals("")) tvUnit.setTag(getResources().getString(R.string.unit_default));
        else tvUnit.setTag(bean.getUnit_name());
        // The limit is set for each newly shown food: 6 when its value already has a point.
        mDisplayMaxLength = mDisplayBuffer.indexOf(".") == -1 ? 5 : 6;
      }
    }
  }

  /**
   * Redraws the unit grid, e.g. after the caller has added a unit following CALCULATOR_ADD_UNIT;
   * it needs setData to have created the adapter.
   */
  public void refreshUnit() {
    mFoodUnitAdapter.notifyDataSetChanged();
  }


}
