/*
 * Shows mObjects, which starts as the caller's list, and sets each row's text to String.valueOf of
 * its item. The filter from getFilter always builds its result from mOriginalValues, which is
 * never replaced. publishResults then swaps that result into mObjects and notifies the view. Each
 * query therefore filters the full list again, not the previous result.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an AutoCompleteTextView: the items whose text contains what was typed, anywhere
 * in it, not only at the start. Each row is the given layout, whose root must be a TextView.
 */
public class ContactFilterAdapter<T> extends BaseAdapter implements Filterable {
    private LayoutInflater mInflater;
    private int mResource;
    /**
     * The list every query starts from; the caller's own list, stored without copying.
     */
    private List<T> mOriginalValues;
    /**
     * What the rows show: the caller's list until the first filtering, then each filter result.
     */
    private List<T> mObjects;
    private Filter mFilter;

    public ContactFilterAdapter(Context context, int resource, List<T> objects) {
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        mOriginalValues = objects;
        mObjects = objects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(getItem(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Built once and reused for every query.
        if (mFilter == null) {
            mFilter = new ContainsFilter();
        }
        return mFilter;
    }

    private class ContainsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on a worker thread, so it reads a copy of the caller's list.
            ArrayList<T> values = new ArrayList<>(mOriginalValues);
            ArrayList<T> result;
            // A null or empty query keeps every item.
            if (prefix == null || prefix.length() == 0) {
                result = values;
            } else {
                // Both sides are lowercased in the default locale, so "li" matches "Olive" and
                // "LIME".
                String key = prefix.toString().toLowerCase();
                result = new ArrayList<>();
                for (T value : values) {
                    if (String.valueOf(value).toLowerCase().contains(key)) {
                        result.add(value);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = result;
            results.count = result.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mObjects = (List<T>) results.values;
            // An empty result invalidates the data instead of reporting a change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
