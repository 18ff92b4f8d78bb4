/*
 * Uploads a bitmap through ImageUploader and gives the subclass a two-element array: the
 * response's "url" and the second entry of its "files" array. execute() creates and shows the
 * progress dialog before starting Observable.fromCallable, so it must run before onPostExecute,
 * which dismisses that dialog with !!. A missing response or any exception inside doInBackground
 * yields null and shows an upload error alert. The error lambda shows a synchronization toast
 * instead.
 */
package com.evvador.asynctask

import android.app.Activity
import android.graphics.Bitmap
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.http.ImageUploader
import com.evvador.utility.Debug

abstract class UploadImageTask(private val activity: Activity, private val bitmap: Bitmap) {

    private var progressDialog: ProgressDialog? = null

    init {
        Debug.d(TAG, "UploadProdImgTask() is called")
    }

    fun execute() {
        progressDialog = ProgressDialog(activity, activity.getString(R.string.is_uploading)).apply {
            show()
        }

        Observable.fromCallable(
            { doInBackground() },
            { result: Array<String>? -> onPostExecute(result) },
            { throwable ->
                Debug.e(TAG, "Throwable " + throwable.message)
                progressDialog?.dismiss()
                Toast.makeText(
                    activity.applicationContext,
                    activity.getString(R.string.error_synchronize),
                    Toast.LENGTH_LONG
                ).show()
            }
        )
    }

    private fun doInBackground(): Array<String>? {
        var result: Array<String>? = null

        try {
            val jsonRep = ImageUploader(activity).uploadBmp(bitmap, 1)

            if (jsonRep != null) {
                Debug.d(TAG, "url = " + jsonRep.getString("url"))
                // getString(1) reads the second element; an array with fewer than two entries
                // throws, which is caught below and leaves result null.
                Debug.d(TAG, "files = " + jsonRep.getJSONArray("files").getString(1))

                result = arrayOf(
                    jsonRep.getString("url"),
                    jsonRep.getJSONArray("files").getString(1)
                )
            }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
        }

        return result
    }

    fun onPostExecute(result: Array<String>?) {
        // onPostExecute is public, so a call before execute() meets a null dialog and throws here.
        progressDialog!!.dismiss()

        if (result != null) {
            onValidate(result)
        } else {
            AlertView.showError(R.string.error_upload_image, activity)
        }
    }

    /**
     * When upload is validated
     */
    abstract fun onValidate(result: Array<String>)

    companion object {
        const val TAG = "UploadProdImgTask"
    }
}
