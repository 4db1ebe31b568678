/*
 * Seeds the emoticon database with five fixed sets built from BeanDefinitions arrays, and reads
 * the stored sets back for the keyboards. initEmoticonsDB checks a preferences flag kept by Utils.
 * When the flag is unset, it starts a thread that runs fillEmoticonsDB, which inserts all five
 * sets in one transaction and sets the flag only after the commit. getBuilder and getSimpleBuilder
 * both use getVisibleSets, which returns the visible sets sorted by menu position; that order
 * drives the toolbar buttons and the pages.
 */
package com.pelredex.emoticonskeyboard.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelredex.emoticonskeyboard.bean.Bean;
import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;
import com.pelredex.emoticonskeyboard.bean.StickerBean;
import com.pelredex.emoticonskeyboard.db.EmoticonDBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the emoticon database from BeanDefinitions and builds the set lists the keyboards show.
 */
public class EmoticonsUtils {

    private static final String TAG = EmoticonsUtils.class.getSimpleName();

    /** Set of the default emoji (BeanDefinitions.DEFAULT_EMOTICONS_ARRAY, drawable icons). */
    private static final String EMOTICON_EMOJI_ID = "emoticon_emoji";
    /**
     * Version stored with each set built here.
     */
    private static final int SET_VERSION = 1;

