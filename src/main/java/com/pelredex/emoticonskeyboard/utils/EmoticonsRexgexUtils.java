package com.pelredex.emoticonskeyboard.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredex.emoticonskeyboard.bean.EmoticonBean;
import com.pelredex.emoticonskeyboard.db.EmoticonDBHelper;
import com.pelredex.emoticonskeyboard.utils.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoticons found in a text ("[Smile]", emoji) as their images.
 */
public class EmoticonsRexgexUtils {

    /** Content of every emoticon in the database, mapped to its image uri. */
    private static Map<String, String> emoticonUris;
    /** Matches any of those contents, longest first. */
    private static Pattern emoticonPattern;

    /**
     * Puts an image span over each emoticon of content in ssb, which holds the same text. The
     * image is sized by width and height in px; ViewGroup.LayoutParams.WRAP_CONTENT sizes it to
     * the font of textView and MATCH_PARENT keeps the image's own size. An emoticon whose image
     * cannot be read stays as text.
     */
    public static void setTextFace(Context context, TextView textView, String content, SpannableStringBuilder ssb,
                                   int width, int height) {
        if (TextUtils.isEmpty(content) || ssb == null) {
            return;
        }

        Pattern pattern = getEmoticonPattern(context);
        if (pattern == null) {
            return;
        }

        // Spans from an earlier pass over the same text are replaced.
        for (EmoticonSpan span : ssb.getSpans(0, ssb.length(), EmoticonSpan.class)) {
            ssb.removeSpan(span);
        }

        ImageLoader imageLoader = ImageLoader.getInstance(context);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            if (matcher.end() > ssb.length()) {
                break;
            }
            Drawable drawable = imageLoader.getDrawable(emoticonUris.get(matcher.group()));
            if (drawable != null) {
                setBounds(drawable, textView, width, height);
                ssb.setSpan(new EmoticonSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static void setBounds(Drawable drawable, TextView textView, int width, int height) {
        int fontHeight = 0;
        if (textView != null) {
            Paint.FontMetricsInt fm = textView.getPaint().getFontMetricsInt();
            fontHeight = fm.descent - fm.ascent;
        }

        int w = size(width, drawable.getIntrinsicWidth(), fontHeight);
        int h = size(height, drawable.getIntrinsicHeight(), fontHeight);
        drawable.setBounds(0, 0, w, h);
    }

    private static int size(int requested, int intrinsic, int fontHeight) {
        if (requested == ViewGroup.LayoutParams.WRAP_CONTENT && fontHeight > 0) {
            return fontHeight;
        }
        if (requested > 0) {
            return requested;
        }
        return Math.max(intrinsic, 1);
    }

    /**
     * Built from the database on first use; null (and tried again next time) while the
     * database is still empty.
     */
    private static synchronized Pattern getEmoticonPattern(Context context) {
        if (emoticonPattern == null) {
            List<EmoticonBean> beans = EmoticonDBHelper.getInstance(context).queryAllEmoticonBeans();
            if (beans == null || beans.isEmpty()) {
                return null;
            }

            Map<String, String> uris = new HashMap<>();
            for (EmoticonBean bean : beans) {
                if (!TextUtils.isEmpty(bean.getContent()) && bean.getIconUri() != null) {
                    uris.put(bean.getContent(), bean.getIconUri());
                }
            }

            List<String> contents = new ArrayList<>(uris.keySet());
            // Longer contents first, so an emoji made of two characters wins over its first one.
            Collections.sort(contents, new Comparator<String>() {
                @Override
                public int compare(String s1, String s2) {
                    return s2.length() - s1.length();
                }
            });
            StringBuilder regex = new StringBuilder();
            for (String content : contents) {
                if (regex.length() > 0) {
                    regex.append('|');
                }
                regex.append(Pattern.quote(content));
            }

            emoticonUris = uris;
            emoticonPattern = Pattern.compile(regex.toString());
        }
        return emoticonPattern;
    }

    private static class EmoticonSpan extends ImageSpan {

        EmoticonSpan(Drawable drawable) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
        }
    }
}
