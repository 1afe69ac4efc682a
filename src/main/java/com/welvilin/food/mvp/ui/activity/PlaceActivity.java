/*
 * Runs the screen where a user fills in a purchase made of categories, each holding food items
 * with a quantity and a unit. The `Loan` being edited comes from the cache, the draft database or
 * a fresh template, chosen by the "intent_type" extra. `initLoan`/`initDetail` flatten its
 * categories into `mDetails`, and the grid adapter, the category tabs, the scroll listeners and
 * the calculator all index that one list. Speech input adds items through `mHandler`, calculator
 * edits arrive through `mCalculatorHandler`, and dragging in sort mode rebuilds the categories
 * from the flat list. Submitting requires a supplier on every category with a nonzero quantity and
 * a shop for the user. Leaving after edits can store a draft `Order`.
 */
package com.welvilin.food.mvp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.http.business.library.LibraryLoader;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.loan.Order;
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
import com.welvilin.food.mvp.ui.dialog.PreviewDialog;
import com.welvilin.food.mvp.ui.dialog.ShopEditDialog;
import com.welvilin.food.mvp.ui.widget.CalculatorView;
import com.welvilin.food.mvp.ui.widget.SpeechView;
import com.welvilin.food.mvp.ui.widget.helper.DividerGridItemDecoration;
import com.welvilin.food.mvp.ui.widget.helper.MyItemTouchCallback;
import com.welvilin.food.mvp.ui.widget.helper.OnRecyclerItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

/**
 * 单点页面
 */

public class PlaceActivity extends SimpleActivity implements MyItemTouchCallback.OnDragListener {