    /**
     * Fills the database once (Utils.isInitDb), on a worker thread: it may be called from
     * EmoticonDBHelper.onUpgrade, while the database is still being opened.
     */
    public static void initEmoticonsDB(Context context) {
        // Quick check on the caller's thread. fillEmoticonsDB checks again under its lock, because
        // two calls can both pass here before either one sets the flag.
        if (Utils.isInitDb(context)) {
            return;
        }

        // The thread keeps only the application context, so a short-lived caller such as an
        // activity is not held while the database fills.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fillEmoticonsDB(appContext);
            }
        }).start();
    }

    /**
     * Every visible set, stickers included (clan chat).
     */
    public static EmoticonsKeyboardBuilder getBuilder(Context context) {
        // Reads the database at call time, so a call made while filling is still running sees only
        // the sets stored so far.
        return new EmoticonsKeyboardBuilder(getVisibleSets(context, false));
    }

    /**
     * The emoticon sets only, for text-only fields (messages).
     */
    public static EmoticonsKeyboardBuilder getSimpleBuilder(Context context) {
        return new EmoticonsKeyboardBuilder(getVisibleSets(context, true));
    }

    /**
     * Static synchronized, so fills from all threads run one at a time on the class lock.
     */
    private static synchronized void fillEmoticonsDB(Context context) {
        // A second call may have waited for the first one to finish.
        if (Utils.isInitDb(context)) {
            return;
        }

        EmoticonDBHelper dbHelper = EmoticonDBHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All five inserts share one transaction. If any insert throws, endTransaction rolls them
        // all back and the flag stays unset, so the next initEmoticonsDB call tries again.
        db.beginTransaction();
        try {
            // The last argument is the menu position, 0 to 4, which getVisibleSets sorts by.
            dbHelper.insertEmoticonSet(emoticonSet(BeanDefinitions.EMOTICON_EXPRESSION_ID, "Expression",
                    EmoticonBean.EmoticonType.CUSTOM_EMOTICON, BeanDefinitions.CUSTOM_EMOTICONS_EXPRESSION_ARRAY, 0));
            dbHelper.insertEmoticonSet(emoticonSet(EMOTICON_EMOJI_ID, "Emoji",
                    EmoticonBean.EmoticonType.DEFAULT_EMOTICON, BeanDefinitions.DEFAULT_EMOTICONS_ARRAY, 1));
            dbHelper.insertEmoticonSet(stickerSet(BeanDefinitions.STICKER_CLASHFOX_ID, "Fox",
                    StickerBean.StickerType.DEFAULT_STICKER, BeanDefinitions.DEFAULT_STICKERS_CLASHFOX_ARRAY, 2));
            dbHelper.insertEmoticonSet(stickerSet(BeanDefinitions.STICKER_CLASHFOX_ANIM_ID, "Fox animated",
                    StickerBean.StickerType.DEFAULT_ANIM_STICKER, BeanDefinitions.DEFAULT_STICKERS_CLASHFOX_ANIM_ARRAY, 3));
            dbHelper.insertEmoticonSet(stickerSet(BeanDefinitions.STICKER_SNOOPY_MOOD_ID, "Snoopy",
                    StickerBean.StickerType.DEFAULT_STICKER, BeanDefinitions.DEFAULT_STICKERS_SNOOPY_MOOD_ARRAY, 4));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached only after a commit; apply updates the in-memory preferences at once, so the
        // next isInitDb call sees the flag.
        Utils.setIsInitDb(context, true);
        Log.i(TAG, "fillEmoticonsDB : done");
    }

    /**
     * Entries are "file name,content" ("Expression_1.png,[Smile]"); the set icon is the first
     * file.
     */
    private static EmoticonSetBean emoticonSet(String setId, String setName, EmoticonBean.EmoticonType type,
                                               String[] entries, int menuPosition) {
        ArrayList<Bean> beanList = new ArrayList<>();
        for (String entry : entries) {
            // Splits at the first comma only, so later commas stay in the content. An entry with
            // no comma makes indexOf return -1, and substring then throws.
            int comma = entry.indexOf(',');
            String name = entry.substring(0, comma).trim();
            // For "Expression_1.png,[Smile]" the comma is at index 16, which gives the name
            // "Expression_1.png" and the content "[Smile]".
            String content = entry.substring(comma + 1).trim();
            beanList.add(new EmoticonBean(Bean.BeanType.EMOTICON, type, setId, content, name));
        }
        // entries must not be empty, or this index throws.
        String icon = entries[0].substring(0, entries[0].indexOf(',')).trim();

        return new EmoticonSetBean(setId, setName, Bean.BeanType.EMOTICON.getValue(), type.getValue(), true,
                menuPosition, SET_VERSION, icon, beanList);
    }

    /**
     * Entries are file names in the set's asset folder; the set icon is the first one.
     */
    private static EmoticonSetBean stickerSet(String setId, String setName, StickerBean.StickerType type,
                                              String[] entries, int menuPosition) {
        ArrayList<Bean> beanList = new ArrayList<>();
        for (String entry : entries) {
            String name = entry.trim();
            beanList.add(new StickerBean(Bean.BeanType.STICKER, type, setId, name, name));
        }

        return new EmoticonSetBean(setId, setName, Bean.BeanType.STICKER.getValue(), type.getValue(), true,
                menuPosition, SET_VERSION, entries[0].trim(), beanList);
    }

    private static List<EmoticonSetBean> getVisibleSets(Context context, boolean emoticonsOnly) {
        List<EmoticonSetBean> sets = new ArrayList<>();
        // A null result from the query counts as no sets and gives an empty list.
        ArrayList<EmoticonSetBean> allSets = EmoticonDBHelper.getInstance(context).queryAllEmoticonSet();
        if (allSets != null) {
            for (EmoticonSetBean set : allSets) {
                // Keeps visible sets only. With emoticonsOnly set, it also drops each set whose
                // type id is not the emoticon bean type, such as the sticker sets.
                if (set.isVisible() && (!emoticonsOnly || set.getSetTypeId() == Bean.BeanType.EMOTICON.getValue())) {
                    sets.add(set);
                }
            }
        }

        // Collections.sort is stable, so sets with equal menu positions keep the query's order.
        // Comparing instead of subtracting cannot overflow.
        Collections.sort(sets, new Comparator<EmoticonSetBean>() {
            @Override
            public int compare(EmoticonSetBean set1, EmoticonSetBean set2) {
                return set1.getMenuPosition() < set2.getMenuPosition() ? -1
                        : (set1.getMenuPosition() == set2.getMenuPosition() ? 0 : 1);
            }
        });
        return sets;
    }
}
