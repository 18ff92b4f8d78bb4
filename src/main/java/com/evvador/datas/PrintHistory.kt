/*
 * Records one print of a document with its counters, log reference and software version, plus
 * mutable signature fields that are set after construction. getRestitutionSignature builds a short
 * certificate line from the configured certificate number and four characters of the signature.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PrintHistory(
    val id: Long,
    val idNote: Long,
    val nDocument: String,
    val serviceDate: String,
    val nbPrint: Int,
    val nLines: Int,
    val nLog: String,
    val typeDocument: String,
    val comment: String,
    val date: Date,
    val softwareVersion: String
    ) {
    companion object {
        /**
         * Mutable and shared by every instance through the companion object.
         */
        var signatureDateFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    var isFirstSignature: String = "O"
    var signature: String? = null
    var lastSignature: String? = null

    fun getRestitutionSignature(ctx: Context): String {
        try {
            // Returns an empty string unless the certificate number resource is positive.
            if(ctx.resources.getInteger(R.integer.nf_certificate_number) > 0) {
                // Pads to four digits, e.g. 42 becomes 0042.
                val sign = String.format(Locale.getDefault(), "%04d", ctx.resources.getInteger(R.integer.nf_certificate_number))
                // Needs signature set and at least 19 characters long; otherwise the exception is
                // caught and an empty string is returned.
                return "(NF525) B " + sign + " " + signature!![2] + signature!![6] + signature!![12] + signature!![18]
            }
        }catch (e: Exception) {
            return ""
        }
        return ""
    }
}
