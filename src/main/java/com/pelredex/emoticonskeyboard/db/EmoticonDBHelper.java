/*
 * Stores emoticon and sticker sets in two SQLite tables, emoticon_set and emoticons, which are
 * linked by the text set_id column rather than by row _id. A single shared helper comes from
 * getInstance, and closeConnecion drops it so that the next call builds a new one. Inserting a set
 * writes its row first, then writes each of its beans into the emoticons table under the same set
 * id. Reading sets queries the set table and then, for each set, runs a nested query for its
 * beans. An upgrade drops and recreates both tables, then re-runs the emoticon initialisation.
 */
package com.pelredex.emoticonskeyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.Bean.BeanType;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean.EmoticonType;
import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.pelredex.emoticonskeyboard.bean.StickerBean.StickerType;
import com.pelredex.emoticonskeyboard.utils.EmoticonsUtils;
import com.pelredex.emoticonskeyboard.utils.Utils;

import java.util.ArrayList;

import static android.provider.BaseColumns._ID;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonColumns.BEAN_NAME;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonColumns.BEAN_TYPE_ID;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonColumns.CONTENT;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonColumns.SET_ID;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonColumns.TYPE_ID;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.ICON;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.MENU_POSITION;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.SET_NAME;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.SET_TYPE_ID;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.VERSION;
import static com.pelredex.emoticonskeyboard.db.EmoticonTableColumns.EmoticonSetColumns.VISIBILITY;

public class EmoticonDBHelper extends SQLiteOpenHelper {

    private static String TAG = EmoticonDBHelper.class.getSimpleName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which discards
     * every stored set and bean.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "emoticon.db";
    public static final String DATABASE_PATH = "/data/com.clash.clashofrivals/databases/";

    private static final String TABLE_EMOTICON_SET = "emoticon_set";
    private static final String TABLE_EMOTICONS = "emoticons";

    /**
     * Both getInstance (static synchronized) and closeConnecion lock on EmoticonDBHelper.class, so
     * reads and resets of this field are serialised.
     */
    private static EmoticonDBHelper dbHelper;

    /***
     * Table Creation
     */

    /*EmoticonSetColumns*/
    private static final String CREATE_TABLE_EMOTICON_SET_STATEMENT = "CREATE TABLE " + TABLE_EMOTICON_SET
            + " ( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SET_ID + " TEXT NOT NULL, "
            + SET_NAME + " TEXT, "
            + SET_TYPE_ID + " INTEGER NOT NULL, "
            + TYPE_ID + " INTEGER NOT NULL, "
            + ICON + " TEXT NOT NULL, "
            + VISIBILITY + " INTEGER, "
            + MENU_POSITION + " INTEGER, "
            + VERSION + " INTEGER NOT NULL "
            + ");";
    /*EmoticonColumns*/
    private static final String CREATE_TABLE_EMOTICONS_STATEMENT = "CREATE TABLE " + TABLE_EMOTICONS
            + " ( "
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + SET_ID + " TEXT NOT NULL, "
            + BEAN_TYPE_ID + " INTEGER NOT NULL, "
            + TYPE_ID + " INTEGER NOT NULL, "
            + CONTENT + " TEXT NOT NULL, "
            + BEAN_NAME + " TEXT NOT NULL"
            + ");";

    /**
     * Kept only so that onUpgrade can reset the init flag and re-populate the tables.
     */
    private Context mContext;

