package com.pelredex.emoticonskeyboard.utils;

import com.pelredex.emoticonskeyboard.bean.EmoticonSetBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon and sticker sets a keyboard shows, in toolbar order. Made by EmoticonsUtils.
 */
public class EmoticonsKeyboardBuilder {

    private final List<EmoticonSetBean> emoticonSetBeanList;

    public EmoticonsKeyboardBuilder(List<EmoticonSetBean> emoticonSetBeanList) {
        this.emoticonSetBeanList = emoticonSetBeanList != null ? emoticonSetBeanList : new ArrayList<EmoticonSetBean>();
    }

    public List<EmoticonSetBean> getEmoticonSetBeanList() {
        return emoticonSetBeanList;
    }
}
