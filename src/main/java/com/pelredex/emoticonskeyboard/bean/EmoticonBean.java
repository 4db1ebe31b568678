/*
 * Emoticon item that works out an icon URI from its EmoticonType when it is built: custom
 * emoticons point into the assets under the set id, and default ones into drawables by name. The
 * static helpers turn a char, a string or a Unicode code point into text content.
 */
package com.pelredex.emoticonskeyboard.bean;

import com.pelredex.emoticonskeyboard.utils.imageloader.ImageBase;

public class EmoticonBean extends Bean {
    private String content;
    private EmoticonType emoticonType;
    private String iconUri;

    /**
     * emoticonType must not be null, because a switch on a null enum throws NullPointerException;
     * both current constants set iconUri.
     */
    public EmoticonBean(BeanType beanType, EmoticonType emoticonType, String beanSetId, String content, String name) {
        super(beanType, beanSetId, name);
        this.emoticonType = emoticonType;
        this.content = content;
        switch (emoticonType){
            case CUSTOM_EMOTICON:
                iconUri = ImageBase.Scheme.ASSETS.toUri(beanSetId,name);
                break;
            case DEFAULT_EMOTICON:
                // The set id is not passed here, so the drawable URI is built from the name alone.
                iconUri = ImageBase.Scheme.DRAWABLE.toUri("",name);
        }
    }

    public static String fromChar(char ch) {
        return Character.toString(ch);
    }

    public static String fromChars(String text) {
        return text;
    }

    public static String fromCodePoint(int codePoint) {
        return newString(codePoint);
    }

    /**
     * A code point below 0x10000 fits in one char and is cast directly; a larger one, e.g.
     * 0x1F600, needs the two-char surrogate pair from Character.toChars.
     */
    public static final String newString(int codePoint) {
        if(Character.charCount(codePoint) == 1) {
            return String.valueOf((char)codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public String getContent() {
        return this.content;
    }

    public EmoticonType getEmoticonType() {
        return this.emoticonType;
    }

    public String getIconUri() {
        return this.iconUri;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEmoticonType(EmoticonType emoticonType) {
        this.emoticonType = emoticonType;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public enum EmoticonType {
        DEFAULT_EMOTICON(1), CUSTOM_EMOTICON(2);

        private final int value;

        private EmoticonType(int value) {
            this.value = value;
        }

        public static EmoticonType fromInteger(int value) {
            switch(value) {
                case 1:
                    return DEFAULT_EMOTICON;
                case 2:
                    return CUSTOM_EMOTICON;
            }

            return null;
        }

        public int getValue() {
            return this.value;
        }
    }
}
