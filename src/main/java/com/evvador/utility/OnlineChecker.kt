/*
 * Checks network connectivity on an RxJava IO thread and reports the result on the Android main
 * thread through one of two abstract callbacks. execute() wraps doInBackground in an Observable,
 * and its Boolean reaches onPostExecute, which calls onOnline or onOffline. Subclasses supply only
 * those two callbacks. An error in the chain is only logged, so neither callback runs.
 */
package com.evvador.utility

import android.content.Context
import android.net.ConnectivityManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

abstract class OnlineChecker(private val context: Context) {

    companion object {
        const val TAG = "OnlineChecker"
    }

    fun execute() {
        Observable.fromCallable { doInBackground() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onPostExecute(result) },
                { t: Throwable ->
                    Debug.e(TAG, "Throwable ${t.message}")
                }
            )
    }

    fun isInternetAvailable(): Boolean {
        val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        // A network that is still connecting counts as online, so onOnline can fire before traffic
        // can flow.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    protected fun doInBackground(vararg params: Boolean?): Boolean {
        return isInternetAvailable()
    }

    protected fun onPostExecute(isOnline: Boolean) {
        if (isOnline) {
            onOnline()
        } else {
            onOffline()
        }
    }

    abstract fun onOnline()
    abstract fun onOffline()
}
