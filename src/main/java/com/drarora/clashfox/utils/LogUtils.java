package com.drarora.clashfox.utils;

import android.util.Log;

public final class LogUtils {

    /**
     * Log drops the end of a line longer than about 4 KB, so long messages go out in pieces.
     */
    private static final int LOG_CHUNK_SIZE = 4000;

    private LogUtils() {
        throw new AssertionError();
    }

    /**
     * Logs a message of any length (a raw JSON response for example) in pieces of LOG_CHUNK_SIZE
     * characters. A null message is logged as "null".
     */
    public static void LARGELOG(String tag, String msg) {
        String text = String.valueOf(msg);
        for (int start = 0; start < text.length(); start += LOG_CHUNK_SIZE) {
            Log.i(tag, text.substring(start, Math.min(text.length(), start + LOG_CHUNK_SIZE)));
        }
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
