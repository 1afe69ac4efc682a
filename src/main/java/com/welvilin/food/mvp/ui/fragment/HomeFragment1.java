/*
 * Home screen: a vertical list of adverts whose header holds a banner gallery, a four-column menu
 * grid and a strip of advert-type tabs. Location runs first: checkPermissions starts a one-shot
 * AMap fix, getCoder turns the city and coordinates into a city code kept in mCode, and getAdv
 * loads the adverts for that code and a type id into mAdvs, which AdvAdapter shows. Two tab strips
 * carry the same types, tlTop inside the header and tlContent pinned under the title. Selection
 * listeners and scroll listeners keep the two strips in step, and the list's scroll listener
 * decides which strip is visible and how opaque the title bar is. initEventAndData must run
 * initGridView before addHead, and read the status bar height before addHead, because addHead
 * builds the grid from mMenus and sizes vBar from that height.
 */
package com.welvilin.food.mvp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welvilin.food.R;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.business.base.AdvType;
import com.welvilin.food.app.http.business.base.Banner;
import com.welvilin.food.app.http.business.base.BaseLoader;
import com.welvilin.food.app.http.business.base.CityCode;
import com.welvilin.food.app.http.business.message.AdvInfo;
import com.welvilin.food.mvp.ui.activity.MessageActivity;
import com.welvilin.food.mvp.ui.activity.PurchaseActivity;
import com.welvilin.food.mvp.ui.activity.ShopActivity;
import com.welvilin.food.mvp.ui.activity.WebActivity;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.LocationDialog;
import com.welvilin.food.mvp.ui.widget.MyPagerGalleryView;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

public class HomeFragment1 extends SimpleFragment {
    @BindView(R.id.ll_title)
    AutoRelativeLayout llTitle;

    @BindView(R.id.iv_right)
    ImageView mIvRight;

    @BindView(R.id.v_circle)
    View vCircle;

    @BindView(R.id.rv_container)
    RecyclerView rvContainer;

    @BindView(R.id.tl_content)
    TabLayout tlContent;

    @BindView(R.id.v_bar)
    View vBar;


    @BindView(R.id.ll_top)
    AutoLinearLayout llTop;

