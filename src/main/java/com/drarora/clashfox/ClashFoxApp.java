package com.drarora.clashfox;

import android.app.Application;

/**
 * The application. The key and salt of EncryptionUtils are hidden strings, kept blank here like the
 * backend addresses of HttpUtils.
 */
public class ClashFoxApp extends Application {

    private static final String ENCRYPTION_KEY = "";
    private static final String ENCRYPTION_SALT = "";

    public static String getEncryptionKey() {
        return ENCRYPTION_KEY;
    }

    public static String getEncryptionSalt() {
        return ENCRYPTION_SALT;
    }
}
