/*
 * Sticker item that works out a small and a large image URI in the assets of its set, from the
 * name and the StickerType, when it is built. StickerType maps five kinds to the codes 1 to 5 and
 * back.
 */
package com.pelredex.emoticonskeyboard.bean;

import com.pelredex.emoticonskeyboard.utils.imageloader.ImageBase;

public class StickerBean extends Bean {
    public static final String SET_ID = "set_id";
    public static final String TYPE_ID = "type_id";
    public static final String NAME = "name";
    private StickerType stickerType;
    private String content;
    private String stickerUriSmall;
    private String stickerUriLarge;

    /**
     * stickerType must not be null, since the switch throws on null. Only DEFAULT_STICKER and
     * DEFAULT_ANIM_STICKER get URIs; every other type returns early, so both URIs stay null unless
     * they are set later.
     */
    public StickerBean(Bean.BeanType beanType, StickerType stickerType, String beanSetId, String content, String name) {
        super(beanType, beanSetId, name);
        this.stickerType = stickerType;
        this.content = content;
        switch(stickerType) {
            case DEFAULT_STICKER:
                stickerUriSmall = ImageBase.Scheme.ASSETS.toUri(beanSetId, name);//ASSETS的表情集名字就是表情集的id
                break;
            case DEFAULT_ANIM_STICKER:
                // Animated stickers use a separate small asset: for name "cat" the small URI is
                // built from "cat_small", and the large one below from "cat".
                stickerUriSmall = ImageBase.Scheme.ASSETS.toUri(beanSetId,name+"_small");
                break;
            default:
                return;
        }
        // For DEFAULT_STICKER both URIs come out the same, since both use the plain name.
        stickerUriLarge = ImageBase.Scheme.ASSETS.toUri(beanSetId, name);

    }

    public String getContent() {
        return this.content;
    }

    public StickerType getStickerType() {
        return this.stickerType;
    }

    public String getStickerUriLarge() {
        return this.stickerUriLarge;
    }

    public String getStickerUriSmall() {
        return this.stickerUriSmall;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStickerType(StickerType stickerType) {
        this.stickerType = stickerType;
    }

    public void setStickerUriLarge(String stickerUriLarge) {
        this.stickerUriLarge = stickerUriLarge;
    }

    public void setStickerUriSmall(String stickerUriSmall) {
        this.stickerUriSmall = stickerUriSmall;
    }

    public enum StickerType {
        DEFAULT_STICKER(1),
        MARKET_STICKER(2),
        DEFAULT_ANIM_STICKER(3),
        MARKET_ANIM_STICKER(4),
        CUSTOM_STICKER(5);
        int value;

        StickerType(int value){
            this.value = value;

        }

        /**
         * Inverse of getValue; codes outside 1 to 5, including 0, return null, which neither the
         * switch in EmoticonSetBean nor the constructor here can take.
         */
        public static StickerType fromInteger(int type) {
            switch(type){
                case 1:
                    return DEFAULT_STICKER;
                case 2:
                    return MARKET_STICKER;
                case 3:
                    return DEFAULT_ANIM_STICKER;
                case 4:
                    return MARKET_ANIM_STICKER;
                case 5:
                    return CUSTOM_STICKER;
            }

            return null;
        }

        public int getValue() {
            return this.value;
        }
    }
}
