package com.welvilin.food.mvp.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.welvilin.food.BuildConfig;
import com.welvilin.food.R;
import com.welvilin.food.app.App;
import com.welvilin.food.app.Constants;
import com.welvilin.food.app.http.Fault;
import com.welvilin.food.app.http.business.library.Unit;
import com.welvilin.food.app.http.business.loan.Loan;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.app.http.business.user.UserLoader;
import com.welvilin.food.app.utils.ACache;
import com.welvilin.food.app.utils.ChineseNumbers;
import com.welvilin.food.app.utils.DateFormatUtil;
import com.welvilin.food.app.utils.PinYin;
import com.welvilin.food.app.utils.SharedPreferenceUtil;
import com.welvilin.food.app.utils.ToastUtil;
import com.welvilin.food.mvp.model.entity.Contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import rx.functions.Action1;

/**
 * Helpers shared by the screens: text checks, keyboard, images, permissions screens, push
 * registration, share texts and the phone book.
 */
public class CommonUtil {

    /**
     * Mainland mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Symbols that names (shops, staff, categories, foods, units) may not contain: they clash
     * with the separators the app joins and splits such texts with, or with the server's
     * filters.
     */
    private static final String ILLEGAL_SYMBOLS =
            "`~!@#$%^&*=|{}[]<>?\\'\";:,"
                    + "！￥…—【】‘’“”；：，？、《》·";

    /**
     * Separators between spoken items in a recognised phrase.
     */
    private static final Pattern SPEECH_SEPARATOR = Pattern.compile("[，,。.、；;！!？?\\s]+");

    /**
     * Longest side of an uploaded avatar, in pixels.
     */
    private static final int UPLOAD_MAX_SIDE = 800;
    private static final int UPLOAD_QUALITY = 80;

