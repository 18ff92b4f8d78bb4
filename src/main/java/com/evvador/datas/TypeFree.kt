/*
 * Lists the reasons an item can be free, each with a numeric id and a label resource; fromID scans
 * the constants and returns null for any id other than 0 to 5.
 */
package com.evvador.datas

import com.evvador.R

enum class TypeFree (
    val id : Int,
    val text: Int
) {
    NO_FREE(0, R.string.type_free_no_free),
    FREE_OTHER(1, R.string.type_free_others),
    FREE_DISSATISFACTION(2, R.string.type_free_dissatisfaction),
    FREE_SUPPLIER(3, R.string.type_free_supplier),
    FREE_PERSONNEL(4, R.string.type_free_personal),
    FREE_COMMERCIAL(5, R.string.type_free_commercial);

    companion object {
        fun fromID(id: Int): TypeFree? {
            for (value in values())
                if (value.id == id)
                    return value
            return null
        }
    }
}
