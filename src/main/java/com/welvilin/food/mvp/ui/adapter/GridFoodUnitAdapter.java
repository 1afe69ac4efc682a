package com.welvilin.food.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.http.business.library.Unit;

import java.util.ArrayList;

/**
 * The unit names of CalculatorView's unit grid, one cell each. The list is the caller's own, so
 * notifyDataSetChanged shows its changes; clicks are the grid's OnItemClickListener.
 */
public class GridFoodUnitAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<Unit> mUnits;

    public GridFoodUnitAdapter(Context context, ArrayList<Unit> units) {
        mInflater = LayoutInflater.from(context);
        mUnits = units;
    }

    @Override
    public int getCount() {
        return mUnits == null ? 0 : mUnits.size();
    }

    @Override
    public Unit getItem(int position) {
        return mUnits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grid_unit_cell, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getItem_name());
        return convertView;
    }
}
