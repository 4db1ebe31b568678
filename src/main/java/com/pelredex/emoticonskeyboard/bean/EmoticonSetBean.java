/*
 * Describes one set of emoticons or stickers for the keyboard: its ids, display data and list of
 * Bean items. The full constructor decodes setTypeId as a BeanType, and typeId as either an
 * EmoticonType or a StickerType. From that pair it derives iconUri, the displayable path of the
 * set's icon. The shorter constructors leave iconUri and beanList null until the setters fill
 * them.
 */
package com.pelredex.emoticonskeyboard.bean;

import com.pelredex.emoticonskeyboard.utils.imageloader.ImageBase;

import java.util.ArrayList;

public class EmoticonSetBean {
    private String setId;
    private String setName;
    private int setTypeId;  //区分表情集是表情还是贴图
    private int typeId;   //表情集合里的表情是什么类型,默认表情还是自定表情或者其它等等
    private boolean isVisible;
    private int menuPosition;
    private int version;
    private String icon;
    private String iconUri;//含有前缀的图标路径,用于显示图片
    /**
     * The list passed in is kept, not copied, so later changes made by the caller show through
     * getBeanList.
     */
    private ArrayList<Bean> beanList;

    public EmoticonSetBean() {
    }

    public EmoticonSetBean(String setId, String setName, int setTypeId, int typeId) {
        this.setId = setId;
        this.setName = setName;
        this.setTypeId = setTypeId;
        this.typeId = typeId;
    }

    /**
     * setTypeId must be 1 or 2, and typeId must be a valid code for that kind, because fromInteger
     * returns null for other codes and a switch on null throws NullPointerException.
     */
    public EmoticonSetBean(String setId, String setName, int setTypeId, int typeId, boolean isVisible, int menuPosition, int version, String icon,ArrayList<Bean> beanList) {
        this.setId = setId;
        this.setName = setName;
        this.setTypeId = setTypeId;
        this.typeId = typeId;
        this.isVisible = isVisible;
        this.menuPosition = menuPosition;
        this.version = version;
        this.icon = icon;
        this.beanList=beanList;
        Bean.BeanType beanType = Bean.BeanType.fromInteger(setTypeId);
        // Example: setTypeId 1 with typeId 2 reaches CUSTOM_EMOTICON, so the icon is resolved
        // under the assets of setId; setTypeId 1 with typeId 1 uses a drawable named by icon.
        switch(beanType) {
            case EMOTICON:
                EmoticonBean.EmoticonType emoticonType = EmoticonBean.EmoticonType.fromInteger(typeId);
                switch(emoticonType) {
                    case DEFAULT_EMOTICON:
                        this.iconUri = ImageBase.Scheme.DRAWABLE.toUri("", this.icon);
                        break;
                    case CUSTOM_EMOTICON:
                        this.iconUri = ImageBase.Scheme.ASSETS.toUri(setId, this.icon);
                }
                break;
            case STICKER:
                StickerBean.StickerType stickerType = StickerBean.StickerType.fromInteger(typeId);
                // Only the two default sticker codes, 1 and 3, set iconUri; market and custom
                // stickers (codes 2, 4 and 5) leave it null.
                switch(stickerType) {
                    case DEFAULT_STICKER:
                    case DEFAULT_ANIM_STICKER:
                        this.iconUri = ImageBase.Scheme.ASSETS.toUri(setId, this.icon);
                }
        }
    }

    public ArrayList<Bean> getBeanList() {
        return beanList;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconUri() {
        return iconUri;
    }

    public int getMenuPosition() {
        return menuPosition;
    }

    public String getSetId() {
        return setId;
    }

    public String getSetName() {
        return setName;
    }

    public int getSetTypeId() {
        return setTypeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getVersion() {
        return version;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setBeanList(ArrayList<Bean> beanList) {
        this.beanList = beanList;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public void setMenuPosition(int menuPosition) {
        this.menuPosition = menuPosition;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public void setSetTypeId(int setTypeId) {
        this.setTypeId = setTypeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
