/*
 * Holds app-wide constants: preference and cache key names, length limits, request and message
 * codes, Intent and Bundle keys, a character replacement map, storage paths and server URLs. The
 * path and URL fields are computed when the class is initialized. The first read of any
 * non-constant field therefore needs App.getInstance() to return an instance already.
 * BuildConfig.DEBUG fixes the test or production host for the whole run.
 */
package com.welvilin.food.app;

import android.os.Environment;

import com.welvilin.food.BuildConfig;

import java.io.File;
import java.util.HashMap;

public class Constants {

	// 包名
	public static final String PACKAGE_NAME = "";
	// Bugly id
	public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
	/**
	 * The String and primitive constants here are compile-time constants, so their values are
	 * copied into the classes that use them. Changing one means recompiling those classes, and
	 * reading one does not initialize Constants.
	 */
	public static final String SP_CONFIG = "sp_config";
	public static final String SP_LOGIN  = "sp_login";
	public static final String SP_TOKEN  = "sp_token";
	public static final String SP_LAST_MOBILE  = "sp_last_mobile";

	public static final boolean DEV_TEST = true;

	public static final String CACHE_FOOD = "food";
	public static final String CACHE_CONTACT = "contact";
	public static final String CACHE_MESSAGE_LIST = "message_list";
	public static final String CACHE_LOAN_LIST  = "cache_loan_list";
	public static final String CACHE_LOAN       = "cache_loan";
	public static final String CACHE_CONTACT_LIST = "cache_contact_list";
	public static final String CACHE_CONTACT_MAP  = "cache_contact_map";
	public static final String CACHE_ORDER  = "cache_order";
	public static final String CACHE_UNIT_LIST  = "cache_unit_list";
	public static final String CACHE_DEP_LIST  = "cache_dep_list";

	public final static int MAX_GOOD = 18;
	public final static int MAX_GOOD_COUNT = 5;
	public final static int MAX_CATEGORY = 5;
	public final static int MAX_UNIT = 2;
	public final static int MAX_SHOP_NAME = 10;
	public final static int MAX_NAEM = 8;
	public final static int MAX_PHONE = 11;
	public final static int MAX_CODE = 4;

	public final static int TYPE_RESTAURANT = 1;
	public final static int TYPE_SUPPLIER = 2;

	/**
	 * Its 52 letters run a to z at indexes 0 to 25, then A to Z at 26 to 51; for example,
	 * charAt(27) is 'B'.
	 */
	public final static String ZIMUSTR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Built by double-brace initialization, that is, an anonymous HashMap subclass, which is why
	 * it declares its own serialVersionUID. Two keys are two characters long, so a lookup by
	 * single character finds only the single-character entries.
	 */
	public static final HashMap<String, String> PINYIN_MAP = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;

		{
			put("重", "崇");
			put("区", "欧");
			put("仇", "求");
			put("秘", "闭");
			put("冼", "显");
			put("解", "谢");
			put("折", "舌");
			put("单", "善");
			put("朴", "瓢");
			put("翟", "宅");
			put("查", "渣");
			put("曾", "增");
			put("万俟", "莫奇");
			put("尉迟", "玉迟");
		}
	};

	public final static int MAX_PURCHASE = 8;
	public final static int MAX_DEP = 5;

	public static final String INTENT_DATA = "intent_data";
	public static final String INTENT_TYPE = "intent_type";
	public static final String INTENT_GET = "intent_get";

	public static final int PERMISSION_RETURN = 1;


	// Bundle
	public final static String BUNDLE_ID = "bundle_id";
	public final static String BUNDLE_TYPE = "bundle_type";
	public final static String BUNDLE_POSITION = "bundle_position";
	public final static String BUNDLE_TITLE = "bundle_title";
	public final static String BUNDLE_CONTENT = "bundle_content";
	public final static String BUNDLE_LIST = "bundle_list";
	public final static String BUNDLE_SIZE = "bundle_size";
	public final static String BUNDLE_LAST_POSITION = "bundle_last_position";
	public final static String BUNDLE_VALUE = "bundle_value";
	public final static String BUNDLE_FLAG = "bundle_flag";
	public final static String BUNDLE_STRING = "bundle_string";


	// Intent
	public static final String IT_GANK_TYPE = "type";
	public static final String IT_DETAIL_TITLE = "title";
	public static final String IT_DETAIL_URL = "url";
	public static final String IT_GANK_TYPE_CODE = "type_code";

	// Request
	public static final int REQUEST_CONTACT = 1000;
	/**
	 * Request codes run from 1000 to 1007 and message codes are 2001 and 2002, so a value from one
	 * group never equals one from the other.
	 */
	public static final int REQUEST_EDIT    = 1001;
	public static final int REQUEST_ADD     = 1002;
	public static final int REQUEST_PERMISSION     = 1003;
	public static final int REQUEST_CAPTURE     = 1004;
	public static final int REQUEST_PIC     = 1005;
	public static final int REQUEST_CLIP_PIC     = 1006;
	public static final int REQUEST_REFRESH     = 1007;

	// Msg.what
	public static final int MSG_ITEM_CLICK = 2001;
	public static final int MSG_EDIT = 2002;

	public static final int TYPE_ZHIHU = 101;

	// 缓存路径
	public final static String PATH_DATA = App.getInstance().getCacheDir()
			.getAbsolutePath() + File.separator + "data";
	/**
	 * PATH_DATA and this path built on it are taken from the App's cache directory at class
	 * initialization; a cache directory of /c gives /c/data and /c/data/NetCache.
	 */
	public final static String PATH_CACHE = PATH_DATA + "/" + "NetCache";
	/**
	 * The external storage directory is read once, at class initialization, not on each use.
	 */
	public final static String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "ordertech" + File.separator + "food";
	// 网络地址
	public final static String URL_BASE = BuildConfig.DEBUG ? "http://testapp.food-service.example/" : "http://app.food-service.example/";
	/**
	 * Picks the test host when BuildConfig.DEBUG is true. Every link below is built on this HTTPS
	 * base, not on the plain URL_BASE.
	 */
	public final static String HTTPS_URL_BASE = BuildConfig.DEBUG ? "https://testapp.food-service.example/" : "https://app.food-service.example/";
	// 外部链接
	public final static String URL_ORDER_SHARE =
			HTTPS_URL_BASE + "wechat/loan/get_loan_detail/";
	public final static String URL_HELP =
			HTTPS_URL_BASE + "wechat/help/help";
	public final static String URL_ABOUT =
			HTTPS_URL_BASE + "wechat/help/about";
	/**
	 * This and the remaining links end with a slash, unlike URL_HELP and URL_ABOUT, so text
	 * appended to them starts a new path segment.
	 */
	public final static String URL_LOAN =
			HTTPS_URL_BASE + "wechat/help/loan/";
	public final static String URL_REPORT =
			HTTPS_URL_BASE + "wechat/help/count_data/";
	public final static String URL_CASHIER =
			HTTPS_URL_BASE + "wechat/help/shop_count/";
	public final static String URL_WALLET =
			HTTPS_URL_BASE + "wechat/help/wallet/";
	public final static String URL_INVITE =
			HTTPS_URL_BASE + "wechat/order/invite_wechat/";

}
