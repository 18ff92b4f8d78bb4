/*
 * Wraps a payment terminal SDK and a bound device service behind one lazily created manager.
 * connect starts an asynchronous bind, and the ServiceConnection later stores the service
 * interface and registers with it; getNFCInterface depends on that having happened, and disconnect
 * undoes both steps. transaction turns a signed amount into a sale or refund, starts it on a
 * coroutine and reports approved results to a RunnableArg on the UI thread. print converts a
 * bitmap to black-and-white bytes and submits them to the printer with the caller's listener.
 */
package com.gallavio

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.widget.Toast

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.Movement
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.velrelin.PaymentParams
import com.velrelin.PaymentResult
import com.velrelin.RunnableArg
import com.branono.devicerecognizer.POSDevices
import com.alnolix.sdk.IngenicoException
import com.alnolix.sdk.device.printer.IPrinter
import com.alnolix.sdk.device.printer.IPrinterEventListener
import com.alnolix.sdk.device.printer.Printer
import com.alnolix.sdk.device.printer.data.PrinterRequest
import com.alnolix.sdk.terminal.TerminalInfo
import com.alnolix.sdk.transaction.ITransaction
import com.alnolix.sdk.transaction.ITransactionDoneListener
import com.alnolix.sdk.transaction.Transaction
import com.alnolix.sdk.transaction.data.TransactionInputData
import com.alnolix.sdk.transaction.data.TransactionResult
import com.alnolix.sdk.transaction.data.TransactionStatus
import com.alnolix.sdk.utils.BitmapUtils
import com.brirara.apiservice.aidl.UDeviceService
import com.brirara.apiservice.aidl.beeper.UBeeper
import com.brirara.apiservice.aidl.rfreader.URFReader

