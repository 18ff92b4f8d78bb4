/*
 * Connects the sales app to an external card payment app through its custom URI scheme. pay and
 * refund turn a TransactionRequest into JSON, URL-encode it into the intent's data and start the
 * external app for a result under one request code. handleNewAlrotroResult then parses the
 * returned JSON, saves a card receipt and reports either a Movement or a failure through the
 * RunnableArg. isRefundRequest is shared state: it keeps whichever of pay or refund ran last, and
 * the result handler reads it. print sends ESC/POS command bytes as hex in the same way but does
 * not wait for a result.
 */
package com.alrotro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.datas.payment.Movement
import com.evvador.manager.RequestCodeManager
import com.evvador.printing.manager.DocumentManager
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.CreditCardPaymentManager
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import com.google.gson.Gson
import com.nf_525.tracing.CustomEvents
import com.nf_525.tracing.TracingDatabaseManager

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * The constructor is private, so callers reach the one instance through getInstance.
 */
class AlrotroManager private constructor() {

    /**
     * refund sets this to true and pay sets it to false; the result handler reads it to pick the
     * movement's sign and whether tips apply.
     */
    var isRefundRequest = false
        private set

    // Résultat de onActivityResult() pour le requestCode 2222
    fun handleNewAlrotroResult(data: Intent, paymentParams: PaymentParams?, runnable: RunnableArg, ctx: Activity) {

        val responseString = data.extras?.getString("response")
        // The external app returns its result as a JSON string in the "response" extra.
        val response = Gson().fromJson<TransactionResponse>(responseString, TransactionResponse::class.java)
        Debug.d(TAG, "response $response")

        // Amounts come back in minor units, so 1250 becomes 12.5 after dividing by 100 and
        // rounding to two decimals.
        val amount = Tools.round(response.amount / 100.0f, 2)

        // A missing gift amount counts as 0, so no tips are set on the movement.
        val amountGift = if (response.giftAmount != null) Tools.round(response.giftAmount!! / 100.0f, 2) else 0.0f
        val clientTicket = response.clientCardTicket ?: ""
        val merchantTicket = response.merchantCardTicket ?: ""

        // The match is case-sensitive, so a status of "OK" takes the failure branch. A null
        // paymentParams also leads to failure, even when the status is ok.
        if (response.status.equals("ok", ignoreCase = false) && paymentParams != null) {
            val movement: Movement
            if (isRefundRequest) {
                // A refund records the movement with -1 as its second argument instead of 1, and
                // gets no tips.
                movement = Movement(1, -1, paymentParams.paymentMean, amount, Tools.now(), paymentParams.serviceDate, "", paymentParams.idOperator, null)
            } else {
                movement = Movement(1, 1, paymentParams.paymentMean, amount, Tools.now(), paymentParams.serviceDate, "", paymentParams.idOperator, null)
                if (amountGift > 0) {
                    movement.tips = amountGift
                }
            }

            // Both tickets are saved before the caller gets the result, so the receipt exists by
            // the time success runs.
            MyApplication.getInstance().database.cbReceiptHelper.insert(CBReceipt(paymentParams.idNote, amount, clientTicket, merchantTicket, "", CreditCardPaymentManager.CBReceiptType.ALROTRO_SUCCESS), true)

            val list = ArrayList<Movement>()
            val result = PaymentResult(list)
            result.movements.add(movement)
            runnable.success(result)
        } else {

            val json = JSONObject()
            try {
                // Stores 1 when paymentParams is missing and 0 otherwise, so the error record
                // shows which of the two conditions caused the failure.
                json.put("paymentParams", if (paymentParams == null) 1 else 0)
                json.put("response", response)
                // When there is no paymentParams, the receipt uses -99 as its note id.
                MyApplication.getInstance().database.cbReceiptHelper.insert(CBReceipt(paymentParams?.idNote ?: -99L, amount, clientTicket, merchantTicket, json.toString(), CreditCardPaymentManager.CBReceiptType.ALROTRO_ERROR), false)

            } catch (e: Exception) {
                Debug.d(TAG, "Exception ${e.message}")
            }

            // Runs even if the receipt insert threw, so the trace gets whatever the JSON held at
            // that point.
            val hashMap = HashMap<String, String?>()
            hashMap["data_1"] = json.toString()
            MyApplication.getInstance().tracing.addCustomOperation(ctx, CustomEvents.TRACE_LOG, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.TRACE_LOG, hashMap).toString())

            Toast.makeText(ctx.applicationContext, R.string.transaction_ko, Toast.LENGTH_LONG).show()
            // The caller only gets a failure signal here; the details stay in the receipt and the
            // trace.
            runnable.failed(null)
        }
    }

    fun pay(ctx: Activity, paymentParams: PaymentParams) {
        Debug.d(TAG, "pay() is called")
        // Reset here because handleNewAlrotroResult reads this flag to choose the movement sign.
        isRefundRequest = false

        val hashMap = HashMap<String, String?>()
        hashMap["data_1"] = paymentParams.amount.toString()
        hashMap["data_2"] = paymentParams.document.toString()
        MyApplication.getInstance().tracing.addCustomOperation(ctx, CustomEvents.TRACE_LOG, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.TRACE_LOG, hashMap).toString())

        // Stays "Undefined" if the package lookup fails, and that value goes into the request.
        var version = "Undefined"
        try {
            val infos = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            version = infos.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AboutDialog", "NameNotFoundException", e)
        }

        val customer = Customer("", "", paymentParams.mail, paymentParams.phone)
        val vendor = Vendor(ctx.getString(com.torterio.R.string.app_name), version)

        // The amount goes out in minor units: for example, 19.99 × 100 gives about 1998.9999,
        // which rounds to 1999. The transaction type is "debit" here and "reversal" in refund.
        val transactionRequest = TransactionRequest(
            Math.round(paymentParams.amount * 100),
            null,
            MerchantAccount.getInstance().currency.code,
            customer,
            0,
            "card",
            null,
            null,
            paymentParams.document,
            "debit",
            vendor)

        // The JSON is URL-encoded so it fits in the data query parameter of the URI.
        val data = Uri.encode(Gson().toJson(transactionRequest))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/payment?data=" + data)
        // Limits the intent to the external app's package, so no other app that handles the scheme
        // can answer it.
        intent.setPackage(PACKAGE_ALROTRO_ANDROID)
        // Request code 2222 must match the one the caller checks in onActivityResult() before it
        // calls handleNewAlrotroResult().
        ctx.startActivityForResult(intent, RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE)
    }

    /**
     * Builds the same request as pay, with "reversal" as its type. It uses the same request code,
     * so its result also goes through handleNewAlrotroResult, which treats it as a refund because
     * of the flag set below.
     */
    fun refund(ctx: Activity, paymentParams: PaymentParams) {
        Debug.d(TAG, "refund() is called")
        isRefundRequest = true

        var version = "Undefined"
        try {
            val infos = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            version = infos.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Debug.e("AboutDialog", "NameNotFoundException", e)
        }

        val hashMap = HashMap<String, String?>()
        hashMap["data_1"] = paymentParams.amount.toString()
        hashMap["data_2"] = paymentParams.document.toString()
        MyApplication.getInstance().tracing.addCustomOperation(ctx, CustomEvents.TRACE_LOG, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.TRACE_LOG, hashMap).toString())

        val customer = Customer("", "", paymentParams.mail, paymentParams.phone)
        val vendor = Vendor(ctx.getString(com.torterio.R.string.app_name), version)
        val transactionRequest = TransactionRequest(
            Math.round(paymentParams.amount * 100),
            null,
            MerchantAccount.getInstance().currency.code,
            customer,
            0,
            "card",
            null,
            null,
            paymentParams.document,
            "reversal",
            vendor)

        val data = Uri.encode(Gson().toJson(transactionRequest))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/payment?data=" + data)
        intent.setPackage(PACKAGE_ALROTRO_ANDROID)
        ctx.startActivityForResult(intent, RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE)
    }

    fun print(ctx: Context, documentManager: DocumentManager) {
        Debug.d(TAG, "print() is called")
        // The printer commands go out as a hex string tagged with the "escpos" format.
        val printRequest = PrintRequest("escpos", Tools.bytesToHex(documentManager.iCommandBuilder.commands))

        val data = Uri.encode(Gson().toJson(printRequest))

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alrotro://com.alrotro.macewindu/v4/print?data=$data")
        intent.setPackage(PACKAGE_ALROTRO_ANDROID)

        // Needed because ctx may be a plain Context and not an Activity; starting an activity from
        // such a context requires a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Uses startActivity, not startActivityForResult, so nothing reports back whether the
        // print succeeded.
        ctx.startActivity(intent, Bundle())
    }

    companion object {
        private var instance: AlrotroManager? = null
        private const val PACKAGE_ALROTRO_ANDROID = "com.alrotro.macewindu"
        private const val TAG = "AlrotroManager"

        @JvmStatic
        fun getInstance(): AlrotroManager? {
            // The instance is created on the first call and reused after that.
            if (instance == null) {
                instance = AlrotroManager()
            }
            return instance
        }

        @JvmStatic
        fun isAlrotroAppInstalled(ctx: Context): Boolean {

            // Looks for the same package name that every intent in this class targets.
            return Tools.isApplicationInstalled(ctx, PACKAGE_ALROTRO_ANDROID)
        }
    }
}
