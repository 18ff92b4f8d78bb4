/*
 * Holds three int values, id, title and img, fixed in the constructor and read through getters.
 * The constructor takes id first, then title, then img.
 */
package com.evvador.datas;

public class MyLateralMenuItem {

    protected int title;
    protected int img;
    protected int id;

    public MyLateralMenuItem(int id, int title, int img) {
        this.title = title;
        this.img = img;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getImg() {
        return img;
    }

}
