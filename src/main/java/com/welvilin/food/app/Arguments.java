/*
 * Holds the app's shared constants in one class with no methods: server addresses, storage folder
 * paths, error and result codes, and the string keys used for intents, saved settings, broadcasts
 * and push payloads. Every field is static, so callers read them as Arguments.NAME without
 * creating an instance. Values, not names, decide whether two sides meet: a sender and a receiver
 * match only when they use the same string or number. Several constants in different groups share
 * a value. Every field is final except the two server addresses, which any code can reassign at
 * run time.
 */
package com.welvilin.food.app;

public class Arguments {

	//基本信息
	public static String SERVER_LOCAL = "http://test.order-api.example:7081/";
	/**
	 * Unlike the constants below, this field is not final, so code can swap it at run time. Like
	 * the test host above, it ends with a slash, so a relative request path is appended without a
	 * leading slash, for example SERVER_SERVICE + "login".
	 */
	public static String SERVER_SERVICE = "http://www.order-api.example:7081/";//网站

	/**
	 * This is a bare host with no scheme, port or trailing slash, unlike the two server addresses,
	 * so it cannot be joined with a path in the same way.
	 */
	public static final String WAP_URL = "www.order-api.example";

	/**
	 * It is the same string as this package and as the prefix of the custom permission names and
	 * of most NOTICE_ broadcast actions, so a change here has to be made in all of those places.
	 */
	public static final String PACKAGE_NAME = "com.welvilin.food";
	/**
	 * It is kept as a string so the dash and the leading zeros survive, which an int would drop.
	 */
	public static final String CUSTOMER_SERVICE_PHONE = "000-00000000";
	
	/**
	 * This is the platform's connectivity broadcast action, and it must match that exact string
	 * for a receiver registered with it to fire.
	 */
	public static final String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";// 网络状态广播
	public static final String SERVER_CHECK_NET = "http://www.qq.com/";
	public static final String APK_NAME = "xiadanla.apk";
	
	/**
	 * Every folder path starts and ends with a slash and sits under the hidden "/.order/" folder.
	 * A root without a trailing slash can therefore go in front and a file name can be appended
	 * with no extra separator: root + "/.order/update/" + "xiadanla.apk".
	 */
	public static final String APK_DOWNLOAD_PATH_STR = "/.order/update/";
	public static final String PIC_PATH_STR = "/.order/pic/";
	public static final String HEAD_PIC_PATH_STR = "/.order/head_pic/";
	public static final String CACHE_MAIN_PATH_STR = "/.order/cache_main/";
	public static final String CACHE_PIC_PATH_STR = "/.order/cache_pic/";
	public static final String LOG_PATH_STR = "/.order/log/";
	
	/**
	 * Adding the suffix to a name keeps it distinct from the finished name: "xiadanla.apk" plus
	 * this gives "xiadanla.apk.part".
	 */
	public static final String DOWNLOAD_TAG_SUFFIX = ".part";//apk正在下载后缀
	public static final String PIC_TAG_SUFFIX = ".png";//图片后缀
	
	/**
	 * These are keys for cached lists. DATA_DISH_LIST has the same value as INTENT_DISH_LIST, so
	 * within any single map or bundle both names address the same entry.
	 */
	public static final String DATA_DISHTYPE_LIST = "dishtype_list";//菜品类型列表
	public static final String DATA_DISH_LIST = "dish_list";//菜品列表
	public static final String DATA_UNIT_LIST = "unit_list";//单位列表

	/**
	 * The error codes are all negative and all different (-9, -11, -12, -13, -15, -18), so one
	 * switch over a returned code can tell each of them apart. A new code needs a value outside
	 * this set.
	 */
	public static final int ERROR_CODE_NO_REGISTER = -13;//帐号未注册
	public static final int ERROR_CODE_ORDER_NO_REGISTER = -15;//未接单
	public static final int ERROR_CODE_ILLEGAL_CHARACTER = -18;//非法字符
	public static final int TOKEN_TIME_OUT_CODE = -9;//token过期
	public static final int COMPULSORY_UPGRADE = -11;//强制升级
	public static final int ILLEGAL_REQUEST = -12;//非法请求
	
