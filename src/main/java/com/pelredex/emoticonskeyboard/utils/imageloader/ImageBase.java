package com.pelredex.emoticonskeyboard.utils.imageloader;

import android.widget.ImageView;

/**
 * Loads the images of emoticons and stickers, named by uris like "assets://set_id/name.png"
 * (a file in the app's assets) or "drawable://name.png" (a drawable resource of that name).
 */
public interface ImageBase {

    void displayImage(String uri, ImageView imageView);

    enum Scheme {
        ASSETS("assets"),
        DRAWABLE("drawable"),
        UNKNOWN("");

        private final String uriPrefix;

        Scheme(String scheme) {
            this.uriPrefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme scheme : values()) {
                    if (scheme != UNKNOWN && uri.startsWith(scheme.uriPrefix)) {
                        return scheme;
                    }
                }
            }
            return UNKNOWN;
        }

        /**
         * "assets://folder/name", or "scheme://name" when the folder is empty.
         */
        public String toUri(String folder, String name) {
            if (folder == null || folder.isEmpty()) {
                return uriPrefix + name;
            }
            return uriPrefix + folder + "/" + name;
        }

        /**
         * The uri without its scheme prefix: "assets://a/b.png" gives "a/b.png".
         */
        public String crop(String uri) {
            return uri.substring(uriPrefix.length());
        }
    }
}
