/*
 * Mutable holder that pairs a rubric id with a float discount for a customer group, with plain
 * getters and setters.
 */
package com.evvador.datas.clients;

/**
 * Discount attached to a customer group and a category
 */
public class GroupDiscount {
    public static final String TAG = "GroupDiscount";
    private float discount;
    private long rubric;

    /**
     * Arguments come in rubric, discount order, the reverse of the field declarations.
     */
    public GroupDiscount(long rubric, float discount) {
        this.discount = discount;
        this.rubric = rubric;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public long getRubric() {
        return rubric;
    }

    public void setRubric(long rubric) {
        this.rubric = rubric;
    }
}
