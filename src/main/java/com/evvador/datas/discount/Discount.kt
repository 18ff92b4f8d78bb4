/*
 * Holds one discount: its value, the discount group it belongs to by id, the discounted object's
 * id, and flags marking that object as a product or a rubric.
 */
package com.evvador.datas.discount

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Discount(
    @Expose
    @SerializedName("a")
    var id: Long,
    @Expose
    @SerializedName("b")
    val idDiscountGroup: Long,
    @Expose
    @SerializedName("c")
    val idObjectDiscount: Long,
    @Expose
    @SerializedName("d")
    val valueDiscount: Float,
    @Expose
    @SerializedName("e")
    val isProduct: Boolean,
    @Expose
    @SerializedName("f")
    val isRubric: Boolean
) : Serializable
