/*
 * Hosts the main screen: a ViewPager holds a home, an orders and a me fragment, and three
 * icon-and-label pairs below it act as tabs whose alpha follows swipes and clicks. On start it
 * wires the pager, opens the page named by the launch intent's "bundle_value" extra, and loads
 * banners, units and the waiting count. Unless "bundle_flag" is set, it also loads the version and
 * the user info. Order events from the EventBus drive loan approval, refusal, confirmation and
 * sharing; a successful loan call posts ACTION_REFRESH, which this same screen receives to
 * re-fetch the waiting count. mGetBannerFlag is shared by start, resume and the home tab, so
 * banners are requested again only after a failed load.
 */
package com.welvilin.food.mvp.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.App;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.base.SimpleFragment;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.base.Banner;
import com.welvilin.food.app.http.business.base.BaseLoader;
import com.welvilin.food.app.http.business.base.Version;
import com.welvilin.food.app.http.business.library.LibraryLoader;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.LoanLoader;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.AlexStatusBarUtils;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.User;
import com.welvilin.food.mvp.model.message.MessageEvent;
import com.welvilin.food.mvp.model.message.OrderEvent;
import com.welvilin.food.mvp.model.message.RefreshEvent;
import com.welvilin.food.mvp.ui.common.CommonUtil;
import com.welvilin.food.mvp.ui.dialog.DoubleDialog;
import com.welvilin.food.mvp.ui.dialog.RefuseDialog;
import com.welvilin.food.mvp.ui.dialog.ShareDialog;
import com.welvilin.food.mvp.ui.fragment.HomeFragment1;
import com.welvilin.food.mvp.ui.fragment.MeFragment;
import com.welvilin.food.mvp.ui.fragment.OrderFragment;
import com.welvilin.food.mvp.ui.widget.GradientIconView;
import com.welvilin.food.mvp.ui.widget.GradientTextView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

import rx.functions.Action1;

/**
 * 主界面
 */

public class HomeActivity extends SimpleActivity implements ViewPager.OnPageChangeListener {
    /**
     * Views bound by ButterKnife; the three icon/label pairs form the tab bar and the ll_* layouts
     * are their larger click targets.
     */
    @BindView(R.id.container)
    ViewPager container;
    @BindView(R.id.id_icon_home)
    GradientIconView idIconHome;
    @BindView(R.id.id_text_home)
    GradientTextView idTextHome;
    @BindView(R.id.ll_home)
    AutoLinearLayout llHome;
    @BindView(R.id.id_icon_dingdan)
    GradientIconView idIconDingdan;
    @BindView(R.id.id_text_dingdan)
    GradientTextView idTextDingdan;
    @BindView(R.id.ll_order)
    AutoLinearLayout llOrder;
    @BindView(R.id.id_icon_me)
    GradientIconView idIconMe;
    @BindView(R.id.id_text_me)
    GradientTextView idTextMe;
    @BindView(R.id.ll_me)
    AutoLinearLayout llMe;
    /**
     * Badge for the count of waiting loans; getWait shows it only when the count is positive.
     */
    @BindView(R.id.tv_wait)
    TextView mTvWait;

    /**
     * Icon and label views indexed by page: 0 home, 1 orders, 2 me, matching mFragments; every
     * index lookup elsewhere assumes this order, which initTabIndicator sets.
     */
    private List<GradientIconView> mTabIconIndicator = new ArrayList<>();
    private List<GradientTextView> mTabTextIndicator = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * fall far outside the 3000 ms window.
     */
    private long mExitTime = 0L;
    private FragmentPagerAdapter mAdapter;
    /**
     * Pages in pager order; the adapter hands out these same instances, so casts such as
     * (OrderFragment) mFragments.get(1) rely on the order set in initEventAndData.
     */
    private ArrayList<SimpleFragment> mFragments = new ArrayList<>();

