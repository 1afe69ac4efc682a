/*
 * Lets a user edit a purchase template: its name, its categories and the food items in each, shown
 * as a two-column grid split by category headers, with a tab per category. At start the template
 * is read from the cache, and initDetail flattens it into mDetails, the flat row list the adapter
 * shows. Speech results, drags, child screens that exchange the template through the cache, and
 * single-item edits all change mLoan or mDetails and then rebuild or refresh the other, so the two
 * must be kept in step. Saving rebuilds the categories from mDetails, sends them as JSON to the
 * server and returns to PurchaseActivity. The fields move, mIndex, mScrollFlag and mTabClick are
 * shared by tab clicks and the two scroll listeners to keep the grid position and the selected tab
 * in agreement.
 */
package com.welvilin.food.mvp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.CreateLoan;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.shop.Shop;
import com.welvilin.food.app.http.business.shop.ShopLoader;
import com.welvilin.food.app.utils.ChineseNumbers;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.app.utils.VibratorUtil;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.MySection;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.adapter.SectionAdapter;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.EditDialog;
import com.welvilin.food.mvp.ui.dialog.MyDialog;
import com.welvilin.food.mvp.ui.dialog.ShopEditDialog;
import com.welvilin.food.mvp.ui.widget.FilterEditText;
import com.welvilin.food.mvp.ui.widget.SpeechView;
import com.welvilin.food.mvp.ui.widget.helper.DividerGridItemDecoration;
import com.welvilin.food.mvp.ui.widget.helper.MyItemTouchCallback;
import com.welvilin.food.mvp.ui.widget.helper.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

public class EditPurchaseActivity extends SimpleActivity implements MyItemTouchCallback.OnDragListener {


