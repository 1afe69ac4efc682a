/*
 * Fills contact rows for a select or display list, with section headers from pinyin initials. In
 * display mode two fixed rows (add contact, import contacts) come before the contacts, so adapter
 * position p maps to list index p - 2, and getCount, getItem and getView all apply that offset.
 * Rows are CheckItemLayout views whose children are found by id and kept in a ViewHolder. The
 * adapter also acts as a scroll listener that counts pages when the list is scrolled to its end.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.utils.PinYin;
import com.welvilin.food.app.utils.PinyinComparator;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.widget.CheckItemLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class ContactImportAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
    public final static int TYPE_SELECT = 1;
    public final static int TYPE_DISPLAY = 2;
    
    private List<Contact> mContactList;
    private int mType;
    private Context mContext;
    /**
     * Page counter, starting at 1, and page size, both read by onScrollStateChanged.
     */
    private int mPageNum = 1;
    private int mPageCount = 20;
    public ContactImportAdapter(Context context, int type,
            List<Contact> data) {
        mContactList = data;
        mContext = context;
        mType = type;
    }
    
    public ContactImportAdapter(Context context, int type,
            List<Contact> data, HashMap<Integer, Boolean> checkedMap) {
        this(context, type, data);
    }
    
    /**
     * Sorts the given list in place with PinyinComparator, so the caller's list order changes; the
     * header logic in getView depends on this order. It does not call notifyDataSetChanged.
     */
    public void setContactList(List<Contact> data) {
        mContactList = data;
        Comparator<Contact> comp = new PinyinComparator();
        Collections.sort(data, comp);
    }

    // Display mode has two extra leading rows (add / import)
    @Override
    public int getCount() {
        return mType == TYPE_DISPLAY ? mContactList.size() + 2 : mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mType == TYPE_DISPLAY) {
            // The two leading rows (add / import) hold no contact.
            return position < 2 ? null : mContactList.get(position - 2);
        }
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The row is built in code rather than inflated, and its children are still found by
            // the same ids.
            convertView = new CheckItemLayout(mContext);
            viewHolder = new ViewHolder();
            viewHolder.prompt = (TextView) convertView
                    .findViewById(R.id.prompt);
            viewHolder.cb_item = (CheckBox) convertView
                    .findViewById(R.id.cb_item);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.number = (TextView) convertView
                    .findViewById(R.id.number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Display rows 0 and 1 return early with a fixed label, a hidden header and an empty
        // number. Later positions drop by 2, so the code below works on list indices.
        if (mType == TYPE_DISPLAY) {
            viewHolder.cb_item.setVisibility(View.GONE);
            if (0 == position) {
               viewHolder.name.setText(R.string.add_contact_str);
               viewHolder.prompt.setVisibility(View.GONE);
               viewHolder.number.setText("");
               return convertView;
            } else if (1 == position) {
                viewHolder.name.setText(R.string.import_contact_str);
                viewHolder.prompt.setVisibility(View.GONE);
                viewHolder.number.setText("");
                return convertView;
            } else {
                position = position - 2;
            }
        } else {
            viewHolder.cb_item.setVisibility(View.VISIBLE);
        }
        Contact model = mContactList.get(position);

        viewHolder.name.setText(model.name);
        // Writes the shown text back into model.name, so the pinyin lookup below reads the same
        // string as the label.
        model.name = viewHolder.name.getText().toString();
        viewHolder.number.setText(model.mobile);

        // Disabled so taps do not change it; the tick comes only from mCheckFlag.
        viewHolder.cb_item.setEnabled(false);

        String currentStr = "";
        try {
            currentStr = PinYin.getPinYin(model.name).substring(0, 1);
        } catch (Exception e) {
        }
        if (mType == TYPE_SELECT) {
            viewHolder.cb_item.setChecked(model.mCheckFlag);
        }
        // position is a list index here, so the first contact always gets a header: its uppercase
        // initial, or '#'.
        if (position == 0) {
            viewHolder.prompt.setVisibility(View.VISIBLE);
            if (isShow(currentStr)) {
                viewHolder.prompt.setText(currentStr.toUpperCase());
            } else {
                viewHolder.prompt.setText("#");
            }
        } else {
            // Letter rows get a header when their initial differs from the previous contact's,
            // ignoring case. Non-letter rows after the first never get one.
            if (isShow(currentStr)) {
                String previewStr = "";
                try {
                    previewStr = PinYin
                            .getPinYin(
                                    mContactList.get(position - 1).name)
                            .substring(0, 1);
                } catch (Exception e) {
                }
                if (previewStr.equals(currentStr)
                        || previewStr.toLowerCase().equals(
                                currentStr.toLowerCase())) {
                    viewHolder.prompt.setVisibility(View.GONE);
                } else {
                    viewHolder.prompt.setVisibility(View.VISIBLE);
                    viewHolder.prompt.setText(currentStr.toUpperCase());
                }
            } else {
                viewHolder.prompt.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }

    /**
     * Only a single lowercase letter from a to z matches, so an empty initial from a failed lookup
     * fails.
     */
    private boolean isShow(String str) {
        String regex = "[a-z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // getView ticks a row's checkbox from its contact's flag, so the shown row follows.
    public void updateView(int position, boolean isChecked) {
        ((Contact) getItem(position)).mCheckFlag = isChecked;
        notifyDataSetChanged();
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns the index in mContactList of the first contact whose uppercased initial equals
        // section, skipping empty initials, or -1 when none matches.
        for (int i = 0; i < mContactList.size(); i++) {
            String l = "";
            try {
                l = PinYin.getPinYin(mContactList.get(i).name.toString()).substring(0, 1);
            } catch (Exception e) {
            }

            if (0 == l.length()) {
                continue;
            }
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Always 0, and getSections returns null.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    private class ViewHolder {
        TextView name;
        TextView number;
        CheckBox cb_item;
        TextView prompt;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the last row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
            // Example with 65 contacts and a page size of 20: 65-20=45>20 gives page 2,
            // 65-40=25>20 gives page 3, and 65-60=5 leaves it at 3.
            if (mContactList.size() - mPageNum * mPageCount > mPageCount) {
                mPageNum++;
                notifyDataSetChanged();
            }

        }
    }

}
