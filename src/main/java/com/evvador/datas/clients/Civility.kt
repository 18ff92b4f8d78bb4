/*
 * Builds the three civility choices, in a fixed order of Mr, Ms and non-binary, each pairing a
 * Client constant with its localized label. toString returns that label, so anything that shows a
 * Civility as text shows the label.
 */
package com.evvador.datas.clients

import android.content.Context
import com.evvador.R

class Civility internal constructor(val id: Int, val name: String) {
    override fun toString(): String {
        return name
    }

    companion object {
        fun get(ctx: Context): ArrayList<Civility> {
            val civilities = ArrayList<Civility>()
            civilities.add(Civility(Client.CIVILITY_MR, ctx.getString(R.string.civility_mr)))
            civilities.add(Civility(Client.CIVILITY_MS, ctx.getString(R.string.civility_ms)))
            civilities.add(Civility(Client.CIVILITY_NON_BINARY, ctx.getString(R.string.civility_nb)))
            return civilities
        }
    }
}
