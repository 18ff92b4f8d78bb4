package com.evvador.datas;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * An entry of a picture list: an id, a title and a drawable (the shop activities).
 */
public class MyDatas {

    private final int id;
    private final String title;
    private final Drawable img;

    /**
     * img is a drawable resource id, resolved once here; an id that doesn't exist makes
     * ContextCompat.getDrawable throw, so the constructor fails.
     */
    public MyDatas(Context context, int id, String title, int img) {
        this.id = id;
        this.title = title;
        this.img = ContextCompat.getDrawable(context, img);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getImg() {
        return img;
    }

    /**
     * Gives the title alone, for widgets that display an object through toString.
     */
    @Override
    public String toString() {
        return title;
    }
}
