/*
 * Holds the fields of an image chat message and turns them into a map with snake_case keys through
 * toFDMap. messageType goes to the parent ChatBody. Every image field has a getter and a setter,
 * so any value may change after construction and before toFDMap is called.
 */
package com.drarora.clashfox.model;

import java.util.HashMap;
import java.util.Map;

public class ImageChatBody extends ChatBody {

    private String folderName;
    private String imageName;
    private String imageUrl;
    private String thumbUrl;
    private boolean isDone;

    public ImageChatBody(String messageType, String folderName, String imageName, String imageUrl,
                         String thumbUrl, boolean isDone) {
        super(messageType);
        this.folderName = folderName;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.isDone = isDone;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public Map<String, Object> toFDMap() {
        // Builds a new HashMap on each call with exactly five keys. messageType from the parent is
        // not put in. A null field is stored as a null value, since HashMap allows null values.
        Map<String, Object> values = new HashMap<>();
        values.put("folder_name", folderName);
        values.put("img_name", imageName);
        values.put("img_url", imageUrl);
        values.put("img_thumb_url", thumbUrl);
        values.put("is_done", isDone);

        return values;
    }

}
