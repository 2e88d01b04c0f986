/*
 * Plain holder of one tutorial page's title, text and image resource id, all set by the
 * constructor.
 */
package com.sydador.infoneige.laval.viewHolders;

/**
 * Content of one tutorial page.
 */
public class TutorialScreenViewHolder {

    public String title;
    public String text;
    public int imageResId;

    public TutorialScreenViewHolder(String title, String text, int imageResId) {
        this.title = title;
        this.text = text;
        this.imageResId = imageResId;
    }
}
