/*
 * Runs a task in a fire-and-forget coroutine on the default dispatcher, then hands the outcome to
 * callbacks on the main dispatcher. Both overloads launch in GlobalScope, so the work is tied to
 * no lifecycle and is never cancelled with a screen. Only the three-callback form turns exceptions
 * and null results into onError.
 */
package com.evvador.asynctask.coroutines

import com.evvador.utility.Debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Observable {

    companion object {

        private val TAG = "Observable"

        fun <T : Any> fromCallable(task: () -> T?, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) {

            Debug.d(TAG, "subscribe() is called")

            GlobalScope.launch {
                Debug.d(TAG, "call task")
                // A thrown Exception sends onError to Main and returns, so onSuccess is skipped;
                // Errors are not caught here.
                val result = try {
                    task()
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) { onError(e) }
                    return@launch
                }
                Debug.d(TAG, "task is finished")
                withContext(Dispatchers.Main) {
                    Debug.d(TAG, "onSuccess() is called")
                    if(result != null) onSuccess(result) else onError(Throwable("response is null"))
                }
            }
        }

        fun <T : Any> fromCallable(task: () -> T, onSuccess: (T) -> Unit) {

            Debug.d(TAG, "subscribe() is called")

            GlobalScope.launch {
                Debug.d(TAG, "call task")
                // No try here: an exception from task escapes the launched coroutine.
                val result = task()
                Debug.d(TAG, "task is finished")
                withContext(Dispatchers.Main) {
                    Debug.d(TAG, "onSuccess() is called")
                    onSuccess(result)
                }
            }
        }
    }
}
