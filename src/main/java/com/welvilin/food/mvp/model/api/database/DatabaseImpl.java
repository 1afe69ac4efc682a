package com.welvilin.food.mvp.model.api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvilin.food.app.App;
import com.welvilin.food.app.http.business.loan.Order;
import com.welvilin.food.mvp.model.entity.Contact;
import com.welvilin.food.mvp.model.entity.User;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * The local SQLite store: logged-in users (looked up by mobile), supplier contacts and draft
 * orders (status 0, kept on the phone until sent). Each row holds the columns it is searched by
 * plus the whole entity as Gson JSON; the row id is the entity's tableId. Every value reaches
 * SQLite as a bound parameter.
 */
public class DatabaseImpl {

    private static final String DB_NAME = "food.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_USER = "user";
    private static final String TABLE_CONTACT = "contact";
    private static final String TABLE_ORDER = "draft_order";

    private static final String COL_ID = "_id";
    private static final String COL_MOBILE = "mobile";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_U_ID = "u_id";
    private static final String COL_CREATE_AT = "create_at";
    private static final String COL_JSON = "json";

    private static Helper sHelper;
    private static Context sHelperContext;

    private final Helper mHelper;
    private final Gson mGson = new Gson();

    public DatabaseImpl() {
        mHelper = helper(App.getInstance());
    }

    /**
     * One open helper per application object. A new application object (as in tests) gets a
     * new helper.
     */
    private static synchronized Helper helper(Context context) {
        if (sHelper == null || sHelperContext != context) {
            sHelper = new Helper(context);
            sHelperContext = context;
        }
        return sHelper;
    }

    /******************************************
     * Users
     ******************************************/

