/*
 * Records one request/response exchange with its transfer type, date, and mutable sync state.
 */
package com.galvivan.geho.data

data class GehoSync(var idGeho : Long, val request : String, val response : String, var synchronized : Int, val typeTrasnfer : String, val date : String, var noteTicketId : Long) {
    override fun toString(): String {
        // Leaves out request, response, date and ticket id.
        return  "ID_GEHO : " + idGeho + " ; Synchronysed = " + synchronized + " ; TypeTransfer : " + typeTrasnfer
    }
}
