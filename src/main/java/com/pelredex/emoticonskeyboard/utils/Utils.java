package com.pelredex.emoticonskeyboard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept by the keyboard (whether the emoticon database has been filled, the height of the
 * soft keyboard last seen) and unit conversions.
 */
public class Utils {

    private static final String PREFS_NAME = "emoticons_keyboard";
    private static final String KEY_IS_INIT_DB = "is_init_db";
    private static final String KEY_DEF_KEYBOARD_HEIGHT = "def_keyboard_height";
    /** Height (dp) of the emoticon panel before a soft keyboard has been measured. */
    private static final int DEF_KEYBOARD_HEIGHT_DP = 260;

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isInitDb(Context context) {
        return getPreferences(context).getBoolean(KEY_IS_INIT_DB, false);
    }

    public static void setIsInitDb(Context context, boolean isInitDb) {
        getPreferences(context).edit().putBoolean(KEY_IS_INIT_DB, isInitDb).apply();
    }

    /**
     * The soft keyboard height (dp) last recorded, used as the height of the emoticon panels.
     */
    public static int getDefKeyboardHeight(Context context) {
        return getPreferences(context).getInt(KEY_DEF_KEYBOARD_HEIGHT, DEF_KEYBOARD_HEIGHT_DP);
    }

    public static void setDefKeyboardHeight(Context context, int height) {
        getPreferences(context).edit().putInt(KEY_DEF_KEYBOARD_HEIGHT, height).apply();
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
