/*
 * Loads orderables through MyApplication.loadOrderables on a background coroutine, optionally
 * behind a progress dialog, and then calls onSuccess on the main thread. The work starts from the
 * constructor, so creating an instance is enough to run it.
 */
package com.evvador.asynctask

import android.content.Context
import com.evvador.R
import com.evvador.dialogs.ProgressDialog
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException

abstract class InitOrderablesTask  {
    val context: Context
    val showProgress : Boolean
    var progressDialog: ProgressDialog? = null

    companion object{
        const val TAG = "InitOrderablesTask"
    }

    @Throws(JSONException::class)
    abstract fun onSuccess()

    /**
     * Defaults to showing the progress dialog.
     */
    constructor(ctx: Context) : this(ctx, true)

    constructor(ctx: Context, showProgress: Boolean){
        Debug.d(TAG, "LoadOrderablesTask is called")
        context = ctx
        this.showProgress = showProgress
        progressDialog  = if(showProgress)
            ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        else null
        execute()
    }

    private fun execute(){
        Debug.d(TAG, "execute() is called")

        // progressDialog is null when showProgress is false, so no dialog is shown or dismissed.
        progressDialog?.let { progressDialog ->
                progressDialog.setTitle(context.getString(R.string.is_handling))
                progressDialog.show()
        }

        GlobalScope.launch {
            MyApplication.getInstance().loadOrderables()
            // Dismissing the dialog and calling onSuccess both switch to the main dispatcher
            // because they touch UI.
            withContext(Dispatchers.Main) {
                progressDialog?.dismiss()
                onSuccess()
            }
        }

    }
}
