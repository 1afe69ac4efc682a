/*
 * Fills list rows for a contact list in one of four modes (select, display, import, multi-select),
 * chosen by the type given to the constructor. getView reuses each row through a ViewHolder and
 * fills in the name, formatted mobile, avatar, register icon, checkbox state, section header and
 * add or invite button from the Contact at that position. Section headers come from the first
 * letter of PinYin.getPinYin on the name, compared with the previous row's letter, so headers only
 * fall on group boundaries when the list is already ordered that way. Add and invite buttons carry
 * their Contact as a view tag, and one shared listener forwards taps to the Handler as messages
 * keyed by the button's view id.
 */
package com.welvilin.food.mvp.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvilin.food.R;
import com.welvilin.food.app.utils.PinYin;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.widget.HeadView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * getView, updateView and getPositionForSection all index this list directly, so every
     * position handled here is an index into it.
     */
    private List<Contact> mContactList;
    private Context mContext;
    /**
     * Header text shown above the first row when that contact has isNew 0.
     */
    private String mNewNoticeString = "";
    /**
     * When true, rows show section headers. When false, set through setPromptFlag, headers are
     * hidden and mSearchStr is highlighted in the name or the number.
     */
    private boolean mPromptFlag = true;
    public final static int TYPE_SELECT = 1;
    public final static int TYPE_DISPLAY = 2;
    public final static int TYPE_IMPORT = 3;
    public final static int TYPE_MULTISELECT = 4;

    private int mType;
    private LayoutInflater mInflater = null;
    /**
     * Mobiles that are already added. In import mode, a contact whose mobile is in this list gets
     * the "has add" label and no click tag. It starts empty, so contains still works when the last
     * constructor is not used.
     */
    private ArrayList<String> mPhoneList = new ArrayList<>();
    /**
     * Colour of the search highlight span.
     */
    private int mTextColor;
    /**
     * Receives button taps. It stays null with the first constructor, and then taps send nothing.
     */
    private Handler mHandler;
    private String mSearchStr = "";
    /**
     * Every formatPhone call replaces this buffer with a new one.
     */
    private StringBuffer mStringBuffer;

    public ContactAdapter(Context context, int type, List<Contact> data) {
        mContext = context;
        mContactList = data;
        mType = type;
        mInflater = LayoutInflater.from(context);
        mNewNoticeString = context.getString(R.string.not_add_yet);
        mTextColor = context.getResources().getColor(R.color.color_text_pre);
    }

    public ContactAdapter(Context context, int type, List<Contact> data, Handler handler) {
        this(context, type, data);
        mHandler = handler;
    }

    public ContactAdapter(Context context, int type, List<Contact> data, ArrayList<String> phoneList, Handler handler) {
        this(context, type, data);
        mHandler = handler;
        mPhoneList = phoneList;
    }

    /**
     * Does not call notifyDataSetChanged, so the list only redraws when the caller does.
     */
    public void setContactList(List<Contact> data) {
        mContactList = data;
    }

    @Override
    public int getCount() {
        return mContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return mContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Calling with false and a search text turns on highlighting and hides headers at the next
     * redraw; calling with true brings the headers back.
     */
    public void setPromptFlag(boolean flag, String text) {
        mPromptFlag = flag;
        mSearchStr = text;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.headView = (HeadView) convertView.findViewById(R.id.head_view);
            // icon is the HeadView's own image view, so loadImage further down draws into the head
            // view.
            viewHolder.icon = viewHolder.headView.mImageView;
            viewHolder.prompt = (TextView) convertView.findViewById(R.id.prompt);
            viewHolder.cb_item = (CheckBox) convertView.findViewById(R.id.cb_item);
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.number = (TextView) convertView.findViewById(R.id.number);
            viewHolder.top_line = convertView.findViewById(R.id.top_line);
            viewHolder.bottom_line = convertView.findViewById(R.id.bottom_line);
            viewHolder.add = (TextView) convertView.findViewById(R.id.add_friend);
            viewHolder.invite = (TextView) convertView.findViewById(R.id.invite);
            viewHolder.register_icon = convertView.findViewById(R.id.register_icon);
            // Listeners are attached once per inflated row. The row's Contact travels in the
            // button tag set further down, so a recycled row needs no new listener.
            viewHolder.add.setOnClickListener(onClickListener);
            viewHolder.invite.setOnClickListener(onClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only select mode touches bottom_line, showing it on the last row alone. Multi-select is
        // the only mode that shows the checkbox.
        if (mType == TYPE_DISPLAY) {
            viewHolder.cb_item.setVisibility(View.GONE);
        } else if (mType == TYPE_SELECT) {
            viewHolder.cb_item.setVisibility(View.GONE);
            if (position == getCount() - 1) {
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottom_line.setVisibility(View.GONE);
            }
        } else if (mType == TYPE_MULTISELECT) {
            viewHolder.cb_item.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_IMPORT) {
            viewHolder.cb_item.setVisibility(View.GONE);
        }

        Contact model = mContactList.get(position);

        if (CommonUtil.isEmpty(model.name)) {
            viewHolder.name.setText(R.string.str_no_name);
            viewHolder.headView.setName(R.string.str_no_name_one);
        } else {
            viewHolder.name.setText(model.name);
            viewHolder.headView.setName(model.name);
        }
        // Import mode leaves register_icon as it is; the other modes show it for contacts with
        // is_register 0.
        if (mType != TYPE_IMPORT) {
            if (model.is_register == 0) {
                viewHolder.register_icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.register_icon.setVisibility(View.GONE);
            }
        }
        viewHolder.number.setText(formatPhone(model.mobile));

        // In search mode the name is checked first. The number is highlighted only when the name
        // lacks mSearchStr, and with no match both fields keep the plain text set above. Example:
        // name "Li Ming" with search "Ming" gives a span from 3 to 7.
        if (!mPromptFlag) {
            int start_name = model.name.indexOf(mSearchStr);
            SpannableStringBuilder styleName = new SpannableStringBuilder();
            if (start_name != -1) {
                styleName.append(model.name);
                styleName.setSpan(new ForegroundColorSpan(mTextColor), start_name, start_name + mSearchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.name.setText(styleName);
            } else {
                // Example: mobile 13812345678 with search 1234 gives start_phone 3 and a span from
                // 3 to 7. After the two inserts the text reads "138 1234 5678" and the span covers
                // "1234" at 4 to 8.
                int start_phone = model.mobile.indexOf(mSearchStr);
                if (start_phone != -1) {
                    styleName.append(model.mobile);
                    styleName.setSpan(new ForegroundColorSpan(mTextColor), start_phone,
                            start_phone + mSearchStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Spaces go in after setSpan, so the builder shifts the highlight along with
                    // the digits. The positions 3 and 8 match formatPhone.
                    if (styleName.length() > 8) {
                        styleName.insert(3, " ");
                        styleName.insert(8 , " ");
                    }
                    viewHolder.number.setText(styleName);
                    
                }
            }
        }

        // Disabled so taps do not toggle it; the tick comes only from mCheckFlag through
        // updateView.
        viewHolder.cb_item.setEnabled(false);

        CommonUtil.loadImage(mContext, model.header, viewHolder.icon, R.drawable.transparent);

        // If getPinYin or substring throws, currentStr stays empty. That fails isShow and sends
        // the row into the '#' handling.
        String currentStr = "";
        try {
            currentStr = PinYin.getPinYin(model.name).substring(0, 1);
        } catch (Exception e) {
        }

        if (mType == TYPE_SELECT || mType == TYPE_MULTISELECT) {
            viewHolder.cb_item.setChecked(model.mCheckFlag);
        }

        // Search mode shows no headers, only a separator above every row except the first.
        if (!mPromptFlag) {
            viewHolder.prompt.setVisibility(View.GONE);
            viewHolder.top_line.setVisibility((position == 0) ? View.GONE: View.VISIBLE);
        } else {
            // In header mode the first row always gets a header: the new-contacts notice, the
            // uppercase initial, or '#'.
            if (position == 0) {
                viewHolder.prompt.setVisibility(View.VISIBLE);
                viewHolder.top_line.setVisibility(View.GONE);
                if (model.isNew == 0) {
                    viewHolder.prompt.setText(mNewNoticeString);
                } else if (isShow(currentStr)) {
                    viewHolder.prompt.setText(currentStr.toUpperCase());
                } else {
                    viewHolder.prompt.setText("#");
                }
            } else {
                // Rows with isNew 0 after the first never get a header, so the notice on row 0
                // covers that whole block.
                if (model.isNew == 0) {
                    viewHolder.prompt.setVisibility(View.GONE);
                    viewHolder.top_line.setVisibility(View.VISIBLE);
                } else if (isShow(currentStr)) {
                    // position is above 0 here, so position - 1 is valid. A letter row right after
                    // the isNew 0 block always opens a header. Otherwise it opens one only when
                    // its initial differs from the previous row's, ignoring case; for example,
                    // previous "a" and current "b" gives header "B".
                    Contact previewContactModel = mContactList.get(position - 1);
                    if (previewContactModel.isNew == 0 && model.isNew == 1) {
                        viewHolder.prompt.setVisibility(View.VISIBLE);
                        viewHolder.top_line.setVisibility(View.GONE);
                        viewHolder.prompt.setText(currentStr.toUpperCase());
                    } else {
                        String previewStr = "";
                        try {
                            previewStr = PinYin.getPinYin(previewContactModel.name).substring(0, 1);
                        } catch (Exception e) {
                        }
                        if (previewStr.equals(currentStr) || previewStr.toLowerCase().equals(currentStr.toLowerCase())) {
                            viewHolder.prompt.setVisibility(View.GONE);
                            viewHolder.top_line.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.prompt.setVisibility(View.VISIBLE);
                            viewHolder.top_line.setVisibility(View.GONE);
                            viewHolder.prompt.setText(currentStr.toUpperCase());
                        }
                    }
                } else {
                    // A non-letter initial gets a "#" header only right after the isNew 0 block.
                    // Any later non-letter row joins the group above it.
                    Contact previewContactModel = mContactList.get(position - 1);
                    if (previewContactModel.isNew == 0) {
                        viewHolder.prompt.setVisibility(View.VISIBLE);
                        viewHolder.top_line.setVisibility(View.GONE);
                        viewHolder.prompt.setText("#");
                    } else {
                        viewHolder.prompt.setVisibility(View.GONE);
                        viewHolder.top_line.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // In import mode the add button is always shown. A mobile already in mPhoneList shows "has
        // add" with a null tag, so the listener sends nothing for it.
        if (mType == TYPE_IMPORT) {
            viewHolder.add.setVisibility(View.VISIBLE);
            if (mPhoneList.contains(model.mobile)) {
                viewHolder.add.setText(R.string.str_has_add);
                viewHolder.add.setTag(null);
            } else {
                viewHolder.add.setText(R.string.add_more);
                viewHolder.add.setTag(model);
            }
            viewHolder.invite.setVisibility(View.GONE);
        } else {
            // In the other modes, isNew 0 rows get an add button tagged with the contact. Invite
            // appears only in display mode for contacts with is_register 0.
            if (model.isNew == 0) {
                viewHolder.add.setVisibility(View.VISIBLE);
                viewHolder.add.setTag(model);
                viewHolder.invite.setVisibility(View.GONE);
            } else {
                if (model.is_register == 0 && mType == TYPE_DISPLAY) {
                    viewHolder.add.setVisibility(View.GONE);
                    viewHolder.invite.setVisibility(View.VISIBLE);
                    viewHolder.invite.setTag(model);
                } else {
                    viewHolder.add.setVisibility(View.GONE);
                    viewHolder.invite.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Uses matches, which needs the whole string to match, so it is true only for one lowercase
     * ASCII letter: "b" passes, while "B", "" and "ab" fail.
     */
    private boolean isShow(String str) {
        String regex = "[a-z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    // getView ticks a row's checkbox from its contact's flag, so the shown row follows.
    public void updateView(int position, boolean isChecked) {
        mContactList.get(position).mCheckFlag = isChecked;
        notifyDataSetChanged();
    }
    
    /**
     * Sends a Message whose what is the tapped view's id (add_friend or invite) and whose obj is
     * the tagged Contact. It needs both a Handler and a non-null tag.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mHandler && null != v.getTag()) {
                mHandler.sendMessage(mHandler
                        .obtainMessage(v.getId(), v.getTag()));
            }
        }
    };

    /**
     * s stays 0 in getPositionForSection, so '#' is the only special section.
     */
    char[] mSectionChar = { '#' };

    /**
     * Skips contacts with isNew 0 and those with no initial. '#' returns the first contact whose
     * lowercased initial is not a to z; any other section returns the first contact whose
     * uppercased initial equals it, such as 'B' for "b". Returns -1 when nothing matches.
     */
    @Override
    public int getPositionForSection(int section) {
        int s = 0;
        for (int i = 0; i < mContactList.size(); i++) {
            Contact model = mContactList.get(i);
            if (0 == model.isNew) {
                continue;
            }
            String l = "";
            try {
                l = PinYin.getPinYin(model.name.toString()).substring(0, 1);
            } catch (Exception e) {
            }

            if (0 == l.length()) {
                continue;
            }
            if (section == mSectionChar[s] && !isShow(l.toLowerCase())) {
                return i;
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
        // getSections returns null and this always returns 0, so the indexer only serves jumps by
        // section character.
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
        View bottom_line;
        View top_line;
        ImageView icon;
        HeadView headView;
        TextView add;
        TextView invite;
        View register_icon;
    }

    // Formats a phone number with spaces after the 3rd and 7th digits
    private String formatPhone(String text) {
        mStringBuffer = new StringBuffer(text);
        // Numbers of 8 characters or fewer come back unchanged. Example: "13812345678" becomes
        // "138 12345678", then "138 1234 5678".
        if (mStringBuffer.length() > 8) {
            mStringBuffer.insert(3, " ");
            mStringBuffer.insert(8, " ");
        }
        return mStringBuffer.toString();
    }
}