    /**
     * Created in initEventAndData and attached to rvContent; the long-press listener calls
     * startDrag on it only while sorting.
     */
    private ItemTouchHelper itemTouchHelper;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.ll_title)
    AutoRelativeLayout llTitle;
    @BindView(R.id.layout_supplier)
    AutoLinearLayout layoutSupplier;
    @BindView(R.id.rv_empty)
    RecyclerView mRvEmpty;
    @BindView(R.id.speechview)
    SpeechView speechview;
    @BindView(R.id.et_name)
    FilterEditText mEtName;
    @BindView(R.id.ll_edit)
    AutoLinearLayout mLlEdit;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    @BindView(R.id.tv_set)
    TextView mTvSet;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.v_empty)
    View mVEmpty;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.rv_supplier)
    RecyclerView rvSupplier;
    @BindView(R.id.tl_category)
    TabLayout tlCategory;
    private SectionAdapter mSectionAdapter;
    private LoanLoader mLoanLoader;
    /**
     * Set when a scroll target lies below the visible rows; RecyclerViewListener then finishes the
     * scroll so the target ends at the top, and clears it.
     */
    private boolean move = false;
    /**
     * Adapter position of the last requested scroll target, read by RecyclerViewListener to find
     * the target's child view.
     */
    private int mIndex = 0;

    /**
     * The same list object is handed to mSectionAdapter, so it is cleared and refilled in place,
     * never replaced, followed by a notify call.
     */
    private ArrayList<MySection> mDetails = new ArrayList<>();

    private ArrayList<Loan> mLoans = new ArrayList<>();
    /**
     * The template being edited. It is read from the cache at start and replaced after
     * CategoryManagerActivity or SortActivity return.
     */
    private Loan mLoan = null;
    private int mIndexLoan = -1;
    private MyDialog mDialog;
    /**
     * Set by any onViewClicked tap and by every speech result; when set, back asks whether to save
     * before leaving.
     */
    private boolean mHasEditFlag = false;
    private boolean mSaveFlag = false;
    /**
     * Unit names used for speech parsing, in list order; getUnit returns the first one whose name
     * appears in the spoken text.
     */
    private ArrayList<Unit> mUnits;
    private Shop mShop = new Shop();
    private ShopEditDialog mShopEditDialog;
    private boolean mSortFalg = false;//排序状态
    private GridLayoutManager mGridLayoutManager;
    /**
     * Index in mDetails of the item sent to EditActivity, or -1. onActivityResult uses it for
     * request 1007.
     */
    private int mPosition = -1;
    private EditDialog mAddUnitDialog;
    /**
     * Read from the intent extra bundle_flag. When true, the name and the delete and save buttons
     * are disabled, and back hands the template back through the cache with RESULT_OK instead of
     * saving it.
     */
    private boolean mOrderFlag = false;
    private SupplierAdapter mSupplierAdapter;
    /**
     * Read from the intent extra bundle_value. When true, a placeholder grid and the speech panel
     * are shown until the first speech result arrives, and back leaves without a prompt.
     */
    private boolean mEmptyFlag = false;
    /**
     * Only set to false when the user has a shop and the first entry of the user's power string is
     * not "1"; without a shop it stays true.
     */
    private boolean mManagerFalg = true;//是否管理员
    private MySection mCurrentSection;
    private ShopLoader mShopLoader;
    /**
     * Category index read from the tag of the tapped add cell; parseFoodString appends the spoken
     * items to this category.
     */
    private int mCategoryPosition;
    /**
     * Category that receives the contact returned by ContactActivity, chosen either from a grid
     * row or from the supplier panel.
     */
    private Loan.DemoArrayBean mCategory;
    /**
     * Lets ScrollListener skip one scroll callback after each reset before it syncs the tab to the
     * first visible row.
     */
    private boolean mScrollFlag = false;
    private boolean mNeedScroll = true;
    private boolean mFirstFlag = true;
    /**
     * Set by a tab click so ScrollListener does not re-select tabs while the resulting scroll
     * runs. It is cleared when scrolling goes idle with no pending move.
     */
    private boolean mTabClick = false;

    /**
     * Adapter position of the add cell that opened the speech panel; the grid scrolls back there
     * after the result is added.
     */
    private int mAddPosition;
    private int mBlueColor;
    private int mBlackColor;

    @Override
    protected int getLayout() {
        return R.layout.activity_edit_purchase;
    }

    /**
     * Runs once at setup. It loads the cached units and template, reads the mode extras, decides
     * manager rights, builds the rows and tabs, and wires the adapter, scroll, drag and speech
     * listeners; in empty mode it also shows the placeholder grid.
     */
    @Override
    protected void initEventAndData() {
        mPermissionMessage = R.string.open_read_audio;

        Resources resource = getResources();
        mBlueColor = resource.getColor(R.color.tab_text_blue);
        mBlackColor = resource.getColor(R.color.black);

        mLoanLoader = new LoanLoader();
        mShopLoader = new ShopLoader();

        // When the last cached unit is named with the custom-unit string it is dropped, so neither
        // speechview nor getUnit is given it.
        mUnits = (ArrayList<Unit>) mACache.getAsObject("cache_unit_list");
        if (mUnits == null) {
            mUnits = new ArrayList<>();
        } else {
            Unit unit = mUnits.get(mUnits.size() - 1);
            if (unit.getItem_name().equals(getString(R.string.custom))) {
                mUnits.remove(unit);
            }
        }

        // Later code dereferences mLoan without a null check, so the caller must have stored a
        // template under cache_loan before starting this screen.
        mLoan = (Loan) mACache.getAsObject("cache_loan");
        mOrderFlag = getIntent().getBooleanExtra("bundle_flag", false);
        mEmptyFlag = getIntent().getBooleanExtra("bundle_value", false);

        // Example: a power string of "1,0,1" splits into "1", "0" and "1"; the first entry is "1",
        // so the user is a manager and sees the save button.
        if (mUser.shop_id > 0) {
            String[] power = mUser.power.split(",");
            if (power[0].equals("1")) {
                mManagerFalg = true;
            } else {
                mManagerFalg = false;
            }
            tvEdit.setVisibility(mManagerFalg ? View.VISIBLE : View.GONE);
        }

        // Order mode is read-only for the template itself: no delete, no save and no renaming.
        if (mOrderFlag) {
            mTvDelete.setVisibility(View.GONE);
            tvEdit.setVisibility(View.GONE);
            tvEdit.setEnabled(false);
            mEtName.setEnabled(false);
        }

        // Must run before the adapter is built, because it fills mDetails and creates the tabs the
        // adapter and scroll listeners rely on.
        initLoan();
        tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);//设置tab模式为可滚动

        mGridLayoutManager = new GridLayoutManager(mContext, 2);

        // The adapter keeps the mDetails reference and the category list; when the category list
        // object is replaced, setDemoArray has to be called again.
        mSectionAdapter = new SectionAdapter(R.layout.item_good_detail, R.layout.item_good_head, mDetails, false, mLoan.getDemoArray());
        mSectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only real food rows open the editor: headers carry id -3, add cells -1 and
                // padding cells -2, so every id below zero is skipped.
                if (mManagerFalg) {
                    MySection section = mDetails.get(position);
                    if (!section.isHeader && section.t.getFood_id() >= 0) {
                        if (speechview.getVisibility() == View.VISIBLE) {
                            speechview.setVisibility(View.GONE);
                            mVEmpty.setVisibility(View.GONE);
                        }
                        mPosition = position;
                        // EditActivity reads the item from the cache under food. The result comes
                        // back as request 1007, where RESULT_OK means delete and any other result
                        // means edit.
                        mACache.put("food", section.t);
                        startActivityForResult(new Intent(mContext, EditActivity.class), 1007);
                    }
                } else {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                }
            }
        });


        mSectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                switch (view.getId()) {
                    // Both views open the contact picker for the row's category; its index comes
                    // from the section's mPosition.
                    case R.id.tv_info:
                    case R.id.tv_supplier:
                        if (mManagerFalg) {
                            intent = new Intent(mContext, ContactActivity.class);
                            intent.putExtra("intent_get", true);
                            mCurrentSection = mDetails.get(position);
                            mCategory = mLoan.getDemoArray().get(mCurrentSection.mPosition);
                            startActivityForResult(intent, Constants.REQUEST_CONTACT);
                        } else {
                            ToastUtil.shortShow(R.string.not_manager_notice);
                        }
                        break;
                    case R.id.iv_add:
                        // The add cell's tag holds its category index. The speech panel and its
                        // overlay are shown, and microphone permission is requested if not yet
                        // granted.
                        mCategoryPosition = (int) view.getTag();
                        mAddPosition = position;
                        speechview.setVisibility(View.VISIBLE);
                        mVEmpty.setVisibility(View.VISIBLE);
                        checkPermissions();
                        break;
                }
            }
        });

        rvContent.setHasFixedSize(true);
        rvContent.setLayoutManager(mGridLayoutManager);
        rvContent.setAdapter(mSectionAdapter);
        // ScrollListener keeps the selected tab in step with user scrolling; RecyclerViewListener
        // finishes long programmatic scrolls.
        rvContent.addOnScrollListener(new ScrollListener());
        rvContent.addOnScrollListener(new RecyclerViewListener());

        mSectionAdapter.openLoadAnimation();
        mSectionAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);

        rvContent.addItemDecoration(new DividerGridItemDecoration(this));

        // The callback reorders adapter rows while dragging and calls onFinishDrag on this
        // activity when a drag ends.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(mSectionAdapter).setOnDragListener(this));//实现了拖拽功能
        itemTouchHelper.attachToRecyclerView(rvContent);


        rvContent.addOnItemTouchListener(new OnRecyclerItemClickListener(rvContent) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                // Dragging is only possible while sorting; a 70 ms vibration confirms the drag
                // started.
                if (mSortFalg) {
                    itemTouchHelper.startDrag(vh);
                    VibratorUtil.Vibrate(mContext, 70);//震动70ms
                }
            }
        });

        // Speech results and panel hide events come back through mHandler.
        speechview.setData(mHandler, mUnits);

        if (mEmptyFlag) {
            mEmptyFlag = true;
            mRvEmpty.setVisibility(View.VISIBLE);
            speechview.setVisibility(View.VISIBLE);
            mVEmpty.setVisibility(View.VISIBLE);
            checkPermissions();
            mRvEmpty.setLayoutManager(new GridLayoutManager(mContext, 2));
            mRvEmpty.addItemDecoration(new DividerGridItemDecoration(this));
            ArrayList<String> emptyList = new ArrayList<>();
            // Thirty blank cells fill the placeholder grid; EmptyAdapter binds nothing into them.
            int MaxCount = 30;
            for (int i = 0; i < MaxCount; i++) {
                emptyList.add("");
            }
            mRvEmpty.setAdapter(new EmptyAdapter(emptyList));
            tvEdit.setVisibility(View.GONE);
            speechview.setEmptyFlag(mEmptyFlag);
        }

    }


    /**
     * Reads the private mView field of TabLayout.Tab by reflection and gives the tab's view its
     * own click listener, tagged with pos, the header's index in mDetails. This depends on the
     * support library naming that field mView.
     */
    public void setTabClick(TabLayout.Tab tab, int pos) {
        Field viewField = null;
        View tabView = null;
        try {
            viewField = TabLayout.Tab.class.getDeclaredField("mView");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        viewField.setAccessible(true);
        try {
            tabView = (View) viewField.get(tab);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        tabView.setTag(pos);
        tabView.setOnClickListener(mOnClickListener);
    }

    /**
     * 拖拽结束后调用
     */
    @Override
    public void onFinishDrag() {
        // Works out what a drag changed. The first pass walks mDetails expecting headers in the
        // order 0, 1, 2 and so on; if a header shows up with another index, headers were reordered
        // and headFlag is set. Otherwise each non-header row is gathered into map under the index
        // of the header above it, for example rows after header 1 go to map key 1. The second
        // branch then either rebuilds the category order or replaces each category's item list.
        HashMap<Integer, ArrayList<Loan.DemoArrayBean.DetailBean>> map = new HashMap<>();

        boolean headFlag = false;
        MySection section;
        int position = 0;
        int headPosition = 0;
        for (Iterator<MySection> iter = mDetails.iterator(); iter.hasNext(); ) {
            section = iter.next();
            if (!section.isHeader) {
                if (map.get(position) != null) {
                    map.get(position).add(section.t);
                }
            } else {
                position = section.mPosition;
                // headPosition is the header index expected next. Example: with headers dragged
                // into the order 0, 2, 1, the second header has index 2 but 1 is expected, so the
                // pass stops.
                if (headPosition != section.mPosition) {
                    headFlag = true;
                    break;
                } else {
                    headPosition++;
                    map.put(position, new ArrayList<Loan.DemoArrayBean.DetailBean>());
                }
            }

        }

        if (headFlag) {

            // Collects categories in the new on-screen header order, reading them by their old
            // indexes before setDemoArray replaces the list.
            ArrayList<Loan.DemoArrayBean> list = new ArrayList<>();
            for (Iterator<MySection> iter = mDetails.iterator(); iter.hasNext(); ) {
                section = iter.next();
                if (section.isHeader) {
                    list.add(mLoan.getDemoArray().get(section.mPosition));
                }
            }

            mLoan.setDemoArray(list);

            // Tabs are rebuilt from scratch because the category order changed. Add cells are left
            // out of this rebuild.
            tlCategory.removeAllTabs();
            initDetail(true, false);
            mSectionAdapter.setDemoArray(mLoan.getDemoArray());
            try {
                mSectionAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                ToastUtil.shortShow(R.string.sort_error);
            }
        } else {
            // No header moved, so categories keep their order and each gets the rows gathered for
            // its index, in their new order.
            int i = 0;
            for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
                category.getDetail().clear();
                category.getDetail().addAll(map.get(i++));
            }
        }
    }

    /**
     * Selects the tab of the category at the top of the grid while the user scrolls.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Idle with no pending move ends the scroll: the skip flag is reset and tab clicks no
            // longer block syncing.
            if (!move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                mScrollFlag = false;
                mNeedScroll = true;
                mTabClick = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The first callback after a reset only arms the flag. Later ones look up the category
            // of the first visible row and select its tab, unless a tab click started the scroll.
            if (mScrollFlag) {
                int pos = mGridLayoutManager.findFirstVisibleItemPosition();
                MySection section = mDetails.get(pos);
                TabLayout.Tab tab = tlCategory.getTabAt(section.mPosition);

                if (!mTabClick && !tab.isSelected()) {
                    tab.select();
                    mScrollFlag = false;
                }
            } else {
                mScrollFlag = true;
            }

        }

    }

    /**
     * Finishes scrolls that smoothMoveToPosition started toward a target below the visible rows,
     * so that the target ends at the top.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                // n is the target's index among the attached child views. Example: mIndex 40 and
                // first visible 35 give child 5; scrolling by its top offset puts it at the top.
                int n = mIndex - mGridLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < rvContent.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = rvContent.getChildAt(n).getTop();
                    //最后的移动
                    rvContent.smoothScrollBy(0, top);
                    mScrollFlag = false;
                    mNeedScroll = true;
                    move = false;
                } else {
                    // The target is still not laid out, so the flag stays set and a later callback
                    // retries.
                    move = true;
                }
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mScrollFlag = false;
                mNeedScroll = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Checked on every scroll step: once the target row is attached, the smooth scroll is
            // stopped and the target is jumped to the top at once.
            if (move) {
                int n = mIndex - mGridLayoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < rvContent.getChildCount()) {
                    rvContent.stopScroll();
                    int top = rvContent.getChildAt(n).getTop();
                    rvContent.scrollBy(0, top);
                    move = false;
                } else {
                    move = true;
                }
            }
        }
    }

    /**
     * Backs the placeholder grid shown in empty mode; the cells carry no data.
     */
    class EmptyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


        public EmptyAdapter(ArrayList<String> nameList) {
            super(R.layout.adapter_empty, nameList);
        }

        @Override
        protected void convert(BaseViewHolder helper, String s) {

        }
    }

    /**
     * Shared by every tab view through setTabClick. The tag is the header's index in mDetails, and
     * mTabClick keeps ScrollListener from changing the selection during the scroll.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTabClick = true;
            smoothMoveToPosition((int) v.getTag());
        }
    };

    /**
     * Overrides dispatchMessage, so every message is handled here directly. It receives shop names
     * from ShopEditDialog and results and hide events from speechview.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case ShopEditDialog.MSG_SHOP_EDIT: //店铺创建
                    addShop(msg.obj.toString());
                    break;
                case SpeechView.SPEECH_CONTENT: //识别结果
                    mVEmpty.setVisibility(View.GONE);
                    mHasEditFlag = true;

                    // Full-width and ASCII commas become spaces, and the text is split on spaces.
                    // Example: "beef3kg,eggs" becomes the entries "beef3kg" and "eggs".
                    String str = msg.getData().getString("bundle_value");
                    str = str.replace("，", " ");
                    str = str.replace(",", " ");
                    String[] list = str.split(" ");

                    parseFoodString(list);

                    // Rows are rebuilt without recreating tabs; existing tabs are re-tagged with
                    // their headers' new positions.
                    initDetail(false);//重新加载订货列表

                    mSectionAdapter.notifyDataSetChanged();
                    smoothMoveToPosition(mAddPosition);
                    // The first result leaves empty mode: the placeholder grid goes away and the
                    // save button is shown.
                    if (mEmptyFlag) {
                        mEmptyFlag = false;

                        tvEdit.setVisibility(View.GONE);
                        speechview.setEmptyFlag(mEmptyFlag);

                        tvEdit.setVisibility(View.VISIBLE);
                        mRvEmpty.setVisibility(View.GONE);
                    }

                    break;
                case SpeechView.SPEECH_GONE:
                    mVEmpty.setVisibility(View.GONE);

                    break;
            }
        }
    };

    /**
     * Shows the template name with the cursor at its end, makes it editable only for managers
     * outside order mode, and rebuilds tabs and rows. It must run whenever mLoan is replaced.
     */
    private void initLoan() {
        mEtName.setText(mLoan.getDemo_name());
        mEtName.setSelection(mEtName.length());
        if (!mOrderFlag) {
            mEtName.setEnabled(mManagerFalg);
        }
        tlCategory.removeAllTabs();
        initDetail(true);
    }

    /**
     * Add cells are shown only to managers.
     */
    private void initDetail(boolean tabFlag) {
        initDetail(tabFlag, mManagerFalg);
    }

    /**
     * Flattens mLoan into mDetails, category by category: a header row, the category's items, an
     * add cell when addFlag is set, and a padding row when needed. Each tab's tag is
     * mDetails.size() before its header is added, which is the header's own index. Example: a
     * first category with 3 items and an add cell fills indexes 0 to 4, so the next header and its
     * tab tag are 5.
     */
    private void initDetail(boolean tabFlag, boolean addFlag) {

        // Clearing in place is needed because the adapter holds this same list.
        mDetails.clear();
        int i = 0;
        for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
            if (tabFlag) {
                TabLayout.Tab tab = tlCategory.newTab();
                tab.setText(category.getType_name()).setTag(mDetails.size());
                setTabClick(tab, mDetails.size());
                tlCategory.addTab(tab);
            } else {
                // The tabs stay; their tags move with the header to its new position.
                tlCategory.getTabAt(i).setTag(mDetails.size());
                setTabClick(tlCategory.getTabAt(i), mDetails.size());
            }

            Loan.DemoArrayBean.DetailBean detailBean = new Loan.DemoArrayBean.DetailBean();
            detailBean.setFood_name(category.getType_name());
            detailBean.setFood_id(category.getType_id());
            // -3 marks the row as a header, set apart from add cells (-1) and padding (-2).
            detailBean.setFood_id(-3);
            MySection section = new MySection(detailBean);
            section.mHead = category;
            section.mPosition = i;
            section.isHeader = true;
            mDetails.add(section);
            for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
                section = new MySection(detail, i);
                mDetails.add(section);
            }

            // Padding keeps the cell count after each header even, so every category ends on a
            // full row of the two-column grid. Example: 2 items plus an add cell make 3 cells, so
            // one padding cell is added; 3 items plus an add cell make 4, so none is added.
            if (addFlag) {
                Loan.DemoArrayBean.DetailBean detailAdd = new Loan.DemoArrayBean.DetailBean();
                detailAdd.setFood_id(-1);
                // Category index taken from its position in the template's list.
                detailAdd.addPosition = mLoan.getDemoArray().indexOf(category);
                section = new MySection(detailAdd);
                section.mPosition = i;
                mDetails.add(section);

                if (category.getDetail().size() % 2 == 0) {
                    Loan.DemoArrayBean.DetailBean detailPadding = new Loan.DemoArrayBean.DetailBean();
                    detailPadding.setFood_id(-2);
                    section = new MySection(detailPadding, i);
                    mDetails.add(section);
                }
            } else {
                if (category.getDetail().size() % 2 == 1) {
                    Loan.DemoArrayBean.DetailBean detailPadding = new Loan.DemoArrayBean.DetailBean();
                    detailPadding.setFood_id(-2);
                    section = new MySection(detailPadding, i);
                    mDetails.add(section);
                }
            }

            i++;
        }
    }

    /**
     * Any of these taps marks the screen as edited, the back icon included, so for a manager in
     * normal mode it leads to the save prompt; the hardware back key does not set the flag.
     */
    @OnClick({R.id.iv_back, R.id.tv_edit, R.id.tv_set, R.id.tv_delete, R.id.tv_category, R.id.tv_sort})
    public void onViewClicked(View view) {
        mHasEditFlag = true;
        switch (view.getId()) {
            case R.id.iv_back:
                doBack();
                break;
            case R.id.tv_edit:
                if (!mManagerFalg) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    break;
                }
                String name = mEtName.getText().toString().trim();
                if (CommonUtil.isEmpty(name)) {
                    ToastUtil.shortShow(R.string.input_name_info);
                } else {
                    // A user without a shop is asked to create one first. This tap does not save;
                    // once addShop sets shop_id, the next tap does.
                    if (mUser.shop_id == 0) {
                        //创建店铺
                        showShopDialog();
                    } else {
                        createTemplate(name, getLoanDetail());
                    }
                }
                break;
            case R.id.tv_category:
                if (!mManagerFalg) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    break;
                }
                // The child screen edits the template through the cache; its REQUEST_EDIT result
                // reloads it from there.
                mACache.put("cache_loan", mLoan);
                startActivityForResult(new Intent(mContext, CategoryManagerActivity.class), Constants.REQUEST_EDIT);
                break;
            case R.id.tv_sort:
                if (!mManagerFalg) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    break;
                }
                mACache.put("cache_loan", mLoan);
                startActivityForResult(new Intent(mContext, SortActivity.class), Constants.REQUEST_EDIT);
                break;
            case R.id.tv_set:
                if (!mManagerFalg) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    break;
                }
                // With true, every category is listed in the supplier panel, not only those
                // missing a supplier phone.
                emptySupplier(true);
                layoutSupplier.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.GONE);
                break;
            case R.id.tv_delete:
                if (!mManagerFalg) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    break;
                }
                // Only templates that already have a server id can be deleted.
                if (mLoan.getId() > 0) {
                    showDelConfirmDialog();
                }
                break;
        }
    }

    /**
     * The dialog is created once and posts the entered shop name to mHandler as MSG_SHOP_EDIT.
     */
    private void showShopDialog() {
        if (mShopEditDialog == null) {
            mShopEditDialog = new ShopEditDialog(mContext, mHandler);
        }
        mShopEditDialog.show();
    }

    //添加店铺
    private void addShop(String name) {

        showProgressDialog();

        // On success the user record gets the new shop and the power string "1,0,1", whose first
        // entry marks a manager. The record is saved to the local database and a shop refresh
        // event is broadcast.
        mShopLoader.shopCreate(name, mUser.getId(), 0)
                .subscribe(new Action1<Shop>() {
                    @Override
                    public void call(Shop shop) {
                        mShop = shop;
                        mUser.shop_id = mShop.store_id;
                        mUser.shop_name = shop.store_name;
                        mUser.power = "1,0,1";
                        mDatabase.updateUser(mUser);

                        dismissProgressDialog();
                        mShopEditDialog.dismiss();

                        EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });
    }

    //显示删除确认Dialog
    private void showDelConfirmDialog() {
        // Confirm deletes the template on the server; any exception thrown while showing the
        // dialog is swallowed.
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.delete_purchase_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDemo();
                mDialog.dismiss();
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * On success PurchaseActivity is brought back with FLAG_ACTIVITY_CLEAR_TOP, which closes the
     * activities above it, this one included.
     */
    private void delDemo() {
        showProgressDialog();

        mLoanLoader.delDemo(mUser.id, mLoan.getId())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String msg) {
                        dismissProgressDialog();
                        Intent intent = new Intent(mContext, PurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("bundle_value", false);
                        intent.putExtra("bundle_flag", true);
                        startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });
    }

    /**
     * Rebuilds the template's categories from the on-screen row order. Each header's category has
     * its item list emptied, then refilled with the following rows whose id is zero or more, which
     * skips add and padding cells. It relies on initDetail placing a header before any item row.
     */
    private void getSortDetail() {
        ArrayList<Loan.DemoArrayBean> list = new ArrayList<>();
        for (MySection section : mDetails) {
            if (section.isHeader) {
                section.mHead.getDetail().clear();
                list.add(section.mHead);
            } else if (section.t.getFood_id() >= 0) {
                Loan.DemoArrayBean category = list.get(list.size() - 1);
                category.getDetail().add(section.t);
            }
        }
        mLoan.getDemoArray().clear();
        mLoan.getDemoArray().addAll(list);
    }

    /**
     * Syncs mLoan with the rows first, so the JSON follows the order shown on screen.
     */
    private String getLoanDetail() {
        getSortDetail();
        Gson gson = new Gson();
        return gson.toJson(mLoan.getDemoArray());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the permission settings screen checks the microphone permission again.
        if (requestCode == Constants.REQUEST_PERMISSION) {

            checkPermissions();

        } else if (resultCode == RESULT_OK) {
            if (requestCode == Constants.REQUEST_CONTACT) { //设置供应商
                Contact contact = (Contact) data.getSerializableExtra("bundle_value");
                // mCategory was chosen when the picker was opened, either from a grid row or from
                // the supplier panel.
                mCategory.setSupplier(contact);
                if (layoutSupplier.getVisibility() == View.VISIBLE) {
                    mSupplierAdapter.notifyDataSetChanged();
                }
                mSectionAdapter.notifyDataSetChanged();
            } else if (requestCode == Constants.REQUEST_EDIT) {
                //更新标签数据
                mLoan = (Loan) mACache.getAsObject("cache_loan");
                mSectionAdapter.setDemoArray(mLoan.getDemoArray());
                initLoan();
                mSectionAdapter.notifyDataSetChanged();
            } else if (requestCode == 1007) {

                // RESULT_OK for request 1007 means delete: the row is removed, its bean is
                // flagged, delDetail removes the flagged bean from the template, and the rows are
                // rebuilt.
                if (mPosition >= 0) {
                    MySection section = mDetails.remove(mPosition);
                    section.t.flag = true;
                }

                delDetail();

                initDetail(false);

                mSectionAdapter.notifyDataSetChanged();
            }
        } else {
            // Any other result for request 1007 is an edit: name and unit are copied from the bean
            // read back from the cache into the row's bean, and only that row is refreshed.
            if (requestCode == 1007) {
                Loan.DemoArrayBean.DetailBean editedFood = (Loan.DemoArrayBean.DetailBean) mACache.getAsObject("food");
                if (mPosition >= 0) {
                    Loan.DemoArrayBean.DetailBean food = mDetails.get(mPosition).t;
                    food.setFood_name(editedFood.getFood_name());
                    food.setUnit_name(editedFood.getUnit_name());
                    food.setUnit_id(editedFood.getUnit_id());
                    mSectionAdapter.notifyItemChanged(mPosition);
                }
            }
        }
    }

    /**
     * Removes the first flagged item from the template. Returning right after the removal means
     * the for-each iterator is never advanced over the changed list.
     */
    private void delDetail() {
        for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
            for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
                if (detail.flag) {
                    category.getDetail().remove(detail);
                    return;
                }
            }
        }
    }

    /**
     * Back is always handled by doBack and consumed; other keys pass through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            doBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Checks in priority order. Non-managers and empty mode leave without saving. Order mode
     * returns the template through the cache. An open supplier panel is closed. Sorting is
     * cancelled. An edited template prompts for saving. Otherwise the screen closes.
     */
    private void doBack() {
        if (!mManagerFalg) {
            finish();
        } else if (mEmptyFlag) {
            finish();
        } else if (mOrderFlag) {
            mACache.put("cache_loan", mLoan);
            setResult(RESULT_OK);
            finish();
        } else if (layoutSupplier.getVisibility() == View.VISIBLE) {
            layoutSupplier.setVisibility(View.GONE);
            tvEdit.setVisibility(View.VISIBLE);
        } else if (mSortFalg) {
            //取消排序
            mSortFalg = false;

            // Rows are rebuilt from mLoan, which drops any drag order not yet applied to the
            // template.
            initDetail(false);
            mSectionAdapter.setSortFlag(false);
        } else if (mHasEditFlag) {
            showSaveConfirmDialog();
        } else {
            finish();
        }
    }

    /**
     * Confirm saves and closes the dialog only when the name is not empty; cancel discards the
     * changes and closes the screen.
     */
    private void showSaveConfirmDialog() {
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.save_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEtName.getText().toString().trim();
                if (CommonUtil.isEmpty(name)) {
                    ToastUtil.shortShow(R.string.input_name_info);
                } else {
                    createTemplate(name, getLoanDetail());
                    mDialog.dismiss();
                }
            }
        });
        mDialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Fills the supplier panel with every category when flag is true, or only with those without a
     * supplier phone when it is false. It returns whether any category was listed; when none are,
     * the previous adapter stays in place.
     */
    private boolean emptySupplier(boolean flag) {
        ArrayList<Loan.DemoArrayBean> list = new ArrayList<>();
        if (!flag) {
            for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
                if (CommonUtil.isEmpty(category.getSupplier_mobile())) {
                    list.add(category);
                }
            }
        } else {
            list.addAll(mLoan.getDemoArray());
        }

        if (list.size() > 0) {
            rvSupplier.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mSupplierAdapter = new SupplierAdapter(list);
            rvSupplier.setAdapter(mSupplierAdapter);
            mSupplierAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, ContactActivity.class);
                    intent.putExtra("intent_get", true);
                    // Reads from the listed, possibly filtered, list, so the picked contact goes
                    // to the category that was tapped.
                    mCategory = list.get(position);
                    startActivityForResult(intent, Constants.REQUEST_CONTACT);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created once, in unit mode, and reports through mHandler.
     */
    private void showAddUnitDialog() {
        if (mAddUnitDialog == null) {
            mAddUnitDialog = new EditDialog(mContext, mHandler, EditDialog.EDIT_UNIT);
        }
        mAddUnitDialog.show();
    }

    /**
     * Scrolls so that row n ends at the top. A target at or above the first visible row is reached
     * by a smooth scroll. A visible target is scrolled by its child's top offset, for example
     * first 10 and n 15 uses child 5. A target below the visible rows is only brought into view,
     * so move is set and RecyclerViewListener completes the alignment.
     */
    private void smoothMoveToPosition(int n) {
        mIndex = n;
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvContent.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvContent.getChildAt(n - firstItem).getTop();
            rvContent.smoothScrollBy(0, top);
        } else {
            rvContent.smoothScrollToPosition(n);
            move = true;
        }
    }

    /**
     * Smooth-scrolls row n into view in every case and clears move, so no top alignment follows.
     */
    private void foodMoveToPosition(int n) {
        mIndex = n;
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvContent.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            rvContent.smoothScrollToPosition(n);
        } else {
            rvContent.smoothScrollToPosition(n);
            move = false;
        }
    }

    /**
     * Instant version of smoothMoveToPosition, using scrollToPosition and scrollBy; a target below
     * the visible rows still leaves move set for RecyclerViewListener.
     */
    private void moveToPosition(int n) {
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            rvContent.scrollToPosition(n);
        } else if (n <= lastItem) {
            int top = rvContent.getChildAt(n - firstItem).getTop();
            rvContent.scrollBy(0, top);
        } else {
            rvContent.scrollToPosition(n);
            move = true;
        }
    }

    /**
     * Sends the template id, name, shop id, category JSON and user id. On success PurchaseActivity
     * is brought back with CLEAR_TOP and the extras bundle_flag true and bundle_value false.
     */
    private void createTemplate(String name, String detal) {

        showProgressDialog();

        mLoanLoader.createTemplate(mLoan.getId(), name, mUser.shop_id, detal, mUser.id)
                .subscribe(new Action1<CreateLoan>() {
                    @Override
                    public void call(CreateLoan result) {
                        dismissProgressDialog();
                        Intent intent = new Intent(mContext, PurchaseActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("bundle_flag", true);
                        intent.putExtra("bundle_value", false);
                        startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissProgressDialog();
                        CommonUtil.httpError(throwable);
                    }
                });

    }

    /**
     * Lists categories in the supplier panel; each row shows the category name and either its
     * supplier name or, when none is set, the tv_info hint.
     */
    class SupplierAdapter extends BaseQuickAdapter<Loan.DemoArrayBean, BaseViewHolder> {

        public SupplierAdapter(ArrayList<Loan.DemoArrayBean> list) {
            super(R.layout.adapter_supplier, list);
        }


        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales each created row view to the screen with AutoUtils.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan.DemoArrayBean item) {
            helper.setText(R.id.tv_name, item.getType_name());

            if (CommonUtil.isEmpty(item.getSupplier_name())) {
                helper.setVisible(R.id.tv_info, true)
                        .setText(R.id.tv_supplier, "");
            } else {
                helper.setVisible(R.id.tv_info, false)
                        .setText(R.id.tv_supplier, item.getSupplier_name());
            }
        }
    }

    /**
     * Turns spoken entries into items of the category at mCategoryPosition. Digits and dots form
     * the quantity, cut to 4 characters; the rest is the name, and the first matching unit name is
     * taken out of it, with the default unit used otherwise. An entry without digits becomes a
     * name with quantity "0". Names already in the category, or earlier in the same batch, are
     * skipped and one toast is shown. It returns whether anything was added.
     */
    private boolean parseFoodString(String[] list) {
        Loan.DemoArrayBean category = mLoan.getDemoArray().get(mCategoryPosition);
        ArrayList<String> nameList = new ArrayList<>();
        for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
            nameList.add(detail.getFood_name());
        }

        boolean exits = false;
        ArrayList<Loan.DemoArrayBean.DetailBean> result = new ArrayList<>();
        for (String str : list) {
            if (CommonUtil.isEmpty(str)) {
                continue;
            }
            String num = getNum(str);
            Loan.DemoArrayBean.DetailBean detail = new Loan.DemoArrayBean.DetailBean();
            if (num.length() > 0) {
                // Example: "beef12.505kg" gives "12.505", cut to "12.5"; the name "beefkg" then
                // contains "kg", if that unit is listed, and becomes "beef".
                if (num.length() > 4) {
                    num = num.substring(0, 4);
                }
                detail.setFood_value(num);
                String name = str.replaceAll("[0-9.]", "");
                String unit = getUnit(name);
                if (!CommonUtil.isEmpty(unit)) {
                    name = name.replace(unit, "");
                    detail.setFood_name(name);
                    detail.setUnit_name(unit);
                } else {
                    detail.setFood_name(name);
                    detail.setUnit_name(getString(R.string.unit_default));
                }
            } else {
                detail.setFood_name(str);
                detail.setUnit_name(getString(R.string.unit_default));
                detail.setFood_value("0");
            }
            if (nameList.contains(detail.getFood_name())) {
                exits = true;
            } else {
                nameList.add(detail.getFood_name());
                result.add(detail);
            }
        }

        category.getDetail().addAll(result);

        if (exits) {
            ToastUtil.shortShow(R.string.same_info);
        }
        return result.size() > 0;
    }


    /**
     * Builds a regex character class from every character of the ChineseNumbers.chineseNumbers
     * keys, removes those characters from str and trims the result.
     */
    private String replacChinese(String str) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        for (String key : ChineseNumbers.chineseNumbers.keySet()) {
            sb.append(key);
        }
        sb.append("]");
        String regEx = sb.toString();
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("").trim();
    }

    /**
     * Keeps only digits and dots. Example: "a1.5b2" gives "1.52".
     */
    private String getNum(String str) {
        String regEx = "[^0-9.]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("").trim();
    }

    /**
     * Returns the first unit in mUnits order whose name occurs in name, or an empty string; when
     * one unit name contains another, the one earlier in the list wins.
     */
    private String getUnit(String name) {
        for (Unit unit : mUnits) {
            if (name.contains(unit.getItem_name())) {
                return unit.getItem_name();
            }
        }
        return "";
    }


    /**
     * Moves to position with foodMoveToPosition, so there is no top alignment.
     */
    private void setSelection(int position) {
        foodMoveToPosition(position);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * Speech input needs microphone access; if it is missing, it is requested with request code 1
     * and the open_read_audio explanation.
     */
    public void checkPermissions() {
        //开启
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(mContext, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.open_read_audio),
                    1, perms);
        }
    }

}
