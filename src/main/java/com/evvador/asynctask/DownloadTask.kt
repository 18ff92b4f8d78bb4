/*
 * Downloads a file from a URL into the app's external files directory under the given name, then
 * hands it to the system package installer. onPreExecute takes a partial wake lock and shows an
 * indeterminate dialog. doInBackground streams the response body to disk and publishes
 * percentages. onPostExecute releases the lock, dismisses the dialog and then either reports the
 * error or starts installation. doInBackground returns null on success and a message otherwise,
 * and that null is what picks the branch.
 */
package com.evvador.asynctask

import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import androidx.documentfile.provider.DocumentFile
import com.evvador.R
import com.evvador.asynctask.coroutines.CoroutinesAsyncTask
import com.evvador.dialogs.AlertView
import com.evvador.dialogs.ProgressDialog
import com.evvador.utility.Debug
import com.evvador.utility.InstallReceiver
import com.evvador.utility.MyApplication
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

class DownloadTask(context: Context, s: String) : CoroutinesAsyncTask<String, Int, String>(TAG) {

    /**
     * Held weakly so a long download does not keep the context alive; every use dereferences it
     * with !!, so it must still be reachable when each step runs.
     */
    private val context: WeakReference<Context> = WeakReference(context)
    private val text = context.getString(R.string.is_downloading)
    /**
     * The file name is joined to the external files directory both when writing and when building
     * the install URI, so the two paths match.
     */
    private val destination: String = s
    private var mWakeLock: PowerManager.WakeLock? = null
    private var mProgressDialog: ProgressDialog? = null
    companion object {
        const val TAG = "DownloadTask"
    }

    override fun doInBackground(vararg params: String): String? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val folder = context.get()!!.getExternalFilesDir(null)
            val newFolder = File(folder!!.path)
            // Creates the directory if it is absent, before the output stream is opened inside it.
            newFolder.mkdirs()
            val url = URL(params[0])
            connection = url.openConnection() as HttpURLConnection
            connection.connect()

            // Any response other than 200 ends the download with a message built from its code and
            // text, which onPostExecute treats as a failure.
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.responseCode + " " + connection.responseMessage
            // contentLength is -1 when the server sends no length; progress is then never
            // published and the dialog stays indeterminate.
            val fileLength = connection.contentLength
            input = connection.inputStream
            output = FileOutputStream(context.get()!!.getExternalFilesDir(null).toString() + File.separator + destination)

            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            while (true) {
                count = input!!.read(data)
                if (count == -1) {
                    break
                } else if (isCancelled) {
                    input.close()
                    break
                }
                total += count.toLong()
                if (fileLength > 0)
                    // Percentage of bytes so far, computed in Long so large files do not overflow
                    // Int; e.g. 2048 of 8192 bytes gives 2048*100/8192 = 25.
                    publishProgress((total * 100 / fileLength).toInt())
                output.write(data, 0, count)
            }
        } catch (e: Exception) {
            return e.toString()
        } finally {
            // Close failures are swallowed so the disconnect below still runs.
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
            }
            connection?.disconnect()
        }
        return null
    }

    override fun onPreExecute() {
        super.onPreExecute()
        val pm = context.get()!!.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.name)
        mWakeLock!!.acquire()
        mProgressDialog = ProgressDialog(context.get(), text)
        // Stays indeterminate until the first progress update switches it to a 0 to 100 bar.
        mProgressDialog!!.progressBar.isIndeterminate = true
        mProgressDialog!!.show()
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        mProgressDialog!!.progressBar.isIndeterminate = false
        mProgressDialog!!.progressBar.max = 100
        mProgressDialog!!.progressBar.progress = progress[0]!!
        mProgressDialog!!.setTitle("$text (" + progress[0] + "%)")
    }

    override fun onPostExecute(result: String?) {
        // Released first, so the lock is dropped on both the success and the failure path.
        mWakeLock!!.release()
        mProgressDialog!!.dismiss()
        if (result != null) {
            Debug.e(TAG, result)
            AlertView.showError(R.string.error_retry, context.get())
        } else {
            // From Android Q on, the APK is streamed into a PackageInstaller session; older
            // versions open it with an ACTION_VIEW intent for the package-archive MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val packageInstaller = MyApplication.getInstance().packageManager.packageInstaller
                    val contentResolver = MyApplication.getInstance().contentResolver
                    val uri = Uri.parse("file:///" + context.get()!!.getExternalFilesDir(null) + File.separator + destination)
                    // The file is read through the content resolver; its size comes from
                    // DocumentFile, falls back to -1 when unknown, and is passed as the session's
                    // expected length.
                    contentResolver.openInputStream(uri)?.use { input ->
                        val length =
                            DocumentFile.fromSingleUri(MyApplication.getInstance(), uri)?.length()
                                ?: -1L

                        val params = PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL
                        )
                        val sessionId = packageInstaller.createSession(params)
                        val session = packageInstaller.openSession(sessionId)

                        // Bytes are copied and fsynced before commit, so the installer gets the
                        // whole file.
                        session.openWrite("mostly-unused", 0, length).use { sessionStream ->
                            input.copyTo(sessionStream)
                            session.fsync(sessionStream)
                        }

                        val intent = Intent(MyApplication.getInstance(), InstallReceiver::class.java)
                        // The install result comes back as a broadcast to InstallReceiver; from
                        // Android S a mutability flag is required, and FLAG_MUTABLE lets the
                        // installer add its status extras.
                        val pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance(), 3439, intent, PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0))
                        session.commit(pendingIntent.intentSender)
                        session.close()
                    }

            } else {
                //Code for < Q
                val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///" + context.get()!!.getExternalFilesDir(null) + File.separator + destination), "application/vnd.android.package-archive")
                try {
                    // Needs an activity that can view APKs; if there is none, an error dialog is
                    // shown instead.
                    context.get()!!.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    AlertView.showError(R.string.impossible_operation, context.get())
                    e.printStackTrace()
                    Debug.e(TAG, e.message)
                }
            }
        }
    }

}
