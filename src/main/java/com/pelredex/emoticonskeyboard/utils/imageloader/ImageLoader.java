package com.pelredex.emoticonskeyboard.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads emoticon and sticker images from assets or drawables (see ImageBase), keeping decoded
 * asset bitmaps in a memory cache.
 */
public class ImageLoader implements ImageBase {

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static ImageLoader instance;

    private final Context context;
    private final LruCache<String, Bitmap> bitmapCache;

    private ImageLoader(Context context) {
        this.context = context.getApplicationContext();
        // A sixteenth of the heap, counted in KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Shows the image, or clears the view when it cannot be read.
     */
    @Override
    public void displayImage(String uri, ImageView imageView) {
        imageView.setImageDrawable(getDrawable(uri));
    }

    /**
     * A new drawable for the uri (so each user can size it), or null when there is no such image.
     */
    public Drawable getDrawable(String uri) {
        Scheme scheme = Scheme.ofUri(uri);
        switch (scheme) {
            case ASSETS:
                Bitmap bitmap = getAssetBitmap(scheme.crop(uri));
                return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;

            case DRAWABLE:
                // Drawables are looked up by name alone: "emoji_0x1f604.png" is emoji_0x1f604.
                String name = scheme.crop(uri);
                int dot = name.lastIndexOf('.');
                if (dot > 0) {
                    name = name.substring(0, dot);
                }
                int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                return resId != 0 ? ContextCompat.getDrawable(context, resId) : null;

            default:
                return null;
        }
    }

    private Bitmap getAssetBitmap(String path) {
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }

        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                bitmapCache.put(path, bitmap);
            }
        } catch (IOException e) {
            Log.w(TAG, "getAssetBitmap : not found : " + path);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }
}