	/**
	 * The user types are 1 and 2. Any other number, including a default 0, matches neither
	 * constant.
	 */
	public static final int USERTYPE_COOK = 1;//厨师
	public static final int USERTYPE_SUPPLIER = 2;//供应商

	/**
	 * These are intent extra keys. Sender and receiver must pass the same constant, because a key
	 * that differs by even one character finds nothing, and the read returns null or the supplied
	 * default.
	 */
	public static final String INTENT_USER_INFO = "user_info";
	public static final String INTENT_GOTO_ORDER = "goto_order";
	public static final String INTENT_ORIGINATE_PHONE = "originate_phone";
	public static final String INTENT_CATEGORY = "category";
	public static final String INTENT_FOOD_LIST = "food_list";
	/**
	 * This has the same value as KEY_LIST, so the two are interchangeable as lookup keys.
	 */
	public static final String INTENT_LIST = "list";
	public static final String INTENT_CATEGORY_LIST = "category_list";
	public static final String INTENT_PIC_LIST = "pic_list";
	public static final String INTENT_BITMAP = "bitmap";
	public static final String INTENT_NEW_FLAG = "new_flag";
	public static final String INTENT_ADD_FOOD = "add_food";
	public static final String INTENT_POSITION = "position";
	public static final String INTENT_CONTENT = "content";
	/**
	 * This has the same value as KEY_REMARK.
	 */
	public static final String INTENT_REMARK = "remark";
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_PHONE = "phone";
	public static final String INTENT_ADDRESS = "address";
	public static final String INTENT_PAGE = "page";
	public static final String INTENT_ID = "id";
	public static final String INTENT_NAME = "name";
	/**
	 * This has the same value as KEY_STATE.
	 */
	public static final String INTENT_STATE = "state";
	public static final String INTENT_ORDER = "order";
	public static final String INTENT_FLAG = "flag";
	/**
	 * These two modes are separate keys with different strings, not two values of one key, so
	 * checking one of them says nothing about the other.
	 */
	public static final String INTENT_COMMON_FLAG = "common_flag";//普通模式
	public static final String INTENT_BASE_FLAG = "base_flag";//采购模式
	public static final String INTENT_DISH_TYPE = "dish_type";
	public static final String INTENT_DISH_LIST = "dish_list";
	public static final String INTENT_UNITS = "units";
	public static final String INTENT_CHOICE = "choice";//报价点击
	public static final String INTENT_FROM = "from";
	public static final String INTENT_TO_NEXT_PAGE = "intent_to_next_page";
	public static final String INTENT_CODE = "intent_code";
	public static final String INTENT_PIC_NUM = "pic_num";
	public static final String INTENT_BATCH_FLAG = "batch_flag";
	public static final String INTENT_PIC_PATH = "pic_path";
	public static final String INTENT_TYPE = "type";
	public static final String INTENT_SUMMARY_FLAG = "summary_flag";//是否为简报中进入
	public static final String INTENT_FINISH_FLAG = "finish_flag";//是否退出activity标志
	public static final String INTENT_EDIT_FLAG = "edit_flag";// 是否编辑模式
	public static final String INTENT_CHOICE_GOOD = "choice_good";//从推荐信息中选择食材
	public static final String INTENT_IMPORT_GOOD = "import_good";//导入食材
	/**
	 * The key names a count limit. The value stored under it is set by whoever builds the intent,
	 * not here.
	 */
	public static final String INTENT_SELECT_MAX = "select_max";//表示最多能选择的个数
	public static final String INTENT_ORDER_STATE = "order_state";
	public static final String INTENT_FOOD_MAP = "food_map";//传入已选择的map
	public static final String INTENT_ORDER_TYPE = "order_type";//订单类型
	public static final String INTENT_ORDER_ID = "order_id";//订单号
	public static final String INTENT_ORDER_REFRESH = "order_refresh";//订单列表刷新
	public static final String INTENT_ORDER_DATE = "order_date";
	public static final String INTENT_CHANGE_COMPANY = "change_company";
	public static final String INTENT_CHANGE_CONTACT = "change_contact";
	public static final String INTENT_MESSAGE_FLAG = "message_flag";
	public static final String INTENT_STRING = "string";
	public static final String INTENT_ARG = "arg";
	public static final String INTENT_ARG1 = "arg1";
	public static final String INTENT_OBJECT = "object";
	public static final String INTENT_WHAT = "what";
	public static final String INTENT_MULTISELECT = "multiselect";
	public static final String INTENT_PLACE_FLAG = "place_flag";
	public static final String INTENT_MESSAGE = "message";
	public static final String INTENT_FROM_CHOICE = "from_choice";
	public static final String INTENT_DEPARTMENT = "department";
	public static final String INTENT_SHOP_NAME = "shop_name";
	
