/*
 * Encrypts and decrypts strings through the Encryption library, using the app-wide key and salt
 * read from ClashFoxApp.
 */
package com.drarora.clashfox.utils;

import com.drarora.clashfox.ClashFoxApp;

import se.simbio.encryption.Encryption;

public class EncryptionUtils {

    /**
     * Builds a new Encryption on each call; if building or decrypting throws, the trace is logged
     * and an empty string is returned.
     */
    public static String getDecryptedData(String text) {
        String decryptedData = "";
        try {
            Encryption encryption = Encryption.getDefault(ClashFoxApp.getEncryptionKey(), ClashFoxApp.getEncryptionSalt(), new byte[16]);
            decryptedData = encryption.decryptOrNull(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

    /**
     * Mirrors getDecryptedData using encryptOrNull, and returns an empty string when anything
     * throws.
     */
    public static String getEncryptedData(String text) {
        String encryptedData = "";
        try {
            Encryption encryption = Encryption.getDefault(ClashFoxApp.getEncryptionKey(), ClashFoxApp.getEncryptionSalt(), new byte[16]);
            encryptedData = encryption.encryptOrNull(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedData;
    }
}
