/*
 * Holds a picture's path, title and selection flag; PictureEditAdapter loads the image from the
 * title, passes the path to its click listener, and toggles the flag in select mode.
 */
package com.zalrerix.lelink2.player;

/**
 * 图片项
 * 
 */
public class PictureItem {

    private String path;
    private String title;
    private boolean selected;

    public PictureItem(String imagePath, String title, boolean selected) {
        setPath(imagePath);
        this.title = title;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }


}