    private BaseLoader mBaseLoader;
    private LibraryLoader mLibraryLoader;
    private ShareDialog mShareDialog;
    private RefuseDialog mRefuseDialog;

    /**
     * Set when the share dialog opens; onActivityResult consumes it to show one success toast
     * after the share screen returns.
     */
    private boolean mShareFlag = false;
    private LoanLoader mLoanLoader;
    /**
     * Pact number of the loan being refused, held from the refuse event until mHandler receives
     * the dialog's reply.
     */
    private String mPactNumber = "";
    /**
     * True while a banner request is pending or after one succeeded; false at start and after a
     * failure, so resume and the home tab retry only then.
     */
    public boolean mGetBannerFlag = false;
    /**
     * Page requested by the launch intent; initTabIndicator reads it to pick the starting tab.
     */
    private int mCurrent = 0;

    /**
     * Passed to the refuse dialog; any message it receives is treated as a refusal, with msg.obj's
     * text as the remark and the pact number saved from the last ACTION_AUDIT_FAIL event.
     */
    Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            auditLoan(false, msg.obj.toString(), mPactNumber);
        }
    };

    /**
     * Share result callbacks, attached to the share dialog in onOrderEvent, each mapped to a
     * toast.
     */
    IUiListener mShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtil.shortShow(R.string.ts_invite_success);
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.shortShow(R.string.ts_invite_fail);
        }

        @Override
        public void onCancel() {
            ToastUtil.shortShow(R.string.ts_invite_cancel);
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_home;
    }

    /**
     * Order matters: the pager gets its adapter before the tab setup moves it, and the dialogs are
     * built before EventBus registration, so every order event delivered here finds them ready.
     */
    @Override
    protected void initEventAndData() {
        mBaseLoader = new BaseLoader();
        mLibraryLoader = new LibraryLoader();

        mLoanLoader = new LoanLoader();
        // Defaults to 0, the home page, when the extra is absent.
        mCurrent = getIntent().getIntExtra("bundle_value", 0);
        // Cleared so the list holds exactly these three pages in index order.
        mFragments.clear();
        mFragments.add(new HomeFragment1());
        mFragments.add(new OrderFragment());
        mFragments.add(new MeFragment());

        // Adapter backed directly by mFragments, so the pager shows the same fragment objects this
        // class casts and calls.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        };

        // 清除过期订单
        mDatabase.delOverdueOrder(mUser.id, DateFormatUtil.getDayStart(0));

        // With three pages no page is more than two away, so a limit of 3 keeps every fragment
        // alive while other tabs are shown.
        container.setOffscreenPageLimit(3);
        container.setAdapter(mAdapter);
        // Scroll callbacks drive the tab cross-fade in onPageScrolled.
        container.setOnPageChangeListener(this);
        // After setAdapter: the pager ignores a page set before it has its adapter.
        initTabIndicator();

        // getBanners sets mGetBannerFlag before its request, so onResume skips a second request
        // while this one is pending.
        getBanners();
        // Units are fetched only when the cache has none; getUnits stores them under the same key.
        if (mACache.getAsObject("cache_unit_list") == null) {
            getUnits();
        }
        getWait();
        // Both dialogs are built once and reused for every matching order event.
        mShareDialog = new ShareDialog(mContext);
        mRefuseDialog = new RefuseDialog(mContext, mHandler);
        // Unregistered in onDestroy; events reach onMessageEvent and onOrderEvent on the main
        // thread.
        EventBus.getDefault().register(this);

        // 判断是否跳过版本检查
        if (!getIntent().getBooleanExtra("bundle_flag", false)) {
            getVersion();
            getUserInfo();
        }
        AlexStatusBarUtils.setTranslucentForImageViewInFragment(this, 0);
        // When notifications are off, a dialog offers to request the permission; cancel only
        // dismisses it.
        if (!CommonUtil.isNotificationEnabled(this)) {
            new AlertDialog.Builder(this).setMessage(R.string.open_notice).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    CommonUtil.requestPermission(mContext, 0);
                }
            }).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra means page 0, so a plain relaunch returns to home.
        int value = intent.getIntExtra("bundle_value", 0);

        // Tabs and page change only when needed, but the orders page is told to select today
        // whenever value is 1, even if it is already shown.
        if (container.getCurrentItem() != value) {
            resetOtherTabs();
            mTabIconIndicator.get(value).setIconAlpha(1);
            mTabTextIndicator.get(value).setTextViewAlpha(1);
            container.setCurrentItem(value, false);
        }
        if (value == 1) {
            ((OrderFragment) mFragments.get(1)).selectTody();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result while the flag is set counts as a share success; clearing the flag keeps
        // later results from toasting.
        if (mShareFlag) {
            mShareFlag = false;
            ToastUtil.shortShow(R.string.ts_invite_success);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any MessageEvent closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderEvent(OrderEvent event) {
        // ACTION_AUDIT_FAIL defers the server call: it keeps the pact number and waits for the
        // refuse dialog, whose message to mHandler completes the refusal. Actions not listed, such
        // as the ACTION_TODAY_REFRESH this class posts, are ignored here.
        switch (event.mAction) {
            case OrderEvent.ACTION_AGREE:
                sureLoan(event.loan_id);
                break;
            case OrderEvent.ACTION_AUDIT_SUC:
                auditLoan(true, "", event.pact_number);
                break;
            case OrderEvent.ACTION_AUDIT_FAIL:
                mPactNumber = event.pact_number;
                mRefuseDialog.show();
                break;
            case OrderEvent.ACTION_SHARE:
                mShareFlag = true;
                // The listener is set again before every show, and the share link is built from
                // the event's loan id.
                mShareDialog.setListener(mShareListener);
                mShareDialog.setUrl(CommonUtil.getShareUrl(event.loan_id));
                mShareDialog.setContent(event.title, event.wxContent, event.qqContent);
                mShareDialog.show();
                break;
            // Posted after each successful audit or confirmation, so the waiting badge stays
            // current.
            case OrderEvent.ACTION_REFRESH:
                getWait();
                break;
        }
    }

    /**
     * 底部 Tab 初始化
     */
    private void initTabIndicator() {
        // Both lists start empty and are filled in page order; the three calls per list must stay
        // in step with mFragments.
        mTabIconIndicator.add(idIconHome);
        mTabIconIndicator.add(idIconDingdan);
        mTabIconIndicator.add(idIconMe);

        mTabTextIndicator.add(idTextHome);
        mTabTextIndicator.add(idTextDingdan);
        mTabTextIndicator.add(idTextMe);
        // Example: bundle_value 1 clears all tabs, lights the orders pair at alpha 1 and jumps to
        // page 1 without animation.
        if (mCurrent != 0) {
            resetOtherTabs();
            mTabIconIndicator.get(mCurrent).setIconAlpha(1);
            mTabTextIndicator.get(mCurrent).setTextViewAlpha(1);
            container.setCurrentItem(mCurrent, false);
            // A new orders page opens on today; only an attached one is told to.
            if (mCurrent == 1 && mFragments.get(1).isAdded()) {
                ((OrderFragment) mFragments.get(1)).selectTody();
            }
        } else {
            // Page 0 is already the pager's default, so only the highlight is needed.
            idIconHome.setIconAlpha(1);
            idTextHome.setTextViewAlpha(1);
        }
    }

    /**
     * 重置其他 Tab
     */
    private void resetOtherTabs() {
        // Sets every icon and label to alpha 0; callers then raise the chosen tab to 1.
        for (int i = 0; i < mTabIconIndicator.size(); i++) {
            mTabIconIndicator.get(i).setIconAlpha(0);
        }
        for (int i = 0; i < mTabTextIndicator.size(); i++) {
            mTabTextIndicator.get(i).setTextViewAlpha(0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is 0 when a page is settled, so the position + 1 lookup runs only
        // mid-swipe, when a right-hand page exists. Example: 30% of the way from page 0 gives home
        // alpha 0.7 and orders alpha 0.3.
        if (positionOffset > 0) {
            GradientIconView left = mTabIconIndicator.get(position);
            GradientIconView right = mTabIconIndicator.get(position + 1);
            GradientTextView leftText = mTabTextIndicator.get(position);
            GradientTextView rightText = mTabTextIndicator.get(position + 1);
            left.setIconAlpha(1 - positionOffset);
            leftText.setTextViewAlpha(1 - positionOffset);
            right.setIconAlpha(positionOffset);
            rightText.setTextViewAlpha(positionOffset);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries banners on each return to the screen until a load is pending or has succeeded.
        if (!mGetBannerFlag) {
            getBanners();
        }
    }

    /**
     * Selection needs no work here: the scroll callback and the click handler already set the tab
     * alphas.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Every click first clears all tabs; a tab's layout, icon and label share one branch, which
     * lights that tab and jumps without animation.
     */
    @OnClick({R.id.ll_home, R.id.id_icon_home, R.id.id_text_home, R.id.ll_order, R.id.id_icon_dingdan,
            R.id.id_text_dingdan, R.id.ll_me, R.id.id_icon_me, R.id.id_text_me, R.id.ll_tab, R.id.v_tab_line})
    public void onViewClicked(View view) {
        resetOtherTabs();
        switch (view.getId()) {
            case R.id.ll_home:
            case R.id.id_icon_home:
            case R.id.id_text_home:
                if (!mGetBannerFlag) {
                    getBanners();
                }
                mTabIconIndicator.get(0).setIconAlpha(1);
                mTabTextIndicator.get(0).setTextViewAlpha(1);
                container.setCurrentItem(0, false);
                break;
            case R.id.ll_order:
            case R.id.id_icon_dingdan:
            case R.id.id_text_dingdan:
                // Tells listeners for today's orders to refresh before the page is shown.
                EventBus.getDefault().post(new OrderEvent(OrderEvent.ACTION_TODAY_REFRESH));
                mTabIconIndicator.get(1).setIconAlpha(1);
                mTabTextIndicator.get(1).setTextViewAlpha(1);
                container.setCurrentItem(1, false);
                break;
            case R.id.ll_me:
            case R.id.id_icon_me:
            case R.id.id_text_me:
                mTabIconIndicator.get(2).setIconAlpha(1);
                mTabTextIndicator.get(2).setTextViewAlpha(1);
                container.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two presses within 3000 ms exit the whole app; otherwise the hint shows and the time
            // restarts. Example: presses at 10000 ms and 12500 ms differ by 2500, so the second
            // one exits.
            if ((System.currentTimeMillis() - mExitTime) <= 3000) {
                App.getInstance().exitApp();
                return false;
            } else {
                ToastUtil.shortShow(getString(R.string.press_again_exit_app));
                mExitTime = System.currentTimeMillis();
            }
            // Back is consumed here, so the default back handling that would finish only this
            // screen never runs. Other keys (volume and the like) go on to the system.
            return (true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载广告页面
     */
    public void getBanners() {
        // The flag is set before the request; success keeps it true and hands the list to the home
        // page, failure clears it so the next resume or home click retries, with a toast only for
        // Fault errors.
        showProgressDialog();
        mGetBannerFlag = true;
        // Which banners come back depends on the user's role.
        mBaseLoader.getBanners(mUser.role).subscribe(new Action1<ArrayList<Banner>>() {
            @Override
            public void call(ArrayList<Banner> banners) {
                dismissProgressDialog();
                ((HomeFragment1) mFragments.get(0)).initPager(banners);
                mGetBannerFlag = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                mGetBannerFlag = false;
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    public void getUnits() {
        mLibraryLoader.getAllUnit().subscribe(new Action1<ArrayList<Unit>>() {
            @Override
            public void call(ArrayList<Unit> units) {
                mACache.put("cache_unit_list", units);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Nothing is cached, so the next launch asks again.
            }
        });
    }

    /**
     * The reply is a count as text: a positive number shows it on the badge, zero or less hides
     * the badge, and text that does not parse leaves the badge unchanged. Request errors are
     * ignored.
     */
    public void getWait() {
        mLoanLoader.getWait(mUser.id).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                try {
                    int num = Integer.parseInt(s);
                    if (num > 0) {
                        mTvWait.setText(num + "");
                        mTvWait.setVisibility(View.VISIBLE);
                    } else {
                        mTvWait.setText("");
                        mTvWait.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * Serves both outcomes: true from ACTION_AUDIT_SUC with an empty remark, false from mHandler
     * with the dialog's text. Success toasts the server message and posts ACTION_REFRESH; errors
     * go to CommonUtil.httpError.
     */
    public void auditLoan(boolean flag, String remark, String pact_number) {
        showProgressDialog();
        //"3":同意,"1":不同意
        mLoanLoader.auditLoan(mUser.getId(), pact_number, flag ? "3" : "1", remark).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                dismissProgressDialog();
                ToastUtil.shortShow(s);
                EventBus.getDefault().post(new OrderEvent(OrderEvent.ACTION_REFRESH));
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
     * Confirms a loan with the fixed status "4" and follows the same success and error path as
     * auditLoan.
     */
    public void sureLoan(String loan_id) {
        showProgressDialog();
        mLoanLoader.sureLoan(mUser.getId(), loan_id, "4").subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                dismissProgressDialog();
                ToastUtil.shortShow(s);
                EventBus.getDefault().post(new OrderEvent(OrderEvent.ACTION_REFRESH));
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
     * Runs only when the version check runs. The user is written to the database before the
     * refresh events are posted, so listeners reading it see the new values; the id is then
     * reported to the analytics agent as the signed-in profile.
     */
    private void getUserInfo() {
        new UserLoader().getUserInfo(mUser.id).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                mDatabase.updateUser(user);
                // The Me tab redraws its shop label (1) and name and phone (2) from the database.
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_SHOP));
                EventBus.getDefault().post(new RefreshEvent(RefreshEvent.REFRESH_PHONE));
                MobclickAgent.onProfileSignIn(user.id + "");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * The update dialog shows only when compareVersion returns 1; any other result does nothing.
     * On error it closes the progress dialog and toasts only Fault messages.
     */
    private void getVersion() {
        mBaseLoader.getVersion().subscribe(new Action1<Version>() {
            @Override
            public void call(Version info) {
                if (CommonUtil.compareVersion(info.version) == 1) {
                    showVersionDialog(info.version_desc, info.update_url);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissProgressDialog();
                if (throwable instanceof Fault) {
                    Fault fault = (Fault) throwable;
                    ToastUtil.shortShow(fault.getMessage());
                }
            }
        });
    }

    private void showVersionDialog(String info, String url) {
        final DoubleDialog dialog = new DoubleDialog(mContext, R.string.version_update, info);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Uri uri;
                if (url.startsWith("http")) {
                    uri = Uri.parse(url);
                } else {
                    uri = Uri.parse("http://" + url);
                }
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(downloadIntent);
            }
        });
        dialog.show();
    }

    /**
     * 检测权限
     */
    public void checkPermissions() {
        // Requests coarse location with request code 1, and only when it is not already held.
        String perms[] = {"android.permission.ACCESS_COARSE_LOCATION"};
        if (!EasyPermissions.hasPermissions(mContext, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_default), 1, perms);
        }
    }

    /**
     * On a grant, the home page runs its own permission check.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        ((HomeFragment1) mFragments.get(0)).checkPermissions();
    }
}
