package com.evvador.asynctask.coroutines

import com.evvador.utility.Debug
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask's shape on coroutines: onPreExecute on the main thread, doInBackground on a background
 * dispatcher, then onProgressUpdate and onPostExecute on the main thread.
 */
abstract class CoroutinesAsyncTask<Params, Progress, Result>(private val taskName: String) {

    private var job: Job? = null

    var isCancelled = false
        private set

    abstract fun doInBackground(vararg params: Params): Result?

    open fun onPreExecute() {}

    open fun onProgressUpdate(vararg progress: Progress?) {}

    open fun onPostExecute(result: Result?) {}

    open fun onCancelled(result: Result?) {}

    @Suppress("UNCHECKED_CAST")
    fun execute(vararg params: Params?) {
        Debug.d(taskName, "execute() is called")
        job = GlobalScope.launch(Dispatchers.Main) {
            onPreExecute()
            try {
                val result = withContext(Dispatchers.IO) { doInBackground(*(params as Array<out Params>)) }
                if (isCancelled) onCancelled(result) else onPostExecute(result)
            } catch (e: CancellationException) {
                onCancelled(null)
                throw e
            }
        }
    }

    fun publishProgress(vararg progress: Progress) {
        GlobalScope.launch(Dispatchers.Main) {
            if (!isCancelled) onProgressUpdate(*progress)
        }
    }

    fun cancel(mayInterruptIfRunning: Boolean) {
        isCancelled = true
        if (mayInterruptIfRunning) job?.cancel()
    }
}