import java.math.BigDecimal
import java.util.ArrayList
import kotlin.math.abs

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GallaVioManager {

    companion object {

        const val TAG = "GallaVioManager"
        val width = 384
        /**
         * Kept in the companion so every getInstance call after the first returns the same
         * manager, and with it the same deviceService and connection object.
         */
        protected var mInstance: GallaVioManager? = null

        fun getInstance(): GallaVioManager {
            if (mInstance == null)
                mInstance = GallaVioManager()
            return mInstance!!
        }
    }

    /**
     * Plays the same beep twice with a 400 ms sleep in between, blocking the calling thread; an
     * interrupt only prints the trace and the second beep still plays.
     */
    @Throws(RemoteException::class)
    fun beepError(beeper: UBeeper) {
        beeper.startBeepNew(380, 200)
        try {
            Thread.sleep(400)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        beeper.startBeepNew(380, 200)
    }

    private var deviceService: UDeviceService? = null

    /**
     * Returns null until onServiceConnected has set deviceService, so before a bind completes, or
     * on devices where connect returned early.
     */
    fun getNFCInterface(): URFReader? {
        return if (deviceService != null) {
            URFReader.Stub.asInterface(deviceService!!.getMifareManager(Bundle()))
        } else {
            null
        }
    }

    fun disconnect(ctx: Context) {
        Debug.d(TAG, "disconnect() is called")
        // Uses the same device check as connect, so unbindService is only reached on the model
        // where bindService was called; the service is unregistered before the binding is
        // released.
        if (!POSDevices.isAxiumDX8000()) return
        deviceService?.unregister(null)
        ctx.unbindService(conn)
    }

    fun connect(ctx: Context) {
        if (!POSDevices.isAxiumDX8000()) return
        Debug.d(TAG, "connect() is called")
        val intent = Intent("com.brirara.apiservice").apply {
            `package` = "com.brirara.apiservice"
        }
        // Binding is asynchronous: the result only says the request was made, and deviceService is
        // set later in conn.
        val success = ctx.bindService(intent, conn, Context.BIND_AUTO_CREATE)
        Debug.d(TAG, "success = $success")
    }

    fun getSerialNumber(ctx: Context): String {
        // The non-null assertion throws NullPointerException when the terminal reports no serial
        // number.
        return TerminalInfo.getInstance(ctx.applicationContext).terminalInfo.serialNumber!!
    }

    fun transaction(ctx: Activity, paymentParams: PaymentParams, runnable: RunnableArg) {

        // The sign alone picks the direction; an amount of zero is treated as a sale.
        val isRefund = paymentParams.amount < 0

        val transaction: ITransaction = Transaction.getInstance(ctx.applicationContext)
        // Amounts and tips are sent as absolute values, so the type code carries the direction:
        // -12.5 becomes type 32 with amount 12.5. Building BigDecimal from the string keeps the
        // decimal digits shown by toString.
        val data = TransactionInputData.builder()
            // 32 for a refund, 0 for a sale
            .setTransactionType(
                if (isRefund) 32
                else 0)
            .setCurrency(MerchantAccount.getInstance().currency.number)
            .setAmount(BigDecimal(abs(paymentParams.amount).toString()))
            .setTipAmount(BigDecimal(abs(paymentParams.tips).toString()))
            .build()

        val listener = object: ITransactionDoneListener {
            override fun onTransactionDone(result: TransactionResult) {
                // Switches to the UI thread so the Toast and runnable.success run there.
                ctx.runOnUiThread {
                    // Unregister activity's transaction done listener
                    transaction.unregisterTransactionDoneListener(this)

                    // Get transaction authorization status
                    val status = result.status

                    if (status == TransactionStatus.TXN_STATUS_TXN_APPROVED) {

                        // Restores the sign dropped by abs: an approved refund of 12.5 yields a
                        // Movement with factor -1 and amount 12.5.
                        val factor = if (isRefund) -1 else 1

                        val movement = Movement(1, factor, paymentParams.paymentMean,
                            abs(result.amount!!.toFloat()), Tools.now(), paymentParams.serviceDate,
                            "", MyApplication.getInstance().userLogManager.loggedOperatorID,
                            null)

                        // Tips are set only when the result carries a tip amount; otherwise the
                        // Movement keeps its default.
                        result.tipAmount?.let {
                            movement.tips = abs(it.toFloat())
                        }

                        val paymentResult = PaymentResult(ArrayList())
                        paymentResult.movements.add(movement)
                        runnable.success(paymentResult)
                    } else {
                        // For any status other than approved only a Toast is shown; runnable
                        // receives no call.
                        Toast.makeText(
                            ctx.applicationContext,
                            ctx.getString(R.string.transaction_ko),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
        // Registered before start so the done callback cannot arrive before the listener exists;
        // it is removed in the callback or when the request is refused.
        transaction.registerTransactionDoneListener(listener)

        // GlobalScope runs the start call off the caller's thread and is not tied to the
        // activity's lifecycle.
        GlobalScope.launch {
            if (Debug.debug) {
                val availableTransactionTypeList = transaction.availableTransactionTypeList
                val availablePaymentMeansList = transaction.availablePaymentMeansList
                for(transactionType in availableTransactionTypeList) {
                    Debug.e(TAG, "transactionType ${transactionType.label}")
                }
                for(paymentMean in availablePaymentMeansList) {
                    Debug.e(TAG, "paymentMean ${paymentMean.label}")
                }
            }

            try {
                val request = transaction.start(data)

                // Removes the listener so it does not stay registered on the shared transaction
                // instance after a refused request.
                if (!request.isRequestAccepted) {
                    // Unregister activity's transaction done listener
                    transaction.unregisterTransactionDoneListener(listener)
                }
            } catch (e: IngenicoException) {
                Debug.e(TAG,"IngenicoException ${e.message}")
            }
        }
    }

    fun print(ctx: Context, bitmap: Bitmap, iPrinterEventListener: IPrinterEventListener) {
        Debug.d(TAG, "print() Bitmap is called")
        // The byte overload receives the original bitmap's width and height along with the
        // converted bytes; 64 is passed to the SDK as given.
        val bwImage = BitmapUtils.bitmapToBWBytes(bitmap, 64)
        print(ctx, bwImage, bitmap.width, bitmap.height, iPrinterEventListener)
    }

    private fun print(ctx: Context, bwImage: ByteArray, imageWidth: Int, imageHeight: Int,
                      iPrinterEventListener: IPrinterEventListener) {

        Debug.d(TAG, "print() ByteArray is called")
        Debug.d(TAG, "getWidth = $imageWidth")
        Debug.d(TAG, "getHeight = $imageHeight")

        val printer: IPrinter = Printer.getInstance(ctx.applicationContext)

        // Registered before print so events for this request reach the caller; it remains
        // registered when the request is accepted and is removed only on refusal.
        printer.registerPrinterEventListener(iPrinterEventListener)
        try {
            val request: PrinterRequest = printer.print(bwImage, imageWidth, imageHeight)

            if (!request.isAccepted) {
                Debug.d(TAG, request.status.textValue)
                printer.unregisterPrinterEventListener(iPrinterEventListener)
            } else {
                Debug.d(TAG, "Printing...")
            }
        } catch (e: IngenicoException) {
            Debug.d(TAG, "IngenicoException ${e.message}")
        }
    }

    private fun getNonScaledBitmap(ctx: Context, id: Int): Bitmap {
        val options = BitmapFactory.Options()
        // Decodes at the resource's own pixel size, skipping density scaling.
        options.inScaled = false
        return BitmapFactory.decodeResource(ctx.resources, id, options)
    }

    private val conn = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Debug.d(TAG, "onServiceConnected() is called")
            val boundService = UDeviceService.Stub.asInterface(service)
            // Stored before register, so deviceService is set even if registration throws.
            deviceService = boundService
            try {
                Debug.d(TAG, "register")
                boundService.register(null, Binder())
            } catch (e: RemoteException) {
                Debug.e(TAG, "e = " + e.message)
            }
        }

        // deviceService is left as it was, so getNFCInterface keeps returning the old interface.
        override fun onServiceDisconnected(name: ComponentName?) {
            Debug.d(TAG, "onServiceDisconnected() is called")
        }
    }
}