	public static final String INTENT_SECONDMARKET = "secondmarket";
	public static final String INTENT_SECONDMARKET_PUBLISH = "secondmarket_publish";
	public static final String INTENT_SECONDMARKET_PUBLISH_UPDATE = "secondmarket_publish_update";
	public static final String INTENT_SECONDMARKET_TYPE = "secondmarket_type";//选择二手市场菜品类型
	public static final String INTENT_MARKETINFO = "marketinfo";
	public static final String INTENT_CONTACT = "contact";
	public static final String INTENT_PROVINCE = "province";
	public static final String INTENT_CITY = "city";
	public static final String INTENT_DISTRICT = "district";
	/**
	 * The id keys and the name keys are separate strings, and INTENT_CITY differs from
	 * INTENT_CITY_NAME. A value put under one of them is not found under another.
	 */
	public static final String INTENT_PROVINCE_ID = "province_id";
	public static final String INTENT_CITY_ID = "city_id";
	public static final String INTENT_DISTRICT_ID = "district_id";
	public static final String INTENT_CITY_NAME = "city_name";
	public static final String INTENT_HEAD_URL = "head_url";
	public static final String INTENT_GOOD = "good";
	public static final String INTENT_GOOD_LIST = "good_list";
	public static final String INTENT_FLOAT = "float";
	public static final String INTENT_MAP = "map";
	public static final String INTENT_CONTACT_LIST = "contact_list";

	public static final String SESSION_ID = "session_id";
	/**
	 * These are keys for reading server results, and they are mostly lower case with underscores.
	 * Lookups by string key are case-sensitive, so each one must be spelled exactly as the data
	 * spells it.
	 */
	public static final String KEY_RESULT = "result";
	public static final String KEY_ERRORCODE = "errorcode";
	public static final String KEY_ERRORMSG = "errormsg";
	public static final String KEY_STATE = "state";
	public static final String KEY_TAB_ID = "tab_id";
	public static final String KEY_LIST = "list";
	/**
	 * Unlike its neighbours, this key is camelCase ("nextPage"), as is KEY_RECHARGECARD. A
	 * lower-cased copy would not match.
	 */
	public static final String KEY_NEXTPAGE = "nextPage";
	public static final String KEY_REMARK = "remark";
	public static final String KEY_RECHARGECARD = "rechargeCard";
	public static final String KEY_ORDERID = "orderid";
	public static final String KEY_U_PHONE = "u_phone";//采购界面供应商
	public static final String KEY_BILLS = "bills";
	public static final String KEY_CONFIRM_DATE = "confirm_date";
	public static final String KEY_CONSUMPTION_DATE = "consumption_date";
	
	/**
	 * These action names carry no package prefix, unlike the NOTICE_ actions further down. They
	 * match only receivers that use the same unprefixed string.
	 */
	public static final String USERTYPE_CHANGE_ACTION = "usertype_change_action";
	public static final String USERINFO_CHANGE_ACTION = "userInfo_change_action";
	public static final String ORDER_CHANGE_ACTION = "order_change_action";
	public static final String OLD_ORDER_CHANGE_ACTION = "old_order_change_action";//老的订单发生变化，需要告诉服务器
	public static final String RECENT_CHANGE_ACTION = "recent_change_action";
	public static final String CONTACT_CHANGE_ACTION = "contact_change_action";
	public static final String CONTACT_NEW_ACTION = "contact_new_action";//新加入的联系人
	/**
	 * The registration and the send should both go through this constant, so that the action
	 * strings match character for character.
	 */
	public static final String SMS_SEND_ACTIOIN = "sms_send_actioin";
	public static final String SMS_DELIVERED_ACTION = "sms_delivered_action";
	public static final String APP_VERSION_ACTION = "app_version_action";
	