    /******************************************
     * Text
     ******************************************/

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The int value of an id kept as text; null, blank or unreadable text gives 0.
     */
    public static int parseInt(String str) {
        if (str == null) {
            return 0;
        }
        String value = str.trim();
        if (value.length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                // Ids sometimes arrive as "12.0".
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * True when the text holds an emoji or other pictograph, or one of ILLEGAL_SYMBOLS. Letters
     * of any script, digits, spaces and ( ) - _ . / + are allowed.
     */
    public static boolean hasIllegalCharacter(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if (isPictograph(cp) || ILLEGAL_SYMBOLS.indexOf(cp) >= 0) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isPictograph(int cp) {
        if (Character.isSupplementaryCodePoint(cp)) {
            // Emoji and other symbols outside the BMP. Rare CJK characters (plane 2) are letters.
            return !Character.isLetter(cp);
        }
        return (cp >= 0x2600 && cp <= 0x27BF)      // misc symbols, dingbats
                || (cp >= 0x2B00 && cp <= 0x2BFF)  // arrows and stars used as emoji
                || (cp >= 0xFE00 && cp <= 0xFE0F)  // variation selectors
                || cp == 0x200D                    // zero-width joiner
                || cp == 0x20E3                    // keycap
                || (cp >= 0xE000 && cp <= 0xF8FF); // private use (vendor emoji)
    }

    /**
     * 1 when the server's version is newer than this build's VERSION_NAME, -1 when older, 0 when
     * equal or unreadable. Versions compare part by part as numbers: "1.10.0" is newer than
     * "1.9.3", and "1.0" equals "1.0.0".
     */
    public static int compareVersion(String serverVersion) {
        if (isEmpty(serverVersion)) {
            return 0;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] local = BuildConfig.VERSION_NAME.trim().split("\\.");
        int length = Math.max(server.length, local.length);
        for (int i = 0; i < length; i++) {
            long s = i < server.length ? versionPart(server[i]) : 0;
            long l = i < local.length ? versionPart(local[i]) : 0;
            if (s > l) {
                return 1;
            } else if (s < l) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The leading digits of a version part ("3-beta" gives 3); none gives 0.
     */
    private static long versionPart(String part) {
        int end = 0;
        String value = part.trim();
        while (end < value.length() && end < 18 && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(value.substring(0, end));
    }

    /**
     * True when the second field of a power string ("manager,examiner,reports", e.g. "1,1,0")
     * is "1": the user may audit orders.
     */
    public static boolean checkAudit(String power) {
        if (power == null) {
            return false;
        }
        String[] fields = power.split(",");
        return fields.length > 1 && "1".equals(fields[1].trim());
    }

    /******************************************
     * Network replies
     ******************************************/

    /**
     * Shows why a request failed: the server's message for a Fault (a non-zero errcode), a
     * generic network error for anything else (no connection, timeout, unreadable reply).
     */
    public static void httpError(Throwable throwable) {
        if (throwable instanceof Fault && !isEmpty(throwable.getMessage())) {
            ToastUtil.shortShow(throwable.getMessage());
        } else {
            ToastUtil.shortShow(R.string.net_error);
        }
    }

    /******************************************
     * Keyboard
     ******************************************/

    /**
     * Shows the soft keyboard for view (which takes the focus), or hides it.
     */
    public static void showKeyboard(View view, boolean show) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens (show) or closes the soft keyboard when no particular view is at hand, for example
     * after a dialog with an input field is dismissed.
     */
    public static void chageInputState(Context context, boolean show) {
        if (context == null) {
            return;
        }
        if (!show && context instanceof Activity) {
            hideKeyboard((Activity) context);
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } else if (imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /******************************************
     * Screen
     ******************************************/

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dip2px(context, 24);
    }

    public static int dip2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /******************************************
     * Images
     ******************************************/

    /**
     * Loads an image into view: an http(s) URL, a content/file URI, or a local file path.
     * placeholder (a drawable or colour resource) shows while loading, on failure and when
     * there is nothing to load.
     */
    public static void loadImage(Context context, String pathOrUrl, ImageView view, int placeholder) {
        if (view == null) {
            return;
        }
        if (isEmpty(pathOrUrl) || pathOrUrl.trim().length() == 0) {
            Picasso.with(context).cancelRequest(view);
            if (placeholder != 0) {
                view.setImageResource(placeholder);
            } else {
                view.setImageDrawable(null);
            }
            return;
        }
        String source = pathOrUrl.trim();
        RequestCreator request;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            request = Picasso.with(context).load(source);
        } else if (source.startsWith("content://") || source.startsWith("file://")
                || source.startsWith("android.resource://")) {
            request = Picasso.with(context).load(Uri.parse(source));
        } else {
            // A local file, such as a freshly cropped avatar: read it anew each time, since a
            // file at the same path can change.
            request = Picasso.with(context).load(new File(source))
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        if (placeholder != 0) {
            request = request.placeholder(placeholder).error(placeholder);
        }
        request.into(view);
    }

    /**
     * The bitmap as PNG bytes, for a WeChat thumbnail; recycles it when asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException ignored) {
        }
        return result;
    }

    /**
     * The image at path as Base64 (no line breaks) of a JPEG whose longer side is at most
     * UPLOAD_MAX_SIDE pixels, for users/file_upload. "" when the file cannot be decoded.
     */
    public static String bitmapToString(String path) {
        if (isEmpty(path)) {
            return "";
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return "";
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= UPLOAD_MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > UPLOAD_MAX_SIDE) {
            float scale = (float) UPLOAD_MAX_SIDE / longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, output);
        bitmap.recycle();
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A file path for an image picked from the gallery. When the provider gives no path (newer
     * systems, cloud documents), the image is copied into the cache folder and that copy's path
     * is returned. null when the image cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            path = getDocumentPath(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        }
        if (!isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            String[] split = docId.split(":");
            if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            try {
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            String[] split = docId.split(":");
            if (split.length > 1) {
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + " = ?",
                        new String[]{split[1]});
            }
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection,
                                          String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        File file = new File(context.getCacheDir(), "pick_" + DateFormatUtil.getPicTimeStr() + ".jpg");
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /******************************************
     * Settings screens
     ******************************************/

    /**
     * Opens this app's system settings page, where permissions are granted. The result arrives
     * with request code 1003 (Constants.REQUEST_PERMISSION), on which the screens check again.
     */
    public static void goToPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivityForResult(intent, Constants.REQUEST_PERMISSION);
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS),
                    Constants.REQUEST_PERMISSION);
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the settings page where this app's notifications are switched on; the result
     * arrives with requestCode.
     */
    public static void requestPermission(Activity activity, int requestCode) {
        String packageName = activity.getPackageName();
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null)), requestCode);
        }
    }

    /******************************************
     * Push
     ******************************************/

    /**
     * Binds this device to the user's push alias (tags are left as they are); the result comes
     * to callback. A Huawei push token received earlier (HwReceiver) is registered for userId
     * too.
     */
    public static void initPush(Context context, String alias, int userId, TagAliasCallback callback) {
        JPushInterface.setAliasAndTags(context.getApplicationContext(), alias, null,
                callback);
        String token = SharedPreferenceUtil.getToken();
        if (!isEmpty(token)) {
            new UserLoader().tokenRegister(userId, token).subscribe(IGNORE_STRING, IGNORE_ERROR);
        }
    }

    /**
     * On logout: detaches the Huawei push token from userId by registering an empty token. Does
     * nothing when this device never received such a token.
     */
    public static void unRegisterHWToken(int userId) {
        if (!isEmpty(SharedPreferenceUtil.getToken())) {
            new UserLoader().tokenRegister(userId, "").subscribe(IGNORE_STRING, IGNORE_ERROR);
        }
    }

    private static final Action1<String> IGNORE_STRING = new Action1<String>() {
        @Override
        public void call(String s) {
        }
    };

    private static final Action1<Throwable> IGNORE_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
        }
    };

    /******************************************
     * Orders and sharing
     ******************************************/

    /**
     * The web page of the given orders: loanIds are loan ids joined by commas (a trailing comma
     * is dropped).
     */
    public static String getShareUrl(String loanIds) {
        String ids = loanIds == null ? "" : loanIds.trim();
        while (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return Constants.URL_ORDER_SHARE + ids;
    }

    /**
     * The order's goods for a WeChat card, one product group a line:
     * "蔬菜：土豆5斤，白菜0斤".
     */
    public static String getWXContent(Order order) {
        StringBuilder sb = new StringBuilder();
        if (order == null || order.detail == null) {
            return "";
        }
        for (Order.Product product : order.detail) {
            String content = product.getContentForShare();
            if (isEmpty(content)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("\n");
            }
            if (!isEmpty(product.product_name)) {
                sb.append(product.product_name).append("：");
            }
            sb.append(content);
        }
        return sb.toString();
    }

    /**
     * The whole order as plain text for QQ, which receives no link of its own: the title
     * ("<shop><date>的订单"), the goods as in getWXContent, and the order page's link.
     */
    public static String getShareContent(Order order) {
        if (order == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String date = "";
        try {
            date = DateFormatUtil.getMonthDay(Long.parseLong(order.create_at));
        } catch (Exception e) {
            // Leave the date out when create_at is not Unix seconds.
        }
        String shop = order.shop_name == null ? "" : order.shop_name;
        sb.append(App.getInstance().getString(R.string.wx_share_title, shop + date));
        String goods = getWXContent(order);
        if (!isEmpty(goods)) {
            sb.append("\n").append(goods);
        }
        StringBuilder ids = new StringBuilder();
        if (order.detail != null) {
            for (Order.Product product : order.detail) {
                if (!isEmpty(product.loan_id)) {
                    ids.append(product.loan_id).append(",");
                }
            }
        }
        if (ids.length() > 0) {
            sb.append("\n").append(getShareUrl(ids.toString()));
        }
        return sb.toString();
    }

    /**
     * Template groups rebuilt from an order's products, all with the given supplier.
     */
    public static ArrayList<Loan.DemoArrayBean> getDemoArray(ArrayList<Order.Product> products,
                                                             Contact supplier) {
        ArrayList<Loan.DemoArrayBean> list = new ArrayList<>();
        if (products == null) {
            return list;
        }
        Contact contact = supplier == null ? new Contact() : supplier;
        for (Order.Product product : products) {
            list.add(new Loan.DemoArrayBean(product, contact));
        }
        return list;
    }

    /******************************************
     * Speech input
     ******************************************/

    /**
     * A recognised phrase as "<food><quantity><unit>" items, each highlighted with bgColor and
     * joined by "，" (the separator the speech panel and the order screens split on). Chinese
     * numerals become digits: "五花肉五十六斤" gives "五花肉56斤", "五十六斤大白菜" gives
     * "大白菜56斤" when 斤 is among the units.
     */
    public static SpannableString getFoodSpannable(String text, ArrayList<Unit> units, int bgColor) {
        StringBuilder sb = new StringBuilder();
        ArrayList<int[]> ranges = new ArrayList<>();
        if (text != null) {
            for (String piece : SPEECH_SEPARATOR.split(text)) {
                if (piece.length() == 0) {
                    continue;
                }
                String item = toFoodItem(piece, units);
                if (item.length() == 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("，");
                }
                ranges.add(new int[]{sb.length(), sb.length() + item.length()});
                sb.append(item);
            }
        }
        SpannableString ss = new SpannableString(sb.toString());
        for (int[] range : ranges) {
            ss.setSpan(new BackgroundColorSpan(bgColor), range[0], range[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * One spoken item with its Chinese quantity turned into digits. The unit is the first of
     * units found in the text (ChineseNumbers.getUnit); the quantity is the run of numerals right
     * before it, or at the end when no unit is said. Without a unit list, ChineseNumbers'
     * own parsing (which knows 斤) is used.
     */
    private static String toFoodItem(String piece, ArrayList<Unit> units) {
        if (units == null || units.isEmpty()) {
            return ChineseNumbers.parseChinese(piece);
        }
        String unit = ChineseNumbers.getUnit(piece, units);
        if (isEmpty(unit)) {
            String number = ChineseNumbers.spiltDao(piece, piece.length());
            if (number.length() == 0 || number.length() == piece.length()) {
                return piece;
            }
            return piece.substring(0, piece.length() - number.length())
                    + ChineseNumbers.convert(number);
        }
        int index = piece.indexOf(unit);
        String before = piece.substring(0, index);
        String after = piece.substring(index + unit.length());
        String number = ChineseNumbers.spiltDao(before, before.length());
        String name = before.substring(0, before.length() - number.length()) + after;
        String value;
        if (number.length() > 0) {
            value = String.valueOf(ChineseNumbers.convert(number));
        } else {
            // The quantity may already be in digits ("土豆5斤"), or missing.
            int start = before.length();
            while (start > 0 && (Character.isDigit(before.charAt(start - 1))
                    || before.charAt(start - 1) == '.')) {
                start--;
            }
            value = before.substring(start);
            name = before.substring(0, start) + after;
        }
        return name + value + unit;
    }

    /******************************************
     * Phone book
     ******************************************/

    /**
     * The phone book's mobile numbers, keyed by number (spaces, dashes and a +86 prefix
     * removed; numbers that are not mainland mobiles are left out). Each Contact has the
     * display name, the mobile, mSortStr (its pinyin initial, "#" for names that do not start
     * with a letter or Chinese character, followed by the name's full pinyin) and mSortKey (its
     * place in the phone book), which the import screen sorts on. The map is also kept in the
     * cache as "cache_contact_map" for the contact screens. Runs a query, so call it off the
     * main thread; READ_CONTACTS must be granted.
     */
    public static HashMap<String, Contact> getPhoneContracts(Context context) {
        HashMap<String, Contact> map = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (cursor != null) {
                int position = 0;
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String mobile = normalizeMobile(cursor.getString(1));
                    if (!isMobileNO(mobile) || map.containsKey(mobile)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(name)) {
                        name = mobile;
                    }
                    Contact contact = new Contact(name.trim(), mobile);
                    contact.mSortStr = sortString(contact.name);
                    contact.mSortKey = position++;
                    map.put(mobile, contact);
                }
            }
        } catch (SecurityException e) {
            // READ_CONTACTS was withdrawn meanwhile: an empty phone book.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ACache.get(context).put(Constants.CACHE_CONTACT_MAP, new HashMap<>(map));
        return map;
    }

    private static String normalizeMobile(String number) {
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && digits.length() == 13) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /**
     * The section letter PinYin gives the name (the contact lists group by it), then the whole
     * name in lower-case toneless pinyin, so names sort by sound within their letter.
     */
    private static String sortString(String name) {
        String initial = PinYin.getPinYin(name);
        initial = initial.length() > 0 ? initial.substring(0, 1).toLowerCase() : "#";
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder(initial);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // Not reachable with the format above.
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
