/*
 * Obtains a custom login token from the API and turns it into a single-sign-on URL that is handed
 * to a subclass. getCustomToken runs the request behind a progress dialog. A non-null result goes
 * to onPostExecute, which builds the URL and calls the abstract onSuccess; a null result or a
 * request error shows the synchronisation-error toast instead.
 */
package com.evvador.tools

import android.content.Context
import android.widget.Toast
import com.evvador.R
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.api.ApiFulleApps
import com.evvador.http.api.ApiFulleAppsAsyncTask
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

abstract class SSOLinkGenerator(val ctx: Context) {

    companion object {
        const val TAG = "SSOLinkGenerator"
    }

    fun getCustomToken() {
        object : ApiFulleAppsAsyncTask(ctx) {
            override fun onSuccess(result: JSONObject?) {
                if (result != null) {
                    this@SSOLinkGenerator.onPostExecute(result)
                } else {
                    Toast.makeText(this@SSOLinkGenerator.ctx.applicationContext, this@SSOLinkGenerator.ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
                }
            }
            override fun onError() {
                Toast.makeText(this@SSOLinkGenerator.ctx.applicationContext, this@SSOLinkGenerator.ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show()
            }
        }.executeRoutine(
            ApiFulleApps(ctx).customToken,
            ProgressDialog(ctx, ctx.getString(R.string.connecting)),
            R.string.connecting
        )
    }

    @Throws(JSONException::class)
    abstract fun onSuccess(domain: String)

    /**
     * Only a positive "code" triggers onSuccess, and getInt throws JSONException if that key is
     * missing. With domain D and token T, the URL is D/login/#!/?custom_token=T&ignore_logged=1.
     */
    protected fun onPostExecute(response: JSONObject?) {
        Debug.d(TAG, "onPostExecute() is called")
        Debug.d(TAG, "$response")
        if (response != null && response.getInt("code") > 0) {
            onSuccess(response.getString("domain") + "/login/#!/?custom_token=" + response.getString("token") + "&ignore_logged=1")
        }
    }

}
