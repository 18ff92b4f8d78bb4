/*
 * Builds the fixed list of business activity choices. Each entry is a MyDatas with a numeric id, a
 * localized label taken from the Context and an icon resource, and every call returns a new list.
 */
package com.evvador.datas;

import android.content.Context;

import com.evvador.R;

import java.util.ArrayList;

public class Activities {

    public static ArrayList<MyDatas> getActivities(Context c) {
        ArrayList<MyDatas> activities = new ArrayList<>();

        // Display order is not id order (1, 2, 4, 7, 3, 6, 5, 8, 9), so callers should match
        // entries by id, not by position.
        activities.add(new MyDatas(c, 1, c.getString(R.string.activity_restaurant), R.drawable.ic_icon_restaurant));
        activities.add(new MyDatas(c, 2, c.getString(R.string.activity_fastfood), R.drawable.ic_icon_fastfood));
        activities.add(new MyDatas(c, 4, c.getString(R.string.activity_bakery), R.drawable.ic_icon_boulangerie));
        activities.add(new MyDatas(c, 7, c.getString(R.string.activity_bar), R.drawable.ic_icon_cafe));
        activities.add(new MyDatas(c, 3, c.getString(R.string.activity_florist), R.drawable.ic_icon_fleuriste));
        activities.add(new MyDatas(c, 6, c.getString(R.string.activity_store), R.drawable.ic_icon_boutique));
        activities.add(new MyDatas(c, 5, c.getString(R.string.activity_retail), R.drawable.ic_icon_commercedetail));
        activities.add(new MyDatas(c, 8, c.getString(R.string.activity_hairstyle), R.drawable.ic_icon_coiffure));
        // Beauty reuses the hairstyle icon, so the icon alone cannot tell these two apart.
        activities.add(new MyDatas(c, 9, c.getString(R.string.activity_beauty), R.drawable.ic_icon_coiffure));

        return activities;
    }
}
