/*
 * Decides whether a newer app build is available and how to fetch it. getUpdate compares the
 * installed version code with the one held by the merchant account and returns an UpdateLink, or
 * null when no update applies. launch then either downloads the file or opens the link in another
 * app.
 */
package com.evvador.datas

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import com.evvador.asynctask.DownloadTask
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices

class UpdateLink(
    var updateLink: String?,
    var download: Boolean) {

    /**
     * With download set, DownloadTask fetches the link as update.apk; otherwise the URI goes to
     * whatever app handles ACTION_VIEW.
     */
    fun launch(activity: Context){
        if(download){
            DownloadTask(activity, UPDATE_APK_NAME).execute(updateLink)
        }else{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(updateLink)
            activity.startActivity(intent)
        }
    }

    companion object{

        const val PLAY_STORE = "play.google.com"
        const val SUNMI_MARKET = "woyou.market"
        const val UPDATE_APK_NAME = "update.apk"
        const val TAG = "UpdateLink"

        /**
         * Pax devices never get a link, and debug builds always get the no-Play-Store link as a
         * download. Otherwise a Sunmi device gets the Sunmi link when it contains the market host.
         * Next, an installed Play Store gets the store link. Any other case falls back to a
         * download. Any exception, such as a missing account or app record, yields null.
         */
        fun getUpdate(activity : Context) : UpdateLink?{
            if(POSDevices.isPax()) return null
            try {
                val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                val availableVersionCode = MerchantAccount.instance!!.app!!.versionCode
                Debug.d(TAG, "currentVersionCode = ${PackageInfoCompat.getLongVersionCode(pInfo)}")
                Debug.d(TAG, "availableVersionCode = $availableVersionCode")

                val availableVersionPathSunmi = MerchantAccount.instance!!.app!!.versionPathSunmi
                val availableVersionPath = MerchantAccount.instance!!.app!!.versionPath
                val availableVersionPathNoPS = MerchantAccount.instance!!.app!!.versionPathNoPlayStore

                if (PackageInfoCompat.getLongVersionCode(pInfo) < availableVersionCode || Debug.debug) {
                    if(Debug.debug){
                        Debug.d(TAG, "availableVersionPathNoPS = $availableVersionPathNoPS")
                        return UpdateLink(availableVersionPathNoPS, true)
                    }else{
                        if(POSDevices.isSunmi() && availableVersionPathSunmi.contains(SUNMI_MARKET)){
                            return UpdateLink(availableVersionPathSunmi, false)
                        }
                        if(Tools.isApplicationInstalled(activity, Tools.PLAY_STORE_PACKAGE)
                            && availableVersionPath.contains(PLAY_STORE)){
                            return UpdateLink(availableVersionPath, false)
                        }
                    }
                    return UpdateLink(availableVersionPathNoPS, true)
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception : ${e.message}")
            }
            return null
        }
    }

}