    private EmoticonDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; contexts passed in later are ignored until
     * closeConnecion clears the instance.
     */
    public static synchronized EmoticonDBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new EmoticonDBHelper(context);
        }
        return dbHelper;
    }

    /**
     * Closes whichever instance is currently shared, not necessarily this one, and clears it so
     * that the next getInstance creates a fresh helper.
     */
    public void closeConnecion() {
        synchronized (EmoticonDBHelper.class) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Insert Functions....
     */
    public long insertEmoticonSet(EmoticonSetBean set) {
        // Returns the new set row id, or -1 if set is null, its set id is empty, or the insert
        // fails. Beans are still written when the set row insert returns -1.
        SQLiteDatabase db = getWritableDatabase();
        long id = -1;
        if (set != null && db != null) {
            // The set id is required because set_id is NOT NULL and is the only key tying bean
            // rows back to their set.
            if (TextUtils.isEmpty(set.getSetId()))
                return -1;

            ContentValues cv = new ContentValues();
            cv.put(SET_ID, set.getSetId());
            cv.put(SET_NAME, set.getSetName());
            cv.put(SET_TYPE_ID, set.getSetTypeId());
            cv.put(TYPE_ID, set.getTypeId());
            cv.put(ICON, set.getIcon());
            // Stored as 1 or 0; queryEmoticonSet reads any value other than 1 back as hidden.
            cv.put(VISIBILITY, set.isVisible() ? 1 : 0);
            cv.put(MENU_POSITION, set.getMenuPosition());
            cv.put(VERSION, set.getVersion());
            try {
                id = db.insert(TABLE_EMOTICON_SET, null, cv);
            } catch (SQLiteConstraintException ignored) {
                ignored.printStackTrace();
            }
            ArrayList<Bean> beanList = set.getBeanList();
            if (beanList != null) {
                // Each bean is cast to the class matching the set's type, so a list mixing bean
                // kinds throws ClassCastException. Types other than EMOTICON and STICKER write no
                // beans.
                switch (BeanType.fromInteger(set.getSetTypeId())) {
                    case EMOTICON:
                        for (Bean bean : beanList)
                            insertEmoticonBean(db, (EmoticonBean) bean, set.getSetId());
                        break;
                    case STICKER:
                        for (Bean bean : beanList)
                            insertStickerBean(db, (StickerBean) bean, set.getSetId());
                        break;
                }
            }

        }
        return id;
    }

    /**
     * Takes the caller's db handle so insertEmoticonSet reuses one connection. Returns the row id,
     * or -1 if the insert fails.
     */
    public long insertEmoticonBean(SQLiteDatabase db, EmoticonBean bean, String setId) {
        ContentValues cv = new ContentValues();
        cv.put(SET_ID, setId);
        cv.put(BEAN_TYPE_ID, bean.getBeanType().getValue());
        cv.put(TYPE_ID, bean.getEmoticonType().getValue());
        cv.put(CONTENT, bean.getContent());
        cv.put(BEAN_NAME, bean.getBeanName());
        try {
            return db.insert(TABLE_EMOTICONS, null, cv);
        } catch (SQLiteConstraintException ignored) {
        }
        return -1;

    }

    /**
     * Shares the emoticons table with emoticon beans, and bean_type_id tells the two apart. The
     * type_id column holds the sticker type here instead of the emoticon type.
     */
    public long insertStickerBean(SQLiteDatabase db, StickerBean bean, String setId) {
        ContentValues cv = new ContentValues();
        cv.put(SET_ID, setId);
        cv.put(BEAN_TYPE_ID, bean.getBeanType().getValue());
        cv.put(TYPE_ID, bean.getStickerType().getValue());
        cv.put(CONTENT, bean.getContent());
        cv.put(BEAN_NAME, bean.getBeanName());
        long id = -1;
        try {
            id = db.insert(TABLE_EMOTICONS, null, cv);
            Log.e("STICKER","INSERT:"+id);
            return id;
        } catch (SQLiteConstraintException ignored) {
        }
        return id;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created.
        Log.e(TAG, "onCreate : called");
        db.execSQL(CREATE_TABLE_EMOTICON_SET_STATEMENT);
        db.execSQL(CREATE_TABLE_EMOTICONS_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No foreign keys link the tables, so drop order does not matter; every stored row is lost
        // here.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMOTICON_SET);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMOTICONS);
        onCreate(db);
        Utils.setIsInitDb(mContext,false);
        // Uses the context kept from construction, because onUpgrade receives no context of its
        // own.
        EmoticonsUtils.initEmoticonsDB(mContext);
    }

    /**
     * Only content and bean_name come from the cursor; bean type, type id and set id all come from
     * the arguments. For example, an EMOTICON set with three matching rows yields three
     * EmoticonBeans, each carrying the set's type id.
     */
    public ArrayList<Bean> queryAllBeanList(String query, String setId, int beanTypeId, int typeId) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
        BeanType beanType;
        try {
            final int count = c.getCount();
            Log.i("ALL BEAN","COUNT: "+count);
            Bean bean;
            ArrayList<Bean> list = new ArrayList<>();
            // No rows gives null, not an empty list, and queryEmoticonSet passes that null
            // straight into EmoticonSetBean.
            if (count <= 0)
                return null;
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                beanType = BeanType.fromInteger(beanTypeId);
                switch (beanType) {
                    case EMOTICON:
                        String content = c.getString(c.getColumnIndex(CONTENT));
                        String beanName = c.getString(c.getColumnIndex(BEAN_NAME));
                        bean = new EmoticonBean(BeanType.EMOTICON, EmoticonType.fromInteger(typeId), setId, content, beanName);
                        list.add(bean);
                        break;
                    case STICKER:
                        content = c.getString(c.getColumnIndex(CONTENT));
                        beanName = c.getString(c.getColumnIndex(BEAN_NAME));
                        bean = new StickerBean(BeanType.STICKER, StickerType.fromInteger(typeId), setId, content, beanName);
                        list.add(bean);
                        break;
                }
                c.moveToNext();
            }
            return list;
        } finally {
            // Runs on the early null return as well, so the cursor is always closed.
            c.close();
        }
    }

    public ArrayList<EmoticonBean> queryAllEmoticonBeans() {
        // The id is quoted, but SQLite applies the INTEGER affinity of bean_type_id, so '1' still
        // matches a stored 1.
        String query = "select * from " + TABLE_EMOTICONS + " where " + BEAN_TYPE_ID + " = '" + BeanType.EMOTICON.getValue() + "'";
        return queryEmoticonBeanList(query);
    }

    public ArrayList<EmoticonSetBean> queryAllEmoticonSet() {
        String query = "select * from " + TABLE_EMOTICON_SET;
        return queryEmoticonSet(query);
    }

    /**
     * Every row becomes an EmoticonBean typed EMOTICON, whatever its stored bean_type_id. Returns
     * null when the query matches no rows.
     */
    public ArrayList<EmoticonBean> queryEmoticonBeanList(String query) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery(query, null);
        try {
            final int count = c.getCount();
            EmoticonBean bean;
            ArrayList<EmoticonBean> list = new ArrayList<>();
            if (count <= 0)
                return null;
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                String setId = c.getString(c.getColumnIndex(SET_ID));
                int beantypeId = c.getInt(c.getColumnIndex(BEAN_TYPE_ID));
                int typeId = c.getInt(c.getColumnIndex(TYPE_ID));
                String content = c.getString(c.getColumnIndex(CONTENT));
                String beanName = c.getString(c.getColumnIndex(BEAN_NAME));
                bean = new EmoticonBean(BeanType.EMOTICON, EmoticonType.fromInteger(typeId), setId, content, beanName);
                list.add(bean);
                c.moveToNext();
            }
            return list;
        } finally {
            c.close();
        }
    }

    /**
     * The outer cursor stays open while each set runs its nested bean query. Any SQLiteException,
     * in this query or in the nested bean queries, turns the whole result into null, and so does a
     * query with no rows.
     */
    public ArrayList<EmoticonSetBean> queryEmoticonSet(String query) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            c = db.rawQuery(query, null);
            final int count = c.getCount();
            EmoticonSetBean bean;
            ArrayList<EmoticonSetBean> list = new ArrayList<>();
            if (count <= 0)
                return null;
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                String setId = c.getString(c.getColumnIndex(SET_ID));
                String setName = c.getString(c.getColumnIndex(SET_NAME));
                int setTypeId = c.getInt(c.getColumnIndex(SET_TYPE_ID));
                int typeId = c.getInt(c.getColumnIndex(TYPE_ID));
                String icon = c.getString(c.getColumnIndex(ICON));
                // A NULL visibility reads as 0 through getInt, so it counts as hidden.
                boolean visibility = c.getInt(c.getColumnIndex(VISIBILITY)) == 1;
                int menuPosition = c.getInt(c.getColumnIndex(MENU_POSITION));
                int version = c.getInt(c.getColumnIndex(VERSION));
                ArrayList<Bean> beanList = null;
                if (!TextUtils.isEmpty(setId)) {
                    // sqlEscapeString quotes the id and doubles any apostrophe, so an id such as
                    // it's becomes 'it''s'.
                    String qr = "select * from " + TABLE_EMOTICONS + " where " + SET_ID + " = " + DatabaseUtils.sqlEscapeString(setId);
                    beanList = queryAllBeanList(qr, setId, setTypeId, typeId);
                }
                bean = new EmoticonSetBean(setId, setName, setTypeId, typeId, visibility, menuPosition, version, icon, beanList);
                list.add(bean);
                c.moveToNext();
            }
            return list;
        } catch (SQLiteException e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }
    }

    /**
     * Java prefers the non-varargs overload, so a single String argument runs
     * queryEmoticonSet(String query) as raw SQL; to look up one id, pass it as an array. For
     * example, ids a and b give "... where set_id = 'a'  or set_id = 'b' ".
     */
    public ArrayList<EmoticonSetBean> queryEmoticonSet(String... setIds) {
        if (setIds != null && setIds.length != 0) {
            String query = "select * from " + TABLE_EMOTICON_SET + " where ";
            for (int i = 0; i < setIds.length; i++) {
                if (i != 0)
                    query += " or ";
                // A null element becomes the string "null" and matches only a set whose id is
                // literally null.
                query += SET_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(setIds[i])) + " ";
            }
            return queryEmoticonSet(query);
        }
        return null;
    }
}
