package com.drarora.clashfox.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The app's folder on external storage and file helpers. A file's path is built as
 * CURRENT_PATH + one of the *_SUFFIX folders + file name.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    public static final String CURRENT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/clashfox/";
    /** Chat images saved from the photo viewer; they are shown in the gallery. */
    public static final String CACHE_IMAGE_SUFFIX = "images/";
    /** Downloaded profile photos, hidden from the gallery by a ".nomedia" file. */
    public static final String CACHE_PROFILE_PHOTO_SUFFIX = "profile_photos/";
    /** Cropped images waiting to be sent, hidden from the gallery by a ".nomedia" file. */
    public static final String CACHE_TEMP_SUFFIX = "temp/";

    private FileUtils() {
        throw new AssertionError();
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Creates the file and its missing folders. True when the file exists afterwards.
     */
    public static boolean createFile(String path) {
        return getCreatedFile(path) != null;
    }

    /**
     * Returns the file at path, creating it and its missing folders first; null when it cannot
     * be created (no storage permission, storage not mounted).
     */
    public static File getCreatedFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "getCreatedFile : cannot create folder " + parent);
            return null;
        }

        try {
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "getCreatedFile : " + e.getMessage());
        }
        return null;
    }

    /**
     * The file system path behind a file:// or content:// uri (including the document uris of
     * the storage and media providers), or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" is a path on the primary external storage.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // "image:42" is row 42 of the media table of that type.
                if (split.length > 1) {
                    Uri contentUri = null;
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                    if (contentUri != null) {
                        return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                    }
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                String id = DocumentsContract.getDocumentId(uri);
                if (id.startsWith("raw:")) {
                    return id.substring("raw:".length());
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }

        return null;
    }

    /**
     * Asks the media scanner to index the file, so a saved image shows in the gallery and a
     * ".nomedia" file hides its folder.
     */
    public static void scanFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e(TAG, "getDataColumn : " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
