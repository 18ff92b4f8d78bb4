/*
 * Shows the existing client a scanned card would be attached to and, on a click, asks the server
 * to move the card to that client. onClick runs doInBackground through Observable, and its result
 * or any error ends in onPostExecute. That method hides the host dialog's progress indicator and
 * calls ClientNumberManagement.onTransfer or onCancel.
 */
package com.evvador.fragments.askNumberPhone

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.datas.clients.Client
import com.evvador.dialogs.ClientNumberManagement
import com.evvador.http.MyHttpConnection
import com.evvador.utility.Debug

import org.json.JSONException
import org.json.JSONObject

/**
 * Html.fromHtml(String), used below, is deprecated, so the warning is silenced for the whole
 * class.
 */
@Suppress("DEPRECATION")
class AddCardToClient(
    private val ctx: Activity,
    private val mainWindow: ClientNumberManagement,
    private val cardScanned: Client,
    private val clientExisted: Client
) : Fragment(), View.OnClickListener {
    private val TAG = "AddCardToClient"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_add_card_to_client, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nameClient = view.findViewById<TextView>(R.id.name_client)
        val siret = clientExisted.getSiret()
        // Without a SIRET, null or empty, the client is shown by last and first name; otherwise it
        // is shown by society and SIRET, both followed by mail and mobile.
        if (siret == null || siret.isEmpty()) {
            val msg = ctx.resources.getString(
                R.string.add_card_to_client_name,
                clientExisted.getLastName(),
                clientExisted.getFirstName(),
                clientExisted.getMail(),
                clientExisted.getMobile()
            )
            nameClient.text = Html.fromHtml(msg)
        } else {
            val msg = ctx.resources.getString(
                R.string.add_card_to_client_company,
                clientExisted.getSociety(),
                clientExisted.getSiret(),
                clientExisted.getMail(),
                clientExisted.getMobile()
            )
            nameClient.text = Html.fromHtml(msg)
        }
    }

    override fun onClick(v: View?) {
        Observable.fromCallable({ doInBackground() }, { onPostExecute(it) }, { onError(it) })
    }

    fun doInBackground(): Client? {
        try {
            // The body names the scanned card's client as old_client and the existing client as
            // new_client, each by id and reference; the old id is sent as a string.
            val `object` = JSONObject()

            val old = cardScanned.getId().toString()
            val refOld = cardScanned.getReference()

            val oldClient = JSONObject()
            oldClient.put("id", old)
            oldClient.put("reference", refOld)

            val newref = clientExisted.getId()
            val refNew = clientExisted.getReference()

            val newClient = JSONObject()
            newClient.put("id", newref)
            newClient.put("reference", refNew)

            `object`.put("old_client", oldClient)
            `object`.put("new_client", newClient)

            val http = MyHttpConnection(ctx)
            val result = http.apiFulleApps(ctx, "POST", "/client_cards/transfer", `object`)
            Debug.e(TAG, result.toString())
            // A code of zero or below, such as 0 or -1, yields null; a positive one, such as 1,
            // builds the Client from the response's object field.
            when (result.getInt("code")) {
                in Int.MIN_VALUE..0 -> return null
                else -> return Client(result.getJSONObject("object"))
            }
        } catch (e: JSONException) {
            // A malformed body or response falls through to the null return, which the caller
            // treats as a cancel.
            e.printStackTrace()
        }

        return null
    }

    private fun onPostExecute(client: Client?) {
        mainWindow.progressDialog.hide()
        if (client != null) {
            mainWindow.onTransfer(cardScanned, client)
        } else {
            mainWindow.onCancel()
        }
    }

    private fun onError(throwable: Throwable?) {
        // Any thrown error ends like a failed transfer, with onCancel.
        onPostExecute(null)
    }
}
