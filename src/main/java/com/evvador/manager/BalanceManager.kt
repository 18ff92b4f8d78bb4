/*
 * Drives an on-screen scale panel. It wires the tare and zero buttons, creates a ScalePresenter on
 * Sunmi S2 devices, and turns each reading into displayed kilos and a status message. Readings
 * arrive through the presenter callback and are moved onto the UI thread. From there they pass
 * through setDataChanged, which finally hands the kilo value to the subclass through
 * onDataChanged. Subclasses must implement onDataChanged, and onDestroy releases the presenter.
 */
package com.evvador.manager

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evvador.R
import com.evvador.datas.country.Country
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices
import com.sunmi.ScalePresenter

abstract class BalanceManager(protected val activity: Activity, sectionBalanceLayout: ViewGroup?) {

    companion object {
        protected var TAG = "BalanceManager"

        fun isBalanceDevice(): Boolean {
            // A balance device is a Sunmi S2 outside France and its overseas territories.
            return if (!Country.isFranceAndDomTom && POSDevices.isSunmiS2()) {
                true
            } else {
                false
            }
        }
    }

    protected var sectionBalanceWeightTextView: TextView? = null
    protected var sectionBalanceTareBtn: Button? = null
    protected var sectionBalanceZeroBtn: Button? = null
    protected var sectionBalanceStatusTextView: TextView? = null

    protected var scalePresenter: ScalePresenter? = null

    init {
        // With no layout, every view field stays null and no button gets a listener.
        if (sectionBalanceLayout != null) {
            sectionBalanceLayout.visibility = View.VISIBLE
            sectionBalanceWeightTextView = sectionBalanceLayout.findViewById(R.id.sectionBalanceWeightTextView)

            sectionBalanceTareBtn = sectionBalanceLayout.findViewById(R.id.sectionBalanceTareBtn)
            sectionBalanceZeroBtn = sectionBalanceLayout.findViewById(R.id.sectionBalanceZeroBtn)

            sectionBalanceStatusTextView = sectionBalanceLayout.findViewById(R.id.sectionBalanceStatusTextView)
        }
        if(sectionBalanceZeroBtn != null) {
            // The listeners use safe calls, so a press before the presenter exists, or on a non-S2
            // device, does nothing.
            sectionBalanceTareBtn!!.setOnClickListener {
                scalePresenter?.tare()
            }

            sectionBalanceZeroBtn!!.setOnClickListener {
                scalePresenter?.zero()
            }
        }

        // The presenter depends only on the device model, not on the country check in
        // isBalanceDevice.
        if (POSDevices.isSunmiS2()) {
            scalePresenter = ScalePresenter(activity, object : ScalePresenter.ScalePresenterCallback {
                override fun getData(net: Int, pnet: Int, statu: Int) {
                    Debug.d(TAG, "getData() is called")
                    Debug.d(TAG

                        , "net = $net")
                    Debug.d(TAG, "pnet = $pnet")
                    Debug.d(TAG, "statu = $statu")

                    // Readings may arrive off the main thread, so the view updates are posted to
                    // the UI thread.
                    activity.runOnUiThread {
                        setDataChanged(net, pnet, statu)
                    }
                }

                override fun isScaleCanUse(isCan: Boolean) {
                    Debug.d(TAG, "isScaleCanUse() is called")
                    Debug.d(TAG, "isCan = $isCan")
                }
            })
        }
    }

    fun setDataChanged(net: Int, pnet: Int, statu: Int) {
        // net is divided by 1000; for example, 1250 becomes 1.25 kilos.
        val kilos = net/1000f
        if (sectionBalanceWeightTextView == null || sectionBalanceStatusTextView == null) {
            // Without the text views, the subclass still receives the weight.
            onDataChanged(kilos)
            return
        }
        sectionBalanceWeightTextView!!.text = "$kilos (" + activity.getString(R.string.balance_kg) + ")"
        sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.black))
        // The status starts hidden and becomes visible only when one of the checks below applies.
        sectionBalanceStatusTextView!!.visibility = View.INVISIBLE
        // With bit 1 clear, the reading is shown as unstable in orange.
        if((statu and 1)!=1){
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_instable)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_orange))
        }
        // Bit 4 takes precedence over the branches below it. For example, a statu of 4 first sets
        // the unstable message and then replaces it with the overweight one in red.
        if((statu and 4)==4) {
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_upweight)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_red))
        }else if ((pnet+net) < 0) {
            sectionBalanceStatusTextView!!.visibility = View.VISIBLE
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_downweight)
            sectionBalanceWeightTextView!!.setTextColor(ContextCompat.getColor(activity, R.color.dark_red))
        }else if(statu==1){
            sectionBalanceStatusTextView!!.text = activity.getString(R.string.balance_select_item)
        }

        onDataChanged(kilos)
    }

    abstract fun onDataChanged(kilos: Float)

    fun getWeight(): Float {
        if (scalePresenter != null) {
            // A weight is returned only when the presenter reports a stable reading; it comes from
            // the static ScalePresenter.net, converted to kilos.
            val isStable = scalePresenter!!.isStable

            if (isStable) {
                return ScalePresenter.net / 1000f
            }
        }

        // -1 means no presenter or an unstable reading, so callers must treat it as "no weight".
        return -1F
    }

    fun onDestroy() {
        // Does nothing when no presenter was created.
        if (scalePresenter != null) {
            scalePresenter!!.onDestroy()
        }
    }
}