    @BindView(R.id.v_location)
    View vLocation;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.ll_location)
    AutoLinearLayout llLocation;
    @BindView(R.id.tv_city)
    TextView mTvCity;
    @BindView(R.id.tv_title)
    TextView mTvTitle;


    /**
     * Backing list of GridAdapter; the adapter is built on this same list, so initGridView fills
     * it before addHead creates the adapter.
     */
    private ArrayList<Menu> mMenus = new ArrayList<>();
    /**
     * Parallel to grid_text by index; initGridView's supplier filter refers to entries by these
     * indices 0 to 5.
     */
    private int[] grid_icon = {R.drawable.menu_place, R.drawable.menu_report, R.drawable.menu_cashier,
            R.drawable.menu_shop, R.drawable.menu_loan, R.drawable.menu_help};

    private int[] grid_text = {R.string.menu_place, R.string.menu_report, R.string.menu_cashier,
            R.string.menu_shop, R.string.menu_loan, R.string.menu_help};

    /**
     * Local drawables handed to the gallery alongside the remote URLs; set in initGridView.
     */
    private int[] mBannerArray;
    /**
     * Null until initPager runs, so addHead starts the gallery with whatever this holds at that
     * moment.
     */
    private String[] urlImageList;
    private LinearLayout llIndication;
    private TabLayout tlTop;
    private MyPagerGalleryView autoViewpager;
    private AdvAdapter mAdvAdapter;
    private ArrayList<AdvInfo> mAdvs = new ArrayList<>();
    private BaseLoader mBaseLoader;
    /**
     * Null until getAllTypes succeeds; getAdv(code) then takes the first type's id, otherwise "1".
     */
    private ArrayList<AdvType> mTypes;
    /**
     * Pixel heights read once in initEventAndData; they set the point where the pinned tab strip
     * appears and the dialog offset.
     */
    private int mStatusHeight;
    private int mTitleHeight;
    private int mSpaceHeight;
    private LinearLayoutManager mLayoutManager;
    private LocationDialog mLocationDialog;
    private ArrayList<Banner> mBanners;
    /**
     * Created lazily by initLocation, restarted by checkPermissions on later requests, and
     * released in onDestroy.
     */
    public AMapLocationClient mLocationClient;

    /**
     * City code used whenever a tab is selected; stays "0" until getCoder succeeds.
     */
    private String mCode = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_1;
    }

    /**
     * Makes the title bar fully opaque; the null check skips the call when the views are not bound
     * yet.
     */
    public void setTitleAlpha() {
        if (llTop != null) {
            setTitleAlpha(255);
        }
    }

    @Override
    protected void initEventAndData() {
        mBaseLoader = new BaseLoader();
        initGridView();

        mStatusHeight = CommonUtil.getStatusBarHeight(getActivity());
        mTitleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
        mSpaceHeight = getResources().getDimensionPixelOffset(R.dimen.space_height);

        mTvTitle.setText(R.string.app_name);

        mLayoutManager = new LinearLayoutManager(mContext);
        rvContainer.setLayoutManager(mLayoutManager);
        mAdvAdapter = new AdvAdapter();
        mAdvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AdvInfo adv = mAdvs.get(position);
                // ACTION_DIAL only opens the dialer with the advert's company number filled in;
                // the call itself is left to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + adv.company_mobile);
                intent.setData(data);
                startActivity(intent);

            }
        });
        // The header must exist before the adapter is attached and before the tab listeners below
        // touch tlTop.
        addHead();
        // Types are requested only once; a later pass with mTypes already set keeps the existing
        // tabs.
        if (mTypes == null) {
            getAllTypes();
        }
        rvContainer.setAdapter(mAdvAdapter);

        tlContent.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlContent.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Mirrors the choice into the header strip; both strips get their tabs in the same
                // order, so positions match.
                if (tlTop.getTabAt(tab.getPosition()) != null) {
                    tlTop.getTabAt(tab.getPosition()).select();
                }
                // The tab's tag is the type id set in getAllTypes; adverts reload for the current
                // city code.
                getAdv(mCode, tab.getTag().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With more than five adverts the pinned strip shows once the header is gone or the first
        // advert row rises above the threshold; e.g. status 60, title 120 and space 20 give 60 +
        // 240 + 20 = 320 px. With five or fewer, only the title alpha follows the gallery.
        rvContainer.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdvs.size() > 5) {
                    if (mLayoutManager.findFirstVisibleItemPosition() >= 1) {
                        setTabStatus(true);
                        setTitleAlpha(255);
                    } else {
                        if (rvContainer.getChildAt(1).getTop() < mStatusHeight + mTitleHeight * 2 + mSpaceHeight) {
                            setTabStatus(true);
                            setTitleAlpha(255);
                        } else {
                            setTabStatus(false);
                            setTopAlpha();
                        }
                    }
                } else {
                    setTopAlpha();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (mAdvs.size() > 5) {
                    if (mLayoutManager.findFirstVisibleItemPosition() >= 1) {
                        setTabStatus(true);
                        setTitleAlpha(255);
                    } else {
                        if (rvContainer.getChildAt(1).getTop() < mStatusHeight + mTitleHeight * 2 + mSpaceHeight) {
                            setTabStatus(true);
                            setTitleAlpha(255);
                        } else {
                            setTabStatus(false);
                            setTopAlpha();
                        }
                    }
                } else {
                    setTopAlpha();
                }
            }
        });

        // The title bar starts transparent over the gallery.
        setTitleAlpha(0);
    }

    /**
     * Acts only when the visibility actually changes, then swaps which strip's scroll drives the
     * other: the shown pinned strip drives the header strip, otherwise the header strip drives the
     * pinned one.
     */
    private void setTabStatus(boolean flag) {
        int visible = flag ? View.VISIBLE : View.GONE;
        if (tlContent.getVisibility() != visible) {
            tlContent.setVisibility(visible);
            if (flag) {
                tlTop.getViewTreeObserver().removeOnScrollChangedListener(topListener);
                tlContent.getViewTreeObserver().addOnScrollChangedListener(tabListener);
            } else {
                tlContent.getViewTreeObserver().removeOnScrollChangedListener(tabListener);
                tlTop.getViewTreeObserver().addOnScrollChangedListener(topListener);
            }
        }
    }

    @OnClick({R.id.tv_location, R.id.ll_top, R.id.v_location, R.id.tv_city, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Hides the location prompt and asks for coarse location with request code 1.
            case R.id.tv_location:
                llLocation.setVisibility(View.GONE);
                vLocation.setVisibility(View.GONE);
                EasyPermissions.requestPermissions((Activity) mContext,
                        mContext.getString(R.string.permission_location), 1,
                        "android.permission.ACCESS_COARSE_LOCATION");
                break;
            // Dismisses the prompt and loads adverts with code "0" and the default type.
            case R.id.v_location:
                getAdv("0");
                llLocation.setVisibility(View.GONE);
                vLocation.setVisibility(View.GONE);
                break;
            case R.id.tv_city:
                // Tapping the city name runs the location flow again.
                checkPermissions();
                break;
            case R.id.iv_right:
                // Clears the unread dot before opening the messages screen.
                vCircle.setVisibility(View.GONE);
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
        }
    }

    /**
     * Only the alpha varies, from 0 to 255; the colour itself is fixed.
     */
    private void setTitleAlpha(int alpha) {
        llTop.setBackgroundColor(Color.argb(alpha, 41, 102, 226));
    }

    /**
     * Fades the title in while the gallery scrolls under it.
     */
    private void setTopAlpha() {
        int[] location = new int[2];
        autoViewpager.getLocationOnScreen(location);

        // Distance the gallery has moved above the status bar; e.g. status 60 and gallery top at
        // screen y -200 give 260.
        int scrollY = -location[1] + mStatusHeight;
        int imageHeight = autoViewpager.getHeight();
        // A height of 0 means the gallery is not laid out yet, so the alpha is left unchanged.
        if (autoViewpager != null && imageHeight > 0) {
            if (scrollY < 0) {
                setTitleAlpha(0);
            } else if (scrollY < imageHeight) {
                // Proportional fade: scrollY 260 over height 400 gives 260 / 400 * 255 = 165.75,
                // cast to 165.
                int progress = (int) (new Float(scrollY) / new Float(imageHeight) * 255);
                setTitleAlpha(progress);
            } else {
                setTitleAlpha(255);
            }
        }
    }

    private void addHead() {
        // Inflated without a parent; the adapter attaches it as its header at the end of this
        // method.
        View head = LayoutInflater.from(mContext).inflate(R.layout.layout_home_head, null);
        RecyclerView rvMenu = (RecyclerView) head.findViewById(R.id.rv_menu);
        autoViewpager = (MyPagerGalleryView) head.findViewById(R.id.auto_viewpager);
        llIndication = (LinearLayout) head.findViewById(R.id.ll_indication);
        tlTop = (TabLayout) head.findViewById(R.id.tl_top);

        // Four columns: six menu items fill two rows (4 + 2), and a supplier's three fit one row.
        GridLayoutManager mgr = new GridLayoutManager(mContext, 4);
        rvMenu.setLayoutManager(mgr);
        GridAdapter adapter = new GridAdapter();
        rvMenu.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Menu menu = mMenus.get(position);
                Intent intent = new Intent(mContext, WebActivity.class);
                // Chosen by title resource, not position, so the shorter supplier list still maps
                // correctly.
                switch (menu.title) {
                    case R.string.menu_place:
                        startActivity(new Intent(getActivity(), PurchaseActivity.class));
                        break;
                    case R.string.menu_report:
                    case R.string.menu_report_s:
                        // The report page URL is the constant followed by the user's id; cashier
                        // and loan follow the same pattern.
                        intent.putExtra("bundle_value", Constants.URL_REPORT + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_report);
                        startActivity(intent);
                        break;
                    case R.string.menu_cashier:
                        intent.putExtra("bundle_value", Constants.URL_CASHIER + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_cashier);
                        startActivity(intent);
                        break;
                    case R.string.menu_shop:
                        startActivity(new Intent(mContext, ShopActivity.class));
                        break;
                    case R.string.menu_loan:
                        intent.putExtra("bundle_value", Constants.URL_LOAN + mUser.id);
                        intent.putExtra("bundle_title", R.string.menu_loan);
                        startActivity(intent);
                        break;
                    case R.string.menu_help:
                        intent.putExtra("bundle_value", Constants.URL_HELP);
                        intent.putExtra("bundle_title", R.string.help_center);
                        startActivity(intent);
                        break;
                }

            }
        });


        tlTop.setTabMode(TabLayout.MODE_SCROLLABLE);
        tlTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting in the header strip selects the same position in the pinned strip,
                // whose listener loads the adverts.
                tlContent.getTabAt(tab.getPosition()).select();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Makes the spacer exactly the status bar height; the cast requires vBar to sit in a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vBar.getLayoutParams();
        lp.height = mStatusHeight;
        vBar.setLayoutParams(lp);

        // Starts the gallery with the local banner drawables and whatever URLs and banners are
        // already held.
        autoViewpager.start(getActivity(), urlImageList, mBannerArray, 3000, llIndication,
                R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, mBanners);


        // Location, and with it the first advert load, starts as soon as the header is built.
        checkPermissions();
        mAdvAdapter.addHeaderView(head);
    }

    class GridAdapter extends BaseQuickAdapter<Menu, BaseViewHolder> {

        public GridAdapter() {
            super(R.layout.grid_cell_home, mMenus);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            // Scales each cell to the screen before the holder is created.
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder helper, Menu menu) {
            // Both values are resource ids, so the text is a string resource and the image a
            // drawable.
            helper.setText(R.id.tv_title, menu.title)
                    .setImageResource(R.id.iv_icon, menu.icon);
        }
    }

    private void initGridView() {
        // Cleared first so a second call does not duplicate items.
        mMenus.clear();
        for (int i = 0; i < grid_icon.length; i++) {
            Menu menu = new Menu();
            menu.icon = grid_icon[i];
            menu.title = grid_text[i];
            if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
                // Suppliers keep only indices 1, 4 and 5: the report item, relabelled
                // menu_report_s, plus loan and help.
                if (i != 0 && i != 2 && i != 3) {
                    if (i == 1) {
                        menu.title = R.string.menu_report_s;
                    }
                    mMenus.add(menu);
                }
            } else {
                mMenus.add(menu);
            }
        }

        if (mUser.getRole() == Constants.TYPE_SUPPLIER) {
            // A single local banner is used for every role.
            mBannerArray = new int[]{R.drawable.bg_banner};
        } else {
            mBannerArray = new int[]{R.drawable.bg_banner};
        }
    }

    /**
     * The gallery and its click handler are replaced only when the list has images, so an empty
     * list leaves the previous banners in place, still tappable. The click index is looked up in
     * the list the gallery shows.
     */
    public void initPager(final ArrayList<Banner> list) {
        mBanners = list;
        // URLs keep the list's order, so gallery index i matches list.get(i).
        urlImageList = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            urlImageList[i] = list.get(i).getBanner_pic();
        }
        if (urlImageList.length > 0) {
            autoViewpager.start(getActivity(), urlImageList, mBannerArray, 3000, llIndication,
                    R.drawable.icon_indicator_s, R.drawable.icon_indicator_u, list);
            autoViewpager.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
                @Override
                public void onItemClick(int curIndex) {
                    Banner banner = list.get(curIndex);
                    // A banner with an empty URL opens nothing when tapped.
                    if (!CommonUtil.isEmpty(banner.getBanner_url())) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        intent.putExtra("bundle_value", banner.getBanner_url());
                        intent.putExtra("bundle_title", banner.getBanner_desc());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    class AdvAdapter extends BaseQuickAdapter<AdvInfo, BaseViewHolder> {

        public AdvAdapter() {
            super(R.layout.adapter_adv, mAdvs);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(View view) {
            AutoUtils.autoSize(view);
            return super.createBaseViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return super.getItemCount();
        }

        @Override
        protected void convert(BaseViewHolder helper, AdvInfo item) {
            // The advert badge shows only when is_barod_cast equals 1.
            helper.setText(R.id.tv_title, item.company_name)
                    .setText(R.id.tv_area, item.company_area)
                    .setText(R.id.tv_desc, item.main_business)
                    .setVisible(R.id.tv_adv, item.is_barod_cast == 1);
            // A transparent placeholder shows until the company picture loads.
            CommonUtil.loadImage(mContext, item.company_pic, (ImageView) helper.getView(R.id.iv_pic), R.color.transparent);
        }
    }


    /***
     * 定位
     */
    private void initLocation() {
        //声明mLocationClient对象

        mLocationClient = new AMapLocationClient(getActivity());
        //初始化定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        locationOption.setOnceLocation(true);
        // With a one-shot fix each startLocation reports once, which is why checkPermissions can
        // simply call startLocation again.
        mLocationClient.setLocationOption(locationOption);
        //设置定位监听
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                // Success resolves the city code; an error shows the prompt and falls back to code
                // "0"; a null result falls back without the prompt.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        //定位信息
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        // Sent to getCoder as "latitude,longitude".
                        String location = aMapLocation.getLatitude() + "," + aMapLocation.getLongitude();


                        // Shows the raw city name until getCoder replaces it with the server's
                        // city_name.
                        mTvCity.setText(city);
                        getCoder(city, location);


                    } else {
                        //定位错误
                        mTvCity.setText(R.string.location_fail);
                        showLocation();
                        getAdv("0");
                    }
                } else {
                    mTvCity.setText(R.string.location_fail);
                    getAdv("0");
                }
            }
        });
        mLocationClient.startLocation();


    }


    @Override
    public void onResume() {
        // No extra work on resume; location reruns only on explicit requests.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the location client only if one was created.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    private void showLocation() {
        // Reveals the location prompt bar together with its overlay view.
        llLocation.setVisibility(View.VISIBLE);
        vLocation.setVisibility(View.VISIBLE);

    }

    private void showLocationDialog() {
        // Created once and reused, placed below the status bar and title.
        if (mLocationDialog == null) {
            mLocationDialog = new LocationDialog(mContext, mStatusHeight + mTitleHeight);
        }
        mLocationDialog.show();
    }

    public void checkPermissions() {
        // Only coarse location is checked; without it the prompt is shown and this path loads no
        // adverts.
        String[] perms = {"android.permission.ACCESS_COARSE_LOCATION"};
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            if (mLocationClient != null) {
                mLocationClient.startLocation();
            } else {
                initLocation();
            }
        } else {
            showLocation();
        }
    }

    /**
     * Holds a drawable id and a string resource id for one grid cell.
     */
    class Menu {
        int icon;
        int title;
    }

    private void getAllTypes() {
        mBaseLoader.getAllTypes()
                .subscribe(new Action1<ArrayList<AdvType>>() {
                    @Override
                    public void call(ArrayList<AdvType> list) {
                        mTypes = list;
                        // Each type adds a tab to both strips in the same order, tagged with its
                        // id, so tab positions correspond across strips.
                        for (AdvType type : list) {
                            tlContent.addTab(tlContent.newTab().setText(type.type_value).setTag(type.id));
                            tlTop.addTab(tlTop.newTab().setText(type.type_value).setTag(type.id));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {

                    }
                });
    }

    private void getAdv(String code) {
        if (mTypes != null) {
            // Uses the first type's id as the default type.
            getAdv(code, mTypes.get(0).id);
        } else {
            getAdv(code, "1");
        }
    }

    private void getAdv(String code, String type) {
        mBaseLoader.getAdvert(code, type)
                .subscribe(new Action1<ArrayList<AdvInfo>>() {
                    @Override
                    public void call(ArrayList<AdvInfo> list) {
                        // Replaces the whole list; after the clear, inserting at 0 is the same as
                        // appending.
                        mAdvs.clear();
                        mAdvs.addAll(0, list);
                        mAdvAdapter.notifyDataSetChanged();

                        // Position 1 is the first advert row after the header, so the list scrolls
                        // to the new results.
                        rvContainer.smoothScrollToPosition(1);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // The shown adverts belong to the previous tab or city.
                        mAdvs.clear();
                        mAdvAdapter.notifyDataSetChanged();
                        CommonUtil.httpError(t);
                    }
                });
    }

    private void getCoder(String city, String location) {
        mBaseLoader.getCoder(city, location)
                .subscribe(new Action1<CityCode>() {
                    @Override
                    public void call(CityCode code) {
                        // Kept so later tab selections reload for this city.
                        mCode = code.city_code;
                        getAdv(code.city_code);
                        mTvCity.setText(code.city_name);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // On failure loads code "0" but leaves mCode unchanged.
                        getAdv("0");
                    }
                });
    }

    /**
     * Copies the header strip's scroll position onto the pinned strip.
     */
    ViewTreeObserver.OnScrollChangedListener topListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            tlContent.scrollTo(tlTop.getScrollX(), tlTop.getScrollY());
        }
    };

    ViewTreeObserver.OnScrollChangedListener tabListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            // Copies back only while the pinned strip is showing.
            if (tlContent.getVisibility() == View.VISIBLE) {
                tlTop.scrollTo(tlContent.getScrollX(), tlContent.getScrollY());
            }
        }
    };
}