	//user
	public static final String JPUSH_ALIAS = "jpush_alias";
	/**
	 * These are keys for saved user data. Each LAST_ date key is its own entry, so updating one
	 * leaves the others as they were stored.
	 */
	public static final String U_ID = "u_id";
	public static final String LAST_USER = "last_user";
	public static final String LAST_USER_ID = "last_user_id";
	public static final String SAVE_USERTYPE = "save_usertype";
	public static final String SAVE_USERMODEL = "save_usermodel";
	public static final String LAST_PHONE = "last_phone";
	public static final String LAST_MESSAGE_DATE = "last_message_date";
	public static final String LAST_ORDER_DATE = "last_order_date";
	public static final String LAST_ORDER_REFRESH_DATE = "last_order_refresh_date";
	public static final String LAST_UNIT_DATE = "last_unit_date";
	public static final String LAST_GET_TYPE_DATE = "last_get_type_date";
	public static final String LAST_GET_DISH_DATE = "last_get_dish_date";
	public static final String LAST_GET_UNIT_DATE = "last_get_unit_date";
	public static final String LAST_GET_RESOURCE_DATE = "last_get_resource_date";
	public static final String LAST_GET_BUSTYPE_DATE = "last_get_bustype_date";

	//通知广播
	public static final String NOTICE_MESSAGE = "com.welvilin.food.message";
	/**
	 * These broadcast actions start with the package name. NOTICE_WX_CALLBACK is the only one in
	 * this group without that prefix.
	 */
	public static final String NOTICE_GOODS_CHANGE = "com.welvilin.food.change_goods_info";
	public static final String NOTICE_ORDERINFO_CHANGE = "com.welvilin.food.change_order_info";
	public static final String NOTICE_REORDERINFO_CHANGE = "com.welvilin.food.change_outorder_info";
	public static final String NOTICE_UNREAD = "com.welvilin.food.unread_change";
	public static final String NOTICE_USERINFO_CHANGE = "com.welvilin.food.change_user_info";
	public static final String NOTICE_ORDER_CHANGE = "com.welvilin.food.change_order";
	public static final String NOTICE_PRINT_STATUS_CHANGE = "com.welvilin.food.print_status_change";
	public static final String NOTICE_BLUETOOTH = "com.welvilin.food.bluetooth";
	public static final String NOTICE_PIC_CHANGE = "com.welvilin.food.change_pic_info";
	public static final String NOTICE_ADV = "com.welvilin.food.adv";
	public static final String NOTICE_WX_CALLBACK = "wx_callback_action";
	
	//本地保存键
	public static final String SAVE_SERVICE_FLAG = "save_service_flag";
	/**
	 * These are keys for locally saved flags and settings. Changing a value orphans whatever was
	 * saved under the old string, and the next read falls back to its default.
	 */
	public static final String SAVE_GUIDE_FLAG = "save_guide_flag";
	public static final String SAVE_SHARE_INFO_FLAG = "save_share_info_flag";
	public static final String SAVE_ORDER_GUIDE = "save_order_guide";
	public static final String SAVE_LAST_ADDRESS = "save_last_address";
	public static final String SAVE_FORWARD_FLAG = "save_forward_flag";
	public static final String SAVE_BATCH_IDS = "save_batch_ids";
	public static final String SAVE_ADVERTISEMENT = "save_advertisement";
	public static final String SAVE_INIT_ORDER_FLAG = "save_init_order_flag";//是否是第一次初始化订单
	public static final String SAVE_ADD_FOOD_NOTICE = "save_add_food_notice";//是否第一次开启提醒功能
	public static final String SAVE_SOUND_FUNCTION = "save_sound_function";//声音功能
	public static final String SAVE_VIBRATION_FUNCTION = "save_vibration_function";//震动功能
	public static final String SAVE_DETAIL_NOTICE = "save_detail_notice";//明细是否提示
	public static final String SAVE_RE_DETAIL_NOTICE = "save_re_detail_notice";//供应商明细是否提示
	public static final String SAVE_ORDER_FUNCTION = "save_order_function";//订单功能
	public static final String SAVE_RE_ORDER_FUNCTION = "save_re_order_function";//供应商订单功能
	public static final String SAVE_OLD_ORDER_FUNCTION = "save_old_order_function";//老版功能
	public static final String SAVE_GOODS_FUNCTION = "save_goods_function";//食材功能
	public static final String SAVE_TEST_FUNCTION = "save_test_function";//测试功能
	public static final String SAVE_GOODS_NOTICE_TIME = "save_goods_notice_time";
	public static final String SAVE_FORWARD_NOTICE_TIME = "save_forward_notice_time";
	public static final String SAVE_NOTICE_TIME = "save_notice_time";
	public static final String SAVE_OPTION_START_TIME = "save_option_start_time";
	public static final String SAVE_GOODS_DATE = "save_goods_date";
	public static final String SAVE_CONTACT_DATE = "save_contact_date";
	public static final String SAVE_NEWCON_DATE = "save_newcon_date";
	public static final String SAVE_ORDER_INFO_TIME = "save_order_info_time";
	/**
	 * The purchase-side and supplier-side counts and times are stored under separate keys, so each
	 * side keeps its own figures.
	 */
	public static final String SAVE_ORDER_INFO_COUNT = "save_order_info_count";//采购订单信息数量
	public static final String SAVE_RE_ORDER_INFO_TIME = "save_re_order_info_time";
	public static final String SAVE_RE_ORDER_INFO_COUNT = "save_re_order_info_count";//供应商订单信息数量
	public static final String SAVE_CC_INFO_COUNT = "save_cc_info_count";
	
