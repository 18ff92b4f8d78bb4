/*
 * Makes sure the ticket's client has a first and last name, then opens the fidelity choice dialog
 * and reports completion through onFinished. execute checks the names. If either is missing, it
 * asks for both and sends them through updateClient. postUpdateClient then stores the names the
 * server returns, both in the local database and in the shared NoteTicket, and opens the dialog.
 * Subclasses supply onFinished.
 */
package com.evvador.utility

import android.text.InputType
import android.widget.Toast
import com.evvador.R
import com.evvador.activities.MyAppCompatActivity
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.FidelityChooseDialog
import com.evvador.dialogs.PromptDoubleDialog
import com.evvador.http.MyHttpConnection
import org.json.JSONObject

abstract class FidelityPopupClickListener(
    private val ctx: MyAppCompatActivity,
    private val myNote: NoteTicket
) {

    fun execute() {
        // An empty first name or an empty last name alone triggers the prompt; both fields are
        // prefilled with whatever the client already has.
        if (myNote.client.firstName.isEmpty() || myNote.client.lastName.isEmpty()) {
            // ask for Clients details - extra info
            object : PromptDoubleDialog(
                ctx,
                ctx.getString(R.string.fidelity_choose_title),
                ctx.getString(R.string.last_name),
                ctx.getString(R.string.first_name),
                myNote.client.lastName,
                myNote.client.firstName,
                InputType.TYPE_CLASS_TEXT,
                InputType.TYPE_CLASS_TEXT
            ) {
                override fun onOkClicked(strLastname: String, strFirstname: String): Boolean {
                    Debug.d("FidelityPopupClickListener", "lastname = $strLastname")
                    Debug.d("FidelityPopupClickListener", "firstname = $strFirstname")
                    // The success handler passes the reply to postUpdateClient. The error handler
                    // only logs and shows the sync error toast, so no fidelity dialog opens when
                    // the request throws.
                    Observable.fromCallable(
                        { updateClient(
                            strLastname,
                            strFirstname
                        ) },
                        { json -> postUpdateClient(json) },
                        { throwable ->
                            Debug.e("AddStockTask", "Throwable " + throwable.message)
                            Toast.makeText(
                                ctx.applicationContext,
                                ctx.getString(R.string.error_synchronize),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    )
                    return true
                }
            }.show()


        } else {
            //easy case - don't need to ask
            openFidelityDialog()
        }
    }

    fun updateClient(strLastname: String, strFirstname: String) : JSONObject {
        val params = JSONObject()
        params.put("lastname", strLastname)
        params.put("firstname", strFirstname)
        params.put("callback", 1)

        val myConnHttp = MyHttpConnection(ctx)
        // Posts to the path built from the client's id, e.g. id 42 gives /clients/42, and returns
        // the server's JSON reply unchanged.
        return myConnHttp.apiFulleApps(ctx,"POST","/clients/" + myNote.client.id, params)
    }

    fun postUpdateClient(response : JSONObject?) {
        Debug.d("FidelityPopupClickListener", "response = $response")
        response?. let {
            // Only a positive code counts as success. A null reply, or a code of zero or below,
            // shows the same sync error toast and stops the flow. A missing object, lastname or
            // firstname key makes org.json throw.
            if (response.getInt("code") > 0) {
                MyApplication.getInstance().database.clientHelper.updateLastname(
                    myNote.client.id,
                    response.getJSONObject("object").getString("lastname")
                )
                MyApplication.getInstance().database.clientHelper.updateFirstname(
                    myNote.client.id,
                    response.getJSONObject("object").getString("firstname")
                )

                // The in-memory client takes the server's names too, so a later execute on this
                // note checks those names rather than the old ones.
                myNote.client.lastName = response.getJSONObject("object").getString("lastname")
                myNote.client.firstName = response.getJSONObject("object").getString("firstname")
                openFidelityDialog()
            } else {
                Toast.makeText(
                    ctx.applicationContext,
                    ctx.getString(R.string.error_synchronize),
                    Toast.LENGTH_LONG
                ).show()
            }
        } ?: run {
            Toast.makeText(
                ctx.applicationContext,
                ctx.getString(R.string.error_synchronize),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun openFidelityDialog() {
        object : FidelityChooseDialog(
            ctx,
            myNote
        ) {
            /**
             * Validation dismisses the dialog before onFinished runs; onDismiss is empty, so
             * closing the dialog any other way never calls onFinished.
             */
            override fun onValid() {
                  dismiss()
                  onFinished()
            }

            override fun onDismiss() {

            }
        }.show()
    }
    abstract fun onFinished()
}