    /**
     * The user stored for this mobile, or null when there is none.
     */
    public User queryUser(String mobile) {
        if (mobile == null) {
            return null;
        }
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_USER,
                new String[]{COL_ID, COL_JSON}, COL_MOBILE + " = ?", new String[]{mobile},
                null, null, COL_ID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                User user = fromJson(cursor.getString(1), User.class);
                if (user != null) {
                    user.tableId = cursor.getLong(0);
                }
                return user;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the user and sets its tableId to the new row.
     */
    public void insertUser(User user) {
        if (user == null) {
            return;
        }
        long rowId = mHelper.getWritableDatabase().insert(TABLE_USER, null, userValues(user));
        if (rowId != -1) {
            user.tableId = rowId;
        }
    }

    /**
     * Rewrites the row of user.tableId, mobile included, so a changed mobile is found under the
     * new number. A user without a tableId updates the row stored for its mobile, or is added.
     */
    public void updateUser(User user) {
        if (user == null) {
            return;
        }
        if (user.tableId == null) {
            User stored = queryUser(user.mobile);
            if (stored == null) {
                insertUser(user);
                return;
            }
            user.tableId = stored.tableId;
        }
        int rows = mHelper.getWritableDatabase().update(TABLE_USER, userValues(user),
                COL_ID + " = ?", new String[]{String.valueOf(user.tableId)});
        if (rows == 0) {
            insertUser(user);
        }
    }

    private ContentValues userValues(User user) {
        ContentValues values = new ContentValues();
        values.put(COL_MOBILE, user.mobile);
        values.put(COL_USER_ID, user.id);
        values.put(COL_JSON, mGson.toJson(user));
        return values;
    }

    /******************************************
     * Contacts
     ******************************************/

    /**
     * The contacts stored for user u_id, oldest first; empty when there are none.
     */
    public ArrayList<Contact> queryContacts(int u_id) {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_CONTACT,
                new String[]{COL_ID, COL_JSON}, COL_U_ID + " = ?",
                new String[]{String.valueOf(u_id)}, null, null, COL_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                Contact contact = fromJson(cursor.getString(1), Contact.class);
                if (contact != null) {
                    contact.setTableId(cursor.getLong(0));
                    contacts.add(contact);
                }
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    /**
     * Replaces the contacts stored for user u_id with these (the list the contact screen shows),
     * so queryContacts finds them.
     */
    public void saveContacts(int u_id, List<Contact> contacts) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete(TABLE_CONTACT, COL_U_ID + " = ?", new String[]{String.valueOf(u_id)});
        for (Contact contact : contacts) {
            ContentValues values = new ContentValues();
            values.put(COL_U_ID, u_id);
            values.put(COL_MOBILE, contact.mobile);
            values.put(COL_JSON, mGson.toJson(contact));
            db.insert(TABLE_CONTACT, null, values);
        }
    }

    /******************************************
     * Draft orders
     ******************************************/

    /**
     * The drafts of user u_id, newest first; empty when there are none. Their detail is not
     * built; callers run initDetail().
     */
    public ArrayList<Order> queryOrders(int u_id) {
        ArrayList<Order> orders = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE_ORDER,
                new String[]{COL_ID, COL_JSON}, COL_U_ID + " = ?",
                new String[]{String.valueOf(u_id)}, null, null,
                COL_CREATE_AT + " DESC, " + COL_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                Order order = fromJson(cursor.getString(1), Order.class);
                if (order != null) {
                    order.tableId = cursor.getLong(0);
                    orders.add(order);
                }
            }
        } finally {
            cursor.close();
        }
        return orders;
    }

    /**
     * Adds the draft and sets its tableId to the new row.
     */
    public void insertOrder(Order order) {
        if (order == null) {
            return;
        }
        long rowId = mHelper.getWritableDatabase().insert(TABLE_ORDER, null, orderValues(order));
        if (rowId != -1) {
            order.tableId = rowId;
        }
    }

    /**
     * Rewrites the draft of order.tableId; a draft without a tableId is added.
     */
    public void updateOrder(Order order) {
        if (order == null) {
            return;
        }
        if (order.tableId == null) {
            insertOrder(order);
            return;
        }
        mHelper.getWritableDatabase().update(TABLE_ORDER, orderValues(order),
                COL_ID + " = ?", new String[]{String.valueOf(order.tableId)});
    }

    /**
     * Deletes one draft; a null tableId deletes nothing.
     */
    public void delOrder(Long tableId) {
        if (tableId == null) {
            return;
        }
        mHelper.getWritableDatabase().delete(TABLE_ORDER, COL_ID + " = ?",
                new String[]{String.valueOf(tableId)});
    }

    /**
     * Deletes the drafts of user u_id created before dayStart (Unix seconds as text, e.g.
     * DateFormatUtil.getDayStart(0)), so only today's drafts remain.
     */
    public void delOverdueOrder(int u_id, String dayStart) {
        long start = parseSeconds(dayStart);
        mHelper.getWritableDatabase().delete(TABLE_ORDER,
                COL_U_ID + " = ? AND " + COL_CREATE_AT + " < ?",
                new String[]{String.valueOf(u_id), String.valueOf(start)});
    }

    private ContentValues orderValues(Order order) {
        ContentValues values = new ContentValues();
        values.put(COL_U_ID, order.u_id);
        values.put(COL_CREATE_AT, parseSeconds(order.create_at));
        values.put(COL_JSON, mGson.toJson(order));
        return values;
    }

    /******************************************
     * Helpers
     ******************************************/

    /**
     * Unix seconds from text; missing or unreadable text counts as 0.
     */
    private static long parseSeconds(String seconds) {
        if (seconds == null) {
            return 0;
        }
        try {
            return Long.parseLong(seconds.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private <T> T fromJson(String json, Class<T> type) {
        try {
            return mGson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USER + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_MOBILE + " TEXT, "
                    + COL_USER_ID + " INTEGER, "
                    + COL_JSON + " TEXT NOT NULL)");
            db.execSQL("CREATE INDEX idx_user_mobile ON " + TABLE_USER + " (" + COL_MOBILE + ")");
            db.execSQL("CREATE TABLE " + TABLE_CONTACT + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_U_ID + " INTEGER, "
                    + COL_MOBILE + " TEXT, "
                    + COL_JSON + " TEXT NOT NULL)");
            db.execSQL("CREATE INDEX idx_contact_u_id ON " + TABLE_CONTACT + " (" + COL_U_ID + ")");
            db.execSQL("CREATE TABLE " + TABLE_ORDER + " ("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_U_ID + " INTEGER, "
                    + COL_CREATE_AT + " INTEGER, "
                    + COL_JSON + " TEXT NOT NULL)");
            db.execSQL("CREATE INDEX idx_order_u_id ON " + TABLE_ORDER + " (" + COL_U_ID + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }
}