	/**
	 * The token and the lock settings are stored under plain key strings like the other saved
	 * values.
	 */
	public static final String SAVE_TOKEN = "save_token";
	public static final String SAVE_PASSWORD_SWITCH = "save_password_switch";
	/**
	 * LOCK_TYPE is a string key. The numeric LOCK_TYPE_ values at the end of the class are
	 * separate constants with similar names.
	 */
	public static final String LOCK_PWD = "lock_pwd";
	public static final String LOCK_TYPE = "lock_type";
	public static final String DIRECT_LOGIN = "direct_login";
	public static final String GOTO_BASE = "goto_base";
	
	//限制长度
	public static final int LENGTH_CATEGORY = 5;//程序中类别表中字段的个数
	/**
	 * The handler operation codes run from 0 to 3, and each one is different.
	 */
	public static final int HANDLER_ADD = 0;//表示更新列表中菜名界面handler中需要增加
	public static final int HANDLER_DEL = 1;//表示更新列表中菜名界面handler中需要删除
	public static final int HANDLER_CLICK = 2;//表示更新列表中菜名界面handler中需要切换显示调味料
	public static final int HANDLER_LONG_CLICK = 3;//表示更新列表中菜名界面handler中长按拖动排序
	
	/**
	 * The calculator codes 100 to 105 overlap the SPINNER_TYPE values 100 to 105, so the two sets
	 * cannot be told apart if they are mixed in one switch.
	 */
	public static final int CALCULATOR_FILTER = 100;//筛选菜品
	public static final int CALCULATOR_COUNT = 101;//菜品数
	public static final int CALCULATOR_UNIT = 102;//菜品单位
	public static final int CALCULATOR_ADD_UNIT = 103;
	public static final int CALCULATOR_DEL_UNIT = 104;
	public static final int CALCULATOR_NEXT = 105;//是否下一格
	
	//请求码
	public static final int REQUESTCODE_TO = 1000;//立即订购
	/**
	 * Counting REQUESTCODE_TO above, the request codes run from 1000 to 1018 with no gaps and no
	 * repeats, so a result callback can switch on them. The next free value that keeps them unique
	 * is 1019.
	 */
	public static final int REQUESTCODE_CC = 1001;//联系人批量操作
	public static final int REQUESTCODE_ORDER_INFO_MANAGER = 1002;//订单明细批量操作
	public static final int REQUESTCODE_ADD_FOOD = 1003;//添加菜品
	public static final int REQUESTCODE_EDIT_GOOD = 1004;//编辑食材
	public static final int REQUESTCODE_ADD_UNIT = 1005;//添加单位
	public static final int REQUESTCODE_SORT = 1006;//菜品排序
	public static final int REQUESTCODE_EDIT = 1007;//二手市场修改信息
	public static final int REQUESTCODE_ADD = 1008;//二手市场添加信息
	public static final int REQUESTCODE_ORDER = 1009;//新版订单中删除信息
	public static final int REQUESTCODE_CONTACT_BASE = 1010;//新版订单中选择客户
	public static final int REQUESTCODE_CLOUD = 1011;// 云存储
	public static final int REQUESTCODE_MODIFY = 1012;// 修改
	public static final int REQUESTCODE_ORDER_EDIT = 1013;// 编辑模式下进行采购
	public static final int REQUESTCODE_GOODBASE = 1014;// 食材导入
	public static final int REQUESTCODE_PIC = 1015;// 从相册获取图片
	public static final int REQUESTCODE_CONTACT_IMPORT = 1016;// 通讯录导入user表中供应商
	public static final int REQUESTCODE_PRINTER = 1017;// 打印机管理
	public static final int REQUESTCODE_MANAGER = 1018;// 二级菜单分店管理
	
