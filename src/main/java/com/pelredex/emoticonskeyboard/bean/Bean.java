/*
 * Abstract base shared by EmoticonBean and StickerBean, holding the kind of item, the id of the
 * set it belongs to and its name; subclasses pass all three through the constructor. BeanType maps
 * the two kinds to the integer codes 1 and 2 and back.
 */
package com.pelredex.emoticonskeyboard.bean;

public abstract class Bean {
    public BeanType beanType;//表情类型,一个表情集里的表情类型可以不同,比如‘小老虎表情集’里面可以插入名字叫’qq默认表情‘的表情集,这个表情集里面的表情类型是’默认表情‘而不是’自定表情‘
    public String beanSetId;
    public String beanName;

    public Bean(BeanType beanType, String beanSetId, String beanName) {
        this.beanType = beanType;
        this.beanSetId = beanSetId;
        this.beanName = beanName;
    }

    public String getBeanName() {
        return beanName;
    }

    public String getBeanSetId() {
        return beanSetId;
    }

    public BeanType getBeanType() {
        return beanType;
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public void setBeanSetId(String beanSetId) {
        this.beanSetId = beanSetId;
    }

    public void setBeanType(BeanType beanType) {
        this.beanType = beanType;
    }

    public enum BeanType{
        EMOTICON(1),
        STICKER(2);

        private final int value;
        BeanType(int value) {
            this.value = value;
        }

        /**
         * Reverse of getValue; any code other than 1 or 2 yields null, so callers that switch on
         * the result must pass a known code.
         */
        public static BeanType fromInteger(int value) {
            switch(value) {
                case 1:
                    return EMOTICON;
                case 2:
                    return STICKER;
            }
            return null;
        }

        public int getValue() {
            return value;
        }


    }

}
