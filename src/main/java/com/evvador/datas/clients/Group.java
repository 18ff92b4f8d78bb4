/*
 * Describes a client group: id, name, a flat discount, a credit excess and a list of per-group
 * discounts. Client.isSoldOut adds creditExcess to a client's credit, and the Client JSON
 * constructor builds a bare Group holding only an id, with 0 when there is no group. The fixed
 * serialVersionUID keeps serialized Groups readable while the class shape is unchanged.
 */
package com.evvador.datas.clients;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {
    private static final long serialVersionUID = -7541023977226806591L;
    public static final String TAG = "Group";
    private final int discount;
    private final long id;
    private String name;
    private final float creditExcess;
    private ArrayList<GroupDiscount> discounts;

    public Group(long id, String name) {
        // Zero credit excess and zero discount.
        this(id, name, 0, 0);
    }

    public Group(long id, String name, float creditExcess, int discount) {
        super();
        this.id = id;
        this.name = name;
        this.discount = discount;
        this.creditExcess = creditExcess;
        discounts = new ArrayList<>();
    }

    public ArrayList<GroupDiscount> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<GroupDiscount> discounts) {
        this.discounts = discounts;
    }

    public String getName() {
        return name;
    }

    public int getDiscount() {
        return discount;
    }

    public long getId() {
        return id;
    }

    public float getCreditExcess() {
        return creditExcess;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns the name, which is null for groups built from a client's JSON.
        return name;
    }
}