    // 常量
    public static final String TYPE_NEW = "type_new";
    /**
     * These values, together with TYPE_NEW above, are matched against the "intent_type" extra in
     * initEventAndData to pick how mLoan is built, and mType keeps the choice for the title, popup
     * and empty-state logic.
     */
    public static final String TYPE_ORDER = "type_order";
    public static final String TYPE_SHOP = "type_shop";
    public static final String TYPE_TEMPLATE = "type_template";
    // 颜色
    private int mBlueColor, mBlackColor;
    // 顶部
    @BindView(R.id.ll_title)
    AutoRelativeLayout llTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_set)
    TextView mTvSet;
    @BindView(R.id.tv_pre)
    TextView mTvPre;
    @BindView(R.id.tv_send)
    TextView tvSend;
    @BindView(R.id.tl_category)
    TabLayout tlCategory;
    @BindView(R.id.ll_edit)
    AutoLinearLayout mLlEdit;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_sort)
    TextView mTvSort;
    @BindView(R.id.tv_category)
    TextView mTvCategory;
    @BindView(R.id.tv_delete)
    TextView mTvDelete;
    // 中间
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.speechview)
    SpeechView speechview;
    @BindView(R.id.calculator)
    CalculatorView calculator;
    @BindView(R.id.rv_supplier)
    RecyclerView rvSupplier;
    @BindView(R.id.layout_supplier)
    AutoLinearLayout layoutSupplier;
    @BindView(R.id.v_empty)
    View mVEmpty;
    @BindView(R.id.rv_empty)
    RecyclerView mRvEmpty;
    // 底部
    @BindView(R.id.ll_bottom)
    AutoLinearLayout llBottom;
    /**
     * Number of cached purchases; new purchases are named with this count plus one, so with three
     * cached loans the default name gets 4.
     */
    private int mPurchaseCount;

    private SectionAdapter mSectionAdapter;
    private LoanLoader mLoanLoader;
    private ShopLoader mShopLoader;
    private GridLayoutManager mGridLayoutManager;
    private MyDialog mDialog;
    /**
     * mCategoryPosition is the index into mLoan.getDemoArray() that speech input adds to, taken
     * from the tag of the tapped add cell; mFoodPosition is the grid position last opened in the
     * calculator.
     */
    private int mCategoryPosition, mFoodPosition;

    private ItemTouchHelper itemTouchHelper;
    /**
     * Unit list shared with the calculator and the speech view; addUnit inserts new units just
     * before the last entry, so it needs at least one element present.
     */
    private ArrayList<Unit> mUnits;
    private EditDialog mAddUnitDialog;
    private ShopEditDialog mShopEditDialog;

    private String mType = TYPE_NEW;
    private PopupWindow mPopupWindow;
    /**
     * Flat grid model rebuilt by initDetail: for each category a header, its items, then filler
     * cells with negative food ids (-1 add cell, -2 blank cell). Positions in this list are what
     * the adapter, tab tags, calculator messages and scroll targets refer to, so each rebuild is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<MySection> mDetails = new ArrayList<>();
    private ArrayList<Loan> mLoans = new ArrayList<>();
    private Loan mLoan = null;
    /**
     * Index of the purchase chosen in the title popup, -1 before any choice; PopAdapter colours
     * that row blue.
     */
    private int mIndexLoan = -1;
    /**
     * Set by any item tap or child click; when true, leaving through back asks whether to save a
     * draft instead of finishing directly.
     */
    private boolean mHasEditFlag = false; // 是否编辑过
    private Shop mShop = new Shop();
    private boolean mSortFalg = false; // 是否是排序状态
    /**
     * True while a brand-new purchase has no items yet; back then finishes at once, and the first
     * speech result clears it.
     */
    private boolean mEmptyFlag = false; // 是否是空状态
    private boolean mEditFlag = false; // 编辑权限
    /**
     * Gates the title popup and the edit screen; both flags are set in initEventAndData from the
     * user's shop id and power string.
     */
    private boolean mManagerFlag = false; // 管理员权
    /**
     * Shop name plus department name, followed by "/" when not empty, prefixed to titles of
     * non-new purchases.
     */
    private String mShopAndDep ; // 门店和部门的名字
    /**
     * Category that a ContactActivity result is written to; it is assigned just before each
     * REQUEST_CONTACT launch so the chosen supplier lands on the row that was tapped.
     */
    private Loan.DemoArrayBean mCategory;
    /**
     * Draft or returned order loaded for TYPE_ORDER; status 1 means refill mode (fixed title,
     * reLoan on submit, no draft prompt), and a status 0 draft is deleted from the database after
     * a successful submit.
     */
    private Order mOrder;

    @Override
    protected int getLayout() {
        return R.layout.activity_place;
    }

    @Override
    protected void initEventAndData() {

        Resources resource = getResources();
        mPermissionMessage = R.string.open_read_audio;
        mBlueColor = resource.getColor(R.color.tab_text_blue);
        mBlackColor = resource.getColor(R.color.black);

        mShopLoader = new ShopLoader();
        mLoanLoader = new LoanLoader();
        // A nonzero user shop id becomes the store id sent with createLoan; zero means the user
        // has no shop yet, which submit handles by asking to create one.
        if (mUser.getShop_id() != 0) {
            mShop.store_id = mUser.getShop_id();
        }
        tvEdit.setVisibility(View.VISIBLE);
        // 总部管理员
        if (mUser.shop_id == 0) {
            mManagerFlag = true;
            mEditFlag = true;
        } else {// 非总部管理员
            // A user with a shop gets edit and manager rights only when the first comma-separated
            // field of power is "1", e.g. "1,0,1" as addShop assigns; any exception here, such as
            // a null power string, leaves both flags false.
            try {
                String[] result = mUser.power.split(",");
                if (result[0].equals("1")) {
                    mEditFlag = true;
                    mManagerFlag = true;
                }
            } catch (Exception e) {

            }
        }

        // Cached units are reused; when the last cached entry is the custom-unit item it is
        // dropped, so the list handed to the calculator and speech view holds plain units.
        mUnits = (ArrayList<Unit>) mACache.getAsObject("cache_unit_list");
        if (mUnits == null) {
            mUnits = new ArrayList<>();
        } else {
            Unit unit = mUnits.get(mUnits.size() - 1);
            if (unit.getItem_name().equals(getString(R.string.custom)))
                mUnits.remove(unit);
        }

        // Cached purchase list; if nothing is cached it stays null and mPurchaseCount stays 0. The
        // TYPE_SHOP branch below reads its first element, so that type expects a non-empty cache.
        mLoans = (ArrayList<Loan>) mACache.getAsObject("cache_loan_list");
        if (mLoans != null) {
            mPurchaseCount = mLoans.size();
        }

        // 门店和部门的名字
        mShopAndDep = mUser.getShop_name() + mUser.getDepart_name();
        if (!CommonUtil.isEmpty(mShopAndDep)) {
            mShopAndDep += "/";
        }

        mType = getIntent().getStringExtra("intent_type");

        // A new purchase starts with one default-named category and the placeholder grid shown
        // behind the speech panel.
        if (TYPE_NEW.equals(mType)) { // 新建
            mLoan = new Loan();
            mLoan.setDemo_name(getString(R.string.shop_name, mPurchaseCount + 1));
            Loan.DemoArrayBean demoArrayBean = new Loan.DemoArrayBean();
            demoArrayBean.setType_name(getString(R.string.defalut_category));
            mLoan.getDemoArray().add(demoArrayBean);
            mRvEmpty.setVisibility(View.VISIBLE);
        } else if (TYPE_TEMPLATE.equals(mType)) { // 引用草稿 / 模板
            // Template or draft: the selected loan is read from the cache, its values cleared with
            // clearValue(false), then initHistory attaches the last submitted quantities.
            mLoan = (Loan) mACache.getAsObject("cache_loan"); // 选中的进货
            mLoan.clearValue(false);
            initHistory();
        } else if (TYPE_SHOP.equals(mType)) { // 正常（门店）
            // Shop purchase: the first cached loan is shown and the arrow on the title marks it as
            // tappable for switching purchases.
            mLoan = mLoans.get(0);
            mLoan.clearValue(false);
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.arrow_down), null);
        } else if (TYPE_ORDER.equals(mType)) { // 操作草稿
            // Order path: the loan is built from the Order; for status 1 its categories are
            // rebuilt from the order detail, each given the order's supplier contact, and the name
            // and id come from the order.
            mOrder = (Order) mACache.getAsObject("cache_order"); // 选中的进货
            mLoan = new Loan(mOrder);
            if (mOrder.status == 1) {
                mLoan.setDemoArray(CommonUtil.getDemoArray(mOrder.detail,
                        new Contact(mOrder.supplier_id, mOrder.supplier_name, mOrder.supplier_mobile)));
                mLoan.setDemo_name(mOrder.shop_name);
                mLoan.setId(mOrder.demo_id);
            }
        }

        // initLoan fills mDetails and the tabs before the calculator and adapter receive mDetails,
        // so both start on the built list.
        initLoan();
        calculator.setData(mContext, mCalculatorHandler, mUnits, mDetails, 0);
        tlCategory.setTabMode(TabLayout.MODE_SCROLLABLE);
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mSectionAdapter = new SectionAdapter(R.layout.item_good_detail, R.layout.item_good_head, mDetails);
        // ScrollListener keeps the selected tab in step with the scrolled content;
        // RecyclerViewListener finishes a two-step scroll to mIndex once the target is laid out.
        rvContent.addOnScrollListener(new ScrollListener());
        rvContent.addOnScrollListener(new RecyclerViewListener());
        mSectionAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                MySection section = mDetails.get(position);
                // Only real items (food id 0 or more) open the calculator; headers (-3), add cells
                // (-1) and blank cells (-2) are ignored.
                if (!section.isHeader && section.t.getFood_id() >= 0) {
                    mHasEditFlag = true;
                    mFoodPosition = position;
                    calculator.setData(position);
                    mSectionAdapter.setPostion(position);
                    if (calculator.getVisibility() == View.GONE)
                        setCalculatorVisibile(true);
                    if (speechview.getVisibility() == View.VISIBLE) {
                        speechview.setVisibility(View.GONE);
                        mVEmpty.setVisibility(View.GONE);
                    }
                    mSectionAdapter.notifyDataSetChanged();

                    // The 200 ms delay lets the calculator panel shrink the list before checking;
                    // if the last completely visible position is still before the tapped one, the
                    // list scrolls so the item shows above the calculator.
                    rvContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGridLayoutManager.findLastCompletelyVisibleItemPosition() < position)
                                foodMoveToPosition(position);
                        }
                    }, 200);
                }
            }
        });
        mSectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                mHasEditFlag = true;
                switch (view.getId()) {
                    // Both the supplier name and its hint open the contact picker; mCategory is
                    // resolved through the section's category index so onActivityResult writes the
                    // supplier to that category.
                    case R.id.tv_supplier:
                    case R.id.tv_info:
                        Intent intent = new Intent(mContext, ContactActivity.class);
                        intent.putExtra("intent_get", true);
                        mCurrentSection = mDetails.get(position);
                        mCategory = mLoan.getDemoArray().get(mCurrentSection.mPosition);
                        startActivityForResult(intent, Constants.REQUEST_CONTACT);
                        break;
                    // Add cell: its view tag holds the category index and mAddPosition the grid
                    // position to scroll back to once the speech result arrives; the calculator is
                    // hidden, the speech panel shown and audio permission checked.
                    case R.id.iv_add:
                        if (calculator.getVisibility() == View.VISIBLE)
                            calculator.setVisibility(View.GONE);
                        mCategoryPosition = (int) view.getTag();
                        mAddPosition = position;
                        speechview.setVisibility(View.VISIBLE);
                        mVEmpty.setVisibility(View.VISIBLE);
                        llBottom.setVisibility(View.GONE);
                        checkPermissions();
                        break;
                    default:
                        break;
                }
            }
        });
        rvContent.setHasFixedSize(true);
        rvContent.setLayoutManager(mGridLayoutManager);
        rvContent.setAdapter(mSectionAdapter);
        mSectionAdapter.openLoadAnimation();
        mSectionAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        rvContent.addItemDecoration(new DividerGridItemDecoration(this));

        // Drag is handled by ItemTouchHelper over the section adapter; when a drag ends
        // onFinishDrag calls getSortDetail to write the new order back into mLoan.
        itemTouchHelper = new ItemTouchHelper(new MyItemTouchCallback(mSectionAdapter)
                .setOnDragListener(this));
        itemTouchHelper.attachToRecyclerView(rvContent);

        // Long press starts a drag only in sort mode and only on real items, with a 70 ms
        // vibration as feedback.
        rvContent.addOnItemTouchListener(new OnRecyclerItemClickListener(rvContent) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                if (mSortFalg) {
                    int position = vh.getLayoutPosition();
                    if (mDetails.get(position).t.getFood_id() >= 0) {
                        itemTouchHelper.startDrag(vh);
                        // 获取系统震动服务//震动70毫秒
                        VibratorUtil.Vibrate(mContext, 70);
                    }
                }
            }
        });

        ((SimpleItemAnimator) rvContent.getItemAnimator()).setSupportsChangeAnimations(false);

        // Placeholder grid of 30 blank cells in the same two-column layout, shown behind the
        // speech panel while a new purchase is empty.
        mRvEmpty.setLayoutManager(new GridLayoutManager(mContext, 2));
        mRvEmpty.addItemDecoration(new DividerGridItemDecoration(this));
        ArrayList<String> emptyList = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            emptyList.add("");
        }
        mRvEmpty.setAdapter(new EmptyAdapter(emptyList));

        speechview.setData(mHandler, mUnits);
        // A new purchase opens straight into speech input, hiding the bottom bar and the edit
        // button until the first items are added.
        if (TYPE_NEW.equals(mType)) {
            mEmptyFlag = true;
            speechview.setVisibility(View.VISIBLE);
            mVEmpty.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
            checkPermissions();
            tvEdit.setVisibility(View.GONE);
            speechview.setEmptyFlag(mEmptyFlag);
        }
    }

    /**
     * 引用模板／草稿后获取添加的物品记录
     */
    private void initHistory() {
        // History is cached under "userId_loanId", the same key createLoan writes after a
        // successful submit; for user 7 and loan 12 the key is "7_12".
        String result = mACache.getAsString(mUser.getId() + "_" + mLoan.getId());
        if (!CommonUtil.isEmpty(result)) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Loan.DemoArrayBean>>() {
            }.getType();

            // Keys are "category name_food name" mapped to nonzero quantities, e.g. "Veg_Tomato"
            // to "3"; matching items in the current loan get that value as his_value, and items
            // whose category or name differ get nothing.
            HashMap<String, String> map = new HashMap<>();

            ArrayList<Loan.DemoArrayBean> categoryList = gson.fromJson(result, type);
            for (Loan.DemoArrayBean category : categoryList) {
                for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
                    String num = detail.getFood_value();
                    if (num.length() > 0 && !num.equals("0"))
                        map.put(category.getType_name() + "_" + detail.getFood_name(), num);
                }
            }

            for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
                for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
                    String name = category.getType_name() + "_" + detail.getFood_name();
                    if (map.containsKey(name)) {
                        detail.his_value = map.get(name);
                    }
                }
            }
        }
    }

    /**
     * Shows a drop-down of the cached purchases plus a trailing "add purchase" row, so the clicked
     * position equal to mLoans.size() means that last row.
     */
    private void showLoans(ArrayList<String> list) {
        View v = getLayoutInflater().inflate(R.layout.layout_loan_pop, null);
        RecyclerView rvContent = (RecyclerView) v.findViewById(R.id.rv_content);
        PopAdapter adapter = new PopAdapter(list);
        rvContent.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvContent.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mIndexLoan = position;
                if (position == mLoans.size()) { // 添加采购
                    // Creating a new purchase clears mLoans and switches mType to TYPE_NEW, so
                    // later title taps no longer open this popup because the title handler
                    // requires TYPE_SHOP with cached loans.
                    mLoans.clear();
                    mType = TYPE_NEW;
                    mLoan = new Loan();
                    mLoan.setDemo_name(getString(R.string.create_purchase));
                    Loan.DemoArrayBean demoArrayBean = new Loan.DemoArrayBean();
                    demoArrayBean.setType_name(getString(R.string.defalut_category));
                    mLoan.getDemoArray().add(demoArrayBean);
                    mEmptyFlag = true;
                    speechview.setEmptyFlag(mEmptyFlag);
                    tvEdit.setVisibility(View.GONE);
                    speechview.setVisibility(View.VISIBLE);
                    mVEmpty.setVisibility(View.VISIBLE);
                    mRvEmpty.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.GONE);
                } else { // 切换采购
                    // Switching purchases clears the chosen loan's values before it is shown;
                    // initLoan below then rebuilds tabs and grid for whichever loan was picked.
                    mLoan = mLoans.get(position);
                    mLoan.clearValue(false);
                }
                initLoan();
                mSectionAdapter.notifyDataSetChanged();
                mPopupWindow.dismiss();
            }
        });
        // The popup is created 241 dp high and then set to wrap content; while it shows, the
        // window is dimmed to alpha 0.38 and the dismiss listener restores full opacity.
        mPopupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT,
                CommonUtil.dip2px(mContext, 241));
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(R.style.popup_window_anim);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(tvTitle, 0, CommonUtil.dip2px(mContext, 10));
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.38f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * move is true while a smooth scroll toward mIndex still has to be aligned to the top once the
     * target becomes visible; RecyclerViewListener clears it.
     */
    private boolean move = false;
    private int mIndex = 0;

    private MySection mCurrentSection;

    private int mAddPosition;

    @Override
    public void onFinishDrag() {
        getSortDetail();
    }

    /**
     * 初始化输入项, 创建tab及内容
     */
    private void initLoan() {
        // A new purchase shows its bare name without the arrow, a refill order shows fixed text,
        // and other purchases get the shop/department prefix.
        if (TYPE_NEW.equals(mType))
            tvTitle.setCompoundDrawables(null, null, null, null);
        if (mOrder != null && mOrder.status == 1) {
            tvTitle.setText(R.string.fill_in_again);
        } else {
            if (TYPE_NEW.equals(mType)) {
                tvTitle.setText(mLoan.getDemo_name());
            } else {
                tvTitle.setText(mShopAndDep + mLoan.getDemo_name());
            }
        }
        // Tabs are removed here because initDetail(true) adds one tab per category again.
        tlCategory.removeAllTabs();
        initDetail(true);
    }

    private boolean mScrollFlag = false;
    private boolean mNeedScroll = true;
    private boolean mFirstFlag = true;
    private ArrayList<Integer> mEffectPosition = new ArrayList<>();

    /**
     * Editing layout: rebuilds tabs or retags them according to tabFlag, and always includes add
     * cells.
     */
    private void initDetail(boolean tabFlag) {
        initDetail(tabFlag, true);
    }

    /**
     * Each tab's tag and click tag are the grid index of its category header. Filler keeps every
     * category a whole number of rows in the two-column grid: in edit mode the add cell makes
     * items+1 cells, so a blank is added when the item count is even (2 items give 2+1+1 = 4, 3
     * items give 3+1 = 4); in sort mode there is no add cell, so a blank is added when the count
     * is odd.
     */
    private void initDetail(boolean tabFlag, boolean editFlag) {
        mDetails.clear();

        int m = 0;
        for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
            if (tabFlag) {
                TabLayout.Tab tab = tlCategory.newTab();
                tab.setText(category.getType_name()).setTag(mDetails.size());
                setTabClick(tab, mDetails.size());
                tlCategory.addTab(tab);
            } else {
                // The tabs stay; their tags move with the header to its new position.
                tlCategory.getTabAt(m).setTag(mDetails.size());
                setTabClick(tlCategory.getTabAt(m), mDetails.size());
            }
            // 品类名称
            Loan.DemoArrayBean.DetailBean detailBean = new Loan.DemoArrayBean.DetailBean();
            // Header row carries the category name and ends with food id -3, which keeps it out of
            // every food-id check that looks for real items.
            detailBean.setFood_name(category.getType_name());
            detailBean.setFood_id(category.getType_id());
            detailBean.setFood_id(-3);
            MySection section = new MySection(detailBean);
            section.mHead = category;
            // The category index stored on each section lets ScrollListener map the first visible
            // row to its tab and lets child clicks find the category.
            section.mPosition = m;
            section.isHeader = true;
            mDetails.add(section);

            for (Loan.DemoArrayBean.DetailBean detail : category.getDetail()) {
                section = new MySection(detail, m);
                mDetails.add(section);
            }

            if (editFlag) {
                // 占位+
                Loan.DemoArrayBean.DetailBean detail = new Loan.DemoArrayBean.DetailBean();
                detail.setFood_id(-1);
                // The add cell remembers its category index through addPosition and mPosition.
                detail.addPosition = mLoan.getDemoArray().indexOf(category);
                section = new MySection(detail);
                section.mPosition = m;
                mDetails.add(section);

                if (category.getDetail().size() % 2 == 0) {
                    detail = new Loan.DemoArrayBean.DetailBean();
                    detail.setFood_id(-2);
                    section = new MySection(detail);
                    section.mPosition = m;
                    mDetails.add(section);
                }
            } else { // 单项排序布局处理
                if (category.getDetail().size() % 2 == 1) {
                    Loan.DemoArrayBean.DetailBean detail = new Loan.DemoArrayBean.DetailBean();
                    detail.setFood_id(-2);
                    section = new MySection(detail);
                    section.mPosition = m;
                    mDetails.add(section);
                }
            }
            m++;
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_edit, R.id.tv_title, R.id.tv_set, R.id.tv_category,
            R.id.tv_delete, R.id.tv_sort, R.id.tv_pre, R.id.tv_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                doBack();
                break;
            case R.id.tv_title: // 门店
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                // The purchase switcher is only offered for shop purchases that have cached loans.
                if (TYPE_SHOP.equals(mType) && mLoans.size() > 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (Loan data : mLoans)
                        list.add(mShopAndDep + data.getDemo_name());
                    list.add(getString(R.string.add_purchase));
                    showLoans(list);
                }
                break;
            case R.id.tv_edit: // 编辑
                if (!mManagerFlag) {
                    ToastUtil.shortShow(R.string.not_manager_notice);
                    return;
                }
                Intent intent = new Intent();
                // EditPurchaseActivity and CategoryManagerActivity receive the loan through the
                // "cache_loan" cache entry and hand it back there; onActivityResult for
                // REQUEST_EDIT reloads it.
                mACache.put("cache_loan", mLoan);
                intent.setClass(mContext, EditPurchaseActivity.class);
                intent.putExtra("bundle_flag", true);
                startActivityForResult(intent, Constants.REQUEST_EDIT);
                break;
            case R.id.tv_category:
                mACache.put("cache_loan", mLoan);
                intent = new Intent(mContext, CategoryManagerActivity.class);
                startActivityForResult(intent, Constants.REQUEST_EDIT);
                break;
            case R.id.tv_sort:
                // Sort mode rebuilds the grid without add cells while keeping the tabs; mSortFalg
                // is what lets a long press start a drag.
                mSortFalg = true;
                initDetail(false, false);
                mSectionAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_set:
                // With addFlag true every category is listed in the supplier panel, so suppliers
                // can be set before submitting.
                emptySupplier(true);
                layoutSupplier.setVisibility(View.VISIBLE);
                tvEdit.setVisibility(View.GONE);
                break;
            case R.id.tv_pre: // 预览功能
                if (!hasEffectFood()) {
                    ToastUtil.shortShow(R.string.no_effect_food);
                    return;
                }
                PreviewDialog previewDialog = new PreviewDialog(mContext, mLoan);
                previewDialog.show();
                break;
            // Submit checks in order: at least one nonzero quantity, a supplier on every category
            // that has one, a shop for the user, then resubmits a refill order or creates a new
            // purchase.
            case R.id.tv_send: // 提交
                if (!hasEffectFood()) {
                    ToastUtil.shortShow(R.string.no_effect_food);
                    return;
                }
                // 供应商必填项
                if (emptySupplier(false)) {
                    // Categories missing a supplier are marked as errors; after 200 ms the list
                    // scrolls to the first of them, whose tab tag converts its category index into
                    // the header's grid position.
                    mSectionAdapter.setErrorFlag(true, mEffectPosition);
                    rvContent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smoothMoveToPosition((Integer) tlCategory.getTabAt(mEffectPosition.get(0)).getTag());
                        }
                    }, 200);
                    return;
                }
                if (mUser.getShop_id() == 0) { // 创建门店
                    showShopDialog();
                    return;
                }
                if (mOrder != null && mOrder.status == 1) { // 重新填写
                    reLoan(getLoanDetail());
                } else { // 创建进货记录
                    createLoan(getLoanDetail());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 排序
     */
    private void getSortDetail() {
        // Rebuilds the categories from the flat list after dragging. This relies on every header
        // coming before its items, so each item is appended to the most recent category. Each
        // header keeps its own category (id, supplier); filler cells (id < 0) are dropped.
        ArrayList<Loan.DemoArrayBean> categoryList = new ArrayList<>();
        // Because each header reuses its category object and clears only its item list, the
        // category's id and supplier survive while items are re-added in the dragged order.
        Loan.DemoArrayBean demoArrayBean;
        for (MySection section : mDetails) {
            if (section.isHeader) {
                demoArrayBean = section.mHead;
                demoArrayBean.getDetail().clear();

                categoryList.add(demoArrayBean);
            } else {
                if (section.t.getFood_id() < 0) {
                    continue;
                } else {
                    demoArrayBean = categoryList.get(categoryList.size() - 1);
                    demoArrayBean.getDetail().add(section.t);
                }
            }
        }
        // The category list inside mLoan is replaced with the rebuilt one, so later submits and
        // drafts use the new order.
        mLoan.getDemoArray().clear();
        mLoan.getDemoArray().addAll(categoryList);

    }

    /**
     * 获取详细品类品名列表
     */
    private String getLoanDetail() {
        // Serialises the current categories with Gson; this JSON is sent on submit, stored as the
        // draft order's products and cached for history.
        ArrayList<Loan.DemoArrayBean> categoryList = new ArrayList<>();
        Gson gson = new Gson();
        return gson.toJson(mLoan.getDemoArray());
    }

    /**
     * 创建门店
     */
    private void showShopDialog() {
        if (mShopEditDialog == null)
            mShopEditDialog = new ShopEditDialog(mContext, mHandler);
        mShopEditDialog.show();
    }

    /**
     * 是否有有效点菜
     */
    private boolean hasEffectFood() {
        // Returns true at the first item whose quantity string is non-empty and not exactly "0",
        // so "2" counts while "" and "0" do not.
        for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
            for (Loan.DemoArrayBean.DetailBean detailBean : category.getDetail()) {
                String num = detailBean.getFood_value();
                if (num.length() > 0 && !num.equals("0")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission request result only re-checks audio permission, whatever the result code.
        if (requestCode == Constants.REQUEST_PERMISSION) {
            checkPermissions();
            return;
        }
        if (resultCode != RESULT_OK)
            return;
        // The picked contact becomes the supplier of mCategory; the supplier panel is refreshed
        // only while it is shown, the grid always.
        if (requestCode == Constants.REQUEST_CONTACT) {
            Contact value = (Contact) data.getSerializableExtra("bundle_value");
            mCategory.setSupplier(value);
            if (layoutSupplier.getVisibility() == View.VISIBLE)
                mSupplierAdapter.notifyDataSetChanged();
            mSectionAdapter.notifyDataSetChanged();
        } else if (requestCode == Constants.REQUEST_EDIT) { // 进货编辑界面
            // The edit screen's changes come back through the cache, and initLoan rebuilds tabs
            // and grid from them.
            mLoan = (Loan) mACache.getAsObject("cache_loan");
            initLoan();
            mSectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back unwinds one layer at a time: empty new purchase finishes, then the speech panel,
        // calculator and supplier panel close in that order, a refill order finishes, and
        // otherwise edits trigger the draft prompt.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mEmptyFlag) {
                finish();
            } else if (speechview.getVisibility() == View.VISIBLE) {
                speechview.setVisibility(View.GONE);
                mVEmpty.setVisibility(View.GONE);
                llBottom.setVisibility(View.VISIBLE);
            } else if (calculator.getVisibility() == View.VISIBLE) {
                calculator.setVisibility(View.GONE);
            } else if (layoutSupplier.getVisibility() == View.VISIBLE) {
                layoutSupplier.setVisibility(View.GONE);
            } else if (mOrder != null && mOrder.status == 1) {
                finish();
            } else {
                if (mHasEditFlag) {
                    showDraftConfirmDialog();
                } else {
                    finish();
                }
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 点击返回按钮事件处理
     */
    private void doBack() {
        // Same unwinding as the back key, except that the speech panel and calculator are not
        // closed first.
        if (mEmptyFlag) {
            finish();
        } else if (layoutSupplier.getVisibility() == View.VISIBLE) {
            layoutSupplier.setVisibility(View.GONE);
        } else if (mOrder != null && mOrder.status == 1) {
            finish();
        } else {
            if (mHasEditFlag) {
                showDraftConfirmDialog();
            } else {
                finish();
            }
        }
    }

    /**
     * 存为草稿
     */
    private void showDraftConfirmDialog() {
        // Confirm saves the loan JSON as a new order in the local database, or updates the
        // existing one, then opens HomeActivity with bundle_value 1; cancel discards changes and
        // finishes.
        mDialog = new DoubleDialog(mContext, R.string.empty, R.string.ts_back_info);
        mDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                String shopName;
                String strLoan = getLoanDetail();
                if (mOrder == null) {
                    shopName = mUser.getShop_name() + mUser.getDepart_name();
                    mOrder = new Order(shopName, mUser.id, strLoan, mLoan.getDemo_name(), mUser);
                    mDatabase.insertOrder(mOrder);
                } else {
                    mOrder.setProducts(strLoan);
                    mDatabase.updateOrder(mOrder);
                }
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("bundle_value", 1);
                startActivity(intent);
                finish();
            }
        });

        mDialog.setCancelClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                finish();
            }
        });
        // A failure to show the dialog is swallowed, leaving the activity open.
        try {
            mDialog.show();
        } catch (Exception e) {

        }
    }

    private SupplierAdapter mSupplierAdapter;

    /**
     * 供应商必填
     */
    private boolean emptySupplier(boolean addFlag) {
        // With addFlag false, lists the categories lacking a supplier mobile that have at least
        // one nonzero quantity and records their indices in mEffectPosition; with addFlag true,
        // lists every category. For A (no supplier, "2"), B (no supplier, "0") and C (with
        // supplier), the list is [A] and mEffectPosition is [0]. It returns whether the list is
        // non-empty.
        final ArrayList<Loan.DemoArrayBean> categoryList = new ArrayList<>();
        mEffectPosition.clear();
        // 筛选没有供应商的品类
        if (!addFlag) {
            for (Loan.DemoArrayBean category : mLoan.getDemoArray()) {
                if (CommonUtil.isEmpty(category.getSupplier_mobile())) {
                    for (Loan.DemoArrayBean.DetailBean detailBean : category.getDetail()) {
                        String num = detailBean.getFood_value();
                        if (num.length() > 0 && !num.equals("0")) {
                            categoryList.add(category);
                            mEffectPosition.add(mLoan.getDemoArray().indexOf(category));
                            break;
                        }
                    }
                }
            }
        } else {
            categoryList.addAll(mLoan.getDemoArray());
        }
        // 有则显示必填提示界面
        if (categoryList.size() > 0) {
            rvSupplier.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            mSupplierAdapter = new SupplierAdapter(categoryList);
            rvSupplier.setAdapter(mSupplierAdapter);
            mSupplierAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(mContext, ContactActivity.class);
                    intent.putExtra("intent_get", true);
                    // Tapping a row picks a contact for that row's category.
                    mCategory = categoryList.get(position);
                    startActivityForResult(intent, Constants.REQUEST_CONTACT);
                }
            });
            return true;
        } else {
            return false;
        }

    }

    /**
     * 添加自定义单位的对话框
     */
    private void showAddUnitDialog() {
        // The unit dialog is created once and reused; its entered name comes back to mHandler as
        // EDIT_UNIT.
        if (mAddUnitDialog == null)
            mAddUnitDialog = new EditDialog(mContext, mHandler, EditDialog.EDIT_UNIT);
        mAddUnitDialog.show();
    }

    // 让RecyclerView滚动到指定位置
    private void smoothMoveToPosition(int position) {
        // At or above the first visible row, smooth scrolling brings the target to the top; if it
        // is visible, scrolling by its child's top aligns it, e.g. first 4, target 8 uses child 4.
        // Below the screen the smooth scroll only brings it to the bottom, so move asks
        // RecyclerViewListener to align it when the target appears.
        mIndex = position;
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            rvContent.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int top = rvContent.getChildAt(position - firstItem).getTop();
            rvContent.smoothScrollBy(0, top);
        } else {
            rvContent.smoothScrollToPosition(position);
            move = true;
        }
    }

    // 让RecyclerView滚动到指定位置
    private void foodMoveToPosition(int position) {
        // Brings a food item into view without aligning it to the top; move is cleared so
        // RecyclerViewListener does not realign afterwards.
        mIndex = position;
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            rvContent.smoothScrollToPosition(position);
            mNeedScroll = true;
        } else if (position <= lastItem) {
            rvContent.smoothScrollToPosition(position);
        } else {
            rvContent.smoothScrollToPosition(position);
            move = false;
        }
    }

    // 让RecyclerView滚动到指定位置
    private void moveToPosition(int position) {
        // Instant version of smoothMoveToPosition; stopScroll first so an ongoing fling does not
        // shift the child offsets read below.
        mIndex = position;
        rvContent.stopScroll();
        int firstItem = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItem = mGridLayoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            rvContent.scrollToPosition(position);
        } else if (position <= lastItem) {
            int top = rvContent.getChildAt(position - firstItem).getTop();
            rvContent.scrollBy(0, top);
        } else {
            rvContent.scrollToPosition(position);
            move = true;
        }
    }

    /**
     * Reads TabLayout.Tab's private "mView" field by reflection so the tab view itself gets a
     * click listener tagged with the header's grid position; a tap then scrolls the list to that
     * category.
     */
    public void setTabClick(TabLayout.Tab tab, int pos) {

        Field viewField = null;
        try {
            viewField = TabLayout.Tab.class.getDeclaredField("mView");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        viewField.setAccessible(true);
        View tabView = null;
        try {
            tabView = (View) viewField.get(tab);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        tabView.setTag(pos);
        tabView.setOnClickListener(mOnClickListener);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mTabClick stops ScrollListener from reselecting tabs while the list scrolls in
            // response to this tap.
            mTabClick = true;
            smoothMoveToPosition((int) v.getTag());
        }
    };

    private boolean mTabClick = false;

    /**
     * The first onScrolled after idle only arms mScrollFlag; later calls select the tab of the
     * category at the first visible row, skipped during tab-driven scrolls. Going idle resets the
     * flags unless an alignment is still pending.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (!move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                mScrollFlag = false;
                mNeedScroll = true;
                mTabClick = false;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mScrollFlag) {
                int position = mGridLayoutManager.findFirstVisibleItemPosition();
                MySection section = mDetails.get(position);
                TabLayout.Tab tab = tlCategory.getTabAt(section.mPosition);
                if (!mTabClick && !tab.isSelected()) {
                    tab.select();
                    mScrollFlag = false;
                }
            } else
                mScrollFlag = true;

        }
    }

    /**
     * Completes the second step of a scroll to mIndex: n is the target's child index, e.g. mIndex
     * 20 with first visible 14 gives child 6, and scrolling by its top aligns it; while the target
     * is not yet laid out, move stays true.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {
                int n = mIndex - mGridLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < rvContent.getChildCount()) {
                    int top = rvContent.getChildAt(n).getTop();
                    rvContent.smoothScrollBy(0, top);
                    mScrollFlag = false;
                    mNeedScroll = true;
                    move = false;
                } else
                    move = true;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                mScrollFlag = false;
                mNeedScroll = true;
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (move) {
                int n = mIndex - mGridLayoutManager.findFirstVisibleItemPosition();
                if (n >= 0 && n < rvContent.getChildCount()) {
                    rvContent.stopScroll();
                    int top = rvContent.getChildAt(n).getTop();
                    rvContent.scrollBy(0, top);
                    move = false;
                } else
                    move = true;
            }
        }
    }

    /**
     * Both success and failure insert the unit before the last entry (on failure a local Unit
     * built from the name), refresh the calculator and re-cache the list.
     */
    private void addUnit(final String unitName) {
        showProgressDialog();
        LibraryLoader libraryLoader = new LibraryLoader();
        libraryLoader.addOneUnit(unitName).subscribe(new Action1<Unit>() {
            @Override
            public void call(Unit unit) {
                dismissProgressDialog();
                mUnits.add(mUnits.size() - 1, unit);
                calculator.refreshUnit();
                mACache.put("cache_unit_list", mUnits);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                mUnits.add(mUnits.size() - 1, new Unit(unitName));
                calculator.refreshUnit();
                mACache.put("cache_unit_list", mUnits);
            }
        });
    }

    /**
     * On success the user becomes owner of the new shop with power "1,0,1", which the start-up
     * check reads as manager; the user is saved, the title updated and a refresh event posted. The
     * new store_id in mShop is what createLoan then sends.
     */
    private void addShop(final String shopName) {
        showProgressDialog();
        mShopLoader.shopCreate(shopName, mUser.getId(), 0).subscribe(new Action1<Shop>() {
            @Override
            public void call(Shop shop) {
                mShop = shop;
                mUser.shop_id = mShop.store_id;
                mUser.shop_name = shop.store_name;
                mUser.power = "1,0,1";
                mDatabase.updateUser(mUser);
                tvTitle.setText(shopName + "/" + getString(R.string.shop_name, mPurchaseCount + 1));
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

    /**
     * Sends the loan JSON with user id, store id and loan id; on success a status 0 draft is
     * deleted and, when the loan id is positive, the JSON is cached under "userId_loanId" for
     * initHistory before HomeActivity opens.
     */
    private void createLoan(final String result) {
        showProgressDialog();
        mLoanLoader.createLoan(mUser.getId(), result, mShop.store_id, mLoan.getId()).subscribe(new
                                                                                                      Action1<String>() {
                                                                                                          @Override
                                                                                                          public void call(String msg) {
                                                                                                              dismissProgressDialog();
                                                                                                              if (mOrder != null && mOrder.status == 0)
                                                                                                                  mDatabase.delOrder(mOrder.tableId);
                                                                                                              if (mLoan.getId() > 0) // 根据采购项目ID存储
                                                                                                                  mACache.put(mUser.getId() + "_" + mLoan.getId(), result);
                                                                                                              ToastUtil.shortShow(msg);
                                                                                                              Intent intent = new Intent(mContext, HomeActivity.class);
                                                                                                              intent.putExtra("bundle_value", 1);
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

    private void reLoan(final String result) {
        showProgressDialog();
        // Refill mode resubmits the loan JSON against the order's pact_number.
        mLoanLoader.reLoan(result, mOrder.pact_number).subscribe(new Action1<String>() {
            @Override
            public void call(String msg) {
                dismissProgressDialog();
                if (mOrder != null && mOrder.status == 0)
                    mDatabase.delOrder(mOrder.tableId);
                ToastUtil.shortShow(msg);
                Intent intent = new Intent(mContext, HomeActivity.class);
                intent.putExtra("bundle_value", 1);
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
     * Receives CalculatorView messages with a Bundle in msg.obj whose positions index mDetails.
     * COUNT writes the quantity, UNIT writes unit name and id (id defaults to 0), NEXT moves the
     * highlight to the next cell.
     */
    Handler mCalculatorHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            Bundle data = (Bundle) msg.obj;
            switch (msg.what) {
                case CalculatorView.CALCULATOR_COUNT: // 更改数量
                    int position = data.getInt("bundle_position");
                    String value = data.getString("bundle_value");
                    MySection section = mDetails.get(position);
                    section.t.setFood_value(value);
                    mSectionAdapter.notifyItemChanged(position);
                    break;
                case CalculatorView.CALCULATOR_UNIT: // 更改单位
                    position = data.getInt("bundle_position");
                    value = data.getString("bundle_value");
                    int id = data.getInt("bundle_id", 0);
                    section = mDetails.get(position);
                    section.t.setUnit_name(value);
                    section.t.setUnit_id(id);
                    mSectionAdapter.notifyItemChanged(position);
                    break;
                case CalculatorView.CALCULATOR_ADD_UNIT: // 添加自定义单位
                    showAddUnitDialog();
                    break;
                case CalculatorView.CALCULATOR_NEXT:
                    position = data.getInt("bundle_position");
                    int lastPosition = data.getInt("bundle_last_position", 0);
                    // When the next position is the last cell of mDetails, the calculator closes
                    // and the highlight is cleared; otherwise the new cell is highlighted and
                    // scrolled into view.
                    if (position == mDetails.size() - 1) {
                        setCalculatorVisibile(false);
                        mSectionAdapter.setPostion(-1);
                        mSectionAdapter.notifyItemChanged(lastPosition);
                    } else {
                        mSectionAdapter.setPostion(position);
                        mSectionAdapter.notifyItemRangeChanged(lastPosition, position);
                        setSelection(position);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Anchors the list above the calculator or above the bottom bar through a RelativeLayout rule;
     * the bottom bar is hidden while the calculator shows and comes back on hide only if the
     * speech panel is gone.
     */
    private void setCalculatorVisibile(boolean visibile) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvContent.getLayoutParams();
        if (visibile) {
            lp.addRule(RelativeLayout.ABOVE, R.id.calculator);
            calculator.setVisibility(View.VISIBLE);
            mScrollFlag = false;
            mNeedScroll = true;
            llBottom.setVisibility(View.GONE);
        } else {
            lp.addRule(RelativeLayout.ABOVE, R.id.ll_bottom);
            if (speechview.getVisibility() == View.GONE)
                llBottom.setVisibility(View.VISIBLE);
        }
        rvContent.setLayoutParams(lp);
    }

    /**
     * Scrolls only when the position is not completely visible on either side.
     */
    private void setSelection(int position) {
        if (mGridLayoutManager.findLastCompletelyVisibleItemPosition() < position
                || position < mGridLayoutManager.findFirstCompletelyVisibleItemPosition()) {
            foodMoveToPosition(position);
        }
    }

    /**
     * Receives SpeechView results plus the unit and shop names entered in the two dialogs.
     */
    Handler mHandler = new Handler() {

        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case SpeechView.SPEECH_CONTENT:
                    mVEmpty.setVisibility(View.GONE);
                    llBottom.setVisibility(View.VISIBLE);
                    // 解析string
                    String string = msg.getData().getString("bundle_value");
                    // Full-width and ASCII commas become spaces before splitting, so
                    // "tomato3kg，egg" yields "tomato3kg" and "egg"; empty tokens from repeated
                    // separators are skipped in parseFoodString.
                    string = string.replace("，", " ").replace(",", " ");
                    String[] list = string.split(" ");
                    parseFoodString(list);
                    // Tabs are not rebuilt because the categories are unchanged. Only the item
                    // cells change, and the tabs' tags follow the headers.
                    initDetail(false);
                    // Scrolls back to the grid position recorded when the add cell was tapped.
                    mSectionAdapter.notifyDataSetChanged();
                    smoothMoveToPosition(mAddPosition);
                    // The first result ends the empty state: the edit button follows mEditFlag and
                    // the placeholder grid is hidden.
                    if (mEmptyFlag) {
                        mEmptyFlag = false;
                        tvEdit.setVisibility(View.GONE);
                        speechview.setEmptyFlag(mEmptyFlag);
                        tvEdit.setVisibility(mEditFlag ? View.VISIBLE : View.GONE);
                        mRvEmpty.setVisibility(View.GONE);
                    }
                    break;
                case SpeechView.SPEECH_GONE:
                    mVEmpty.setVisibility(View.GONE);
                    llBottom.setVisibility(View.VISIBLE);
                    break;
                case EditDialog.EDIT_UNIT:
                    addUnit(msg.obj.toString());
                    break;
                case ShopEditDialog.MSG_SHOP_EDIT:
                    addShop(msg.obj.toString());
                default:
                    break;
            }
        }
    };

    /**
     * 解析语音识别出的品名
     *
     * @param nameList
     * @return
     */
    private boolean parseFoodString(String[] nameList) {
        // With mUnits holding "kg", "tomato3kg" gives quantity "3", name "tomatokg" after digits
        // are stripped, then unit "kg" and name "tomato". A token without digits gets quantity "0"
        // and the default unit. Quantities keep at most four characters, so "12345" becomes
        // "1234". A name already in the category takes a nonzero quantity, while a zero one
        // triggers the same_info toast; new names are appended once. Returns whether anything was
        // added.
        Loan.DemoArrayBean category = mLoan.getDemoArray().get(mCategoryPosition);
        HashMap<String, Loan.DemoArrayBean.DetailBean> nameMap = new HashMap<>();
        for (Loan.DemoArrayBean.DetailBean detailBean : category.getDetail())
            nameMap.put(detailBean.getFood_name(), detailBean);

        boolean errorFlag = false;
        ArrayList<Loan.DemoArrayBean.DetailBean> addDetails = new ArrayList<>();
        Loan.DemoArrayBean.DetailBean newDetail = null;
        for (String name : nameList) {
            if (!CommonUtil.isEmpty(name)) {
                String num = getNum(name);
                if (num.length() > 0) { // 是否包含数字
                    newDetail = new Loan.DemoArrayBean.DetailBean();
                    if (num.length() > 4)
                        num = num.substring(0, 4);
                    newDetail.setFood_value(num);
                    name = name.replaceAll("[0-9.]", "");
                    String unit = getUnit(name);
                    if (CommonUtil.isEmpty(unit)) {
                        newDetail.setFood_name(name);
                        newDetail.setUnit_name(getString(R.string.unit_default));
                    } else {
                        newDetail.setFood_name(name.replace(unit, ""));
                        newDetail.setUnit_name(unit);
                    }
                } else {
                    newDetail = new Loan.DemoArrayBean.DetailBean();
                    newDetail.setFood_name(name);
                    newDetail.setUnit_name(getString(R.string.unit_default));
                    newDetail.setFood_value("0");
                }
                if (nameMap.containsKey(newDetail.getFood_name())) {
                    Loan.DemoArrayBean.DetailBean detailBean = nameMap.get(newDetail.getFood_name());
                    if (newDetail.getFood_value().length() > 0 && !newDetail.getFood_value().equals("0")) {
                        detailBean.setFood_value(newDetail.getFood_value());
                    } else {
                        errorFlag = true;
                    }
                } else {
                    nameMap.put(newDetail.getFood_name(), newDetail);
                    addDetails.add(newDetail);
                }
            }
        }
        category.getDetail().addAll(addDetails);
        if (errorFlag)
            ToastUtil.shortShow(R.string.same_info);

        return addDetails.size() > 0 ? true : false;
    }

    /**
     * Builds a character class from the keys of ChineseNumbers.chineseNumbers and strips every
     * matching character, then trims.
     */
    private String replacChinese(String name) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("[");
        for (String key : ChineseNumbers.chineseNumbers.keySet())
            stringBuffer.append(key);
        stringBuffer.append("]");
        String regEx = stringBuffer.toString();
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    /**
     * Removes every character except digits and dots, so "a1b2" gives "12".
     */
    private String getNum(String name) {
        String regEx = "[^0-9.]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    /**
     * Returns the first unit, in list order, whose name occurs in the text, so with units "g" then
     * "kg" the text "tomatokg" yields "g"; an empty string means no unit matched.
     */
    private String getUnit(String name) {
        for (Unit unit : mUnits) {
            if(name.contains(unit.getItem_name()))
                return unit.getItem_name() ;
        }
        return "";
    }

    class PopAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public PopAdapter(ArrayList<String> list) {
            super(R.layout.adapter_text, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String name) {
            // The row whose index equals mIndexLoan is blue; indexOf returns the first equal
            // string, so repeated names all compare against the first one's index.
            helper.setText(R.id.tv_name, name).setTextColor(R.id.tv_name,
                    mData.indexOf(name) == mIndexLoan ? mBlueColor : mBlackColor);
        }
    }

    class SupplierAdapter extends BaseQuickAdapter<Loan.DemoArrayBean, BaseViewHolder> {

        public SupplierAdapter(ArrayList<Loan.DemoArrayBean> list) {
            super(R.layout.adapter_supplier, list);
        }

        /**
         * Scales each row view for the auto layout library before the holder is built.
         */
        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Loan.DemoArrayBean data) {
            helper.setText(R.id.tv_name, data.getType_name());
            // A category with no supplier name shows the hint view and an empty supplier text.
            if (CommonUtil.isEmpty(data.getSupplier_name())) {
                helper.setVisible(R.id.tv_info, true).setText(R.id.tv_supplier,
                        "");
            } else {
                helper.setVisible(R.id.tv_info, false).setText(R.id.tv_supplier,
                        data.getSupplier_name());
            }
        }
    }

    /**
     * Only inflates blank placeholder cells; there is no data to bind.
     */
    class EmptyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public EmptyAdapter(ArrayList<String> list) {
            super(R.layout.adapter_empty, list);
        }

        @Override
        protected void convert(BaseViewHolder helper, String name) {

        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * Requests RECORD_AUDIO with request code 1 only when it is not yet granted; grant callbacks
     * do nothing further.
     */
    public void checkPermissions() {
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(mContext, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.open_read_audio), 1, perms);
        }
    }
}