	//spinner类型
	public static final int SPINNER_TYPE_BASE = 100;//编辑界面来自采购指令
	/**
	 * The spinner types run from 100 to 108 and are all different within this group.
	 */
	public static final int SPINNER_TYPE_ORDER = 101;//采购订单
	public static final int SPINNER_TYPE_REMARK = 102;//采购备注
	public static final int SPINNER_TYPE_FORWARD = 103;//转单
	public static final int SPINNER_TYPE_REVOKE = 104;//撤回
	public static final int SPINNER_TYPE_EDIT_FORWARD = 105;//编辑界面来自转单
	public static final int SPINNER_TYPE_MODIFY_DELETE = 106;//修订
	public static final int SPINNER_TYPE_WX_SMS = 107;//微信短信
	public static final int SPINNER_TYPE_ORDER_DETAIL = 108;//订单明细
	
	//枚举handler传递参数
	public static final int MESSAGE_CLICK = 0;//消息传递参数what，单行选择
	/**
	 * The message codes run from 0 to 5 and are all different within this group.
	 */
	public static final int MESSAGE_LONG_CLICK = 1;//供应商订单多选
	public static final int MESSAGE_READ = 2;//蓝牙连接消息
	public static final int MESSAGE_WRITE = 3;//蓝牙数据
	public static final int MESSAGE_DEVICE_NAME = 4;//连接设备名称
	public static final int MESSAGE_TOAST = 5;//文本消息
	
	/**
	 * This shares the value 1 with MESSAGE_LONG_CLICK, so a handler that receives both kinds
	 * cannot tell them apart by the number alone.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;//连接設備狀態改變
	
	/**
	 * These are declared out of numeric order: big is 1, small is 2, and dialog is 3.
	 */
	public static final int TYPE_DIALOG = 3;
	public static final int TYPE_BIG = 1;
	public static final int TYPE_SMALL = 2;
	
	//权限
	public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";
	/**
	 * These are platform permission names. Each one must match the exact string the platform
	 * defines in order to be requested or granted.
	 */
	public static final String PERMISSION_WRITE_SMS = "android.permission.WRITE_SMS";
	public static final String PERMISSION_READ_CONTACTS = "android.permission.READ_CONTACTS";
	public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
	
	//极光推送消息传递
	public static final String JPUSH_PARAMETER_OID = "o_id";
	/**
	 * These are keys read from push message extras, and they must match the field names carried in
	 * the incoming message.
	 */
	public static final String JPUSH_PARAMETER_SENDER = "sender";
	public static final String JPUSH_PARAMETER_TAB = "tab";
	public static final String JPUSH_PARAMETER_O_STATE = "o_state";
	public static final String JPUSH_PARAMETER_DATE = "date";
	public static final String JPUSH_PARAMETER_CONTENTS = "contents";
	
	//手势密码锁类型
	public static final int LOCK_TYPE_SET_PASSWORD = 1;//设置手势密码
	/**
	 * The lock modes run from 1 to 5 and are all different. Zero is not any mode, so an int read
	 * with a default of 0 matches none of them.
	 */
	public static final int LOCK_TYPE_LOGIN_SET_PASSWORD = 2;//登录后设置手势密码
	public static final int LOCK_TYPE_VERIFY_PASSWORD = 3;//验证手势密码
	public static final int LOCK_TYPE_LOGIN_VERIFY_PASSWORD = 4;//登录后验证手势密码
	public static final int LOCK_TYPE_MODIFY_PASSWORD = 5;//修改手势密码
	
	public static final String XML_MODEL = "model";
}
