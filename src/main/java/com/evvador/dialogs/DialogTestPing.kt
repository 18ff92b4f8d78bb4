package com.evvador.dialogs

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.DialogTestPingAdapter
import com.evvador.dialogs.helpdesk.AskSupportDialog
import com.evvador.interfaces.PingThreadInterfaceCallback
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.MyApplication
import com.evvador.utility.PingThread

/**
 * Crée une boite de dialog pour afficher les résultats des pings.
 */
class DialogTestPing : DialogFragment(), PingThreadInterfaceCallback {

    private val ctx: Activity
        get() = requireActivity()

    private val TAG = "DialogTestPing"

    // Composants
    private lateinit var startButton: Button
    private lateinit var stopButton: Button
    private lateinit var nestedScrollView: NestedScrollView
    private lateinit var noDataPing: TextView
    
    // PING
    private val listPing: MutableCollection<DialogTestPingAdapter.PingData> = ArrayList()
    /**
     * The thread is created with the fragment, so it exists before any view; its callbacks touch
     * views that are only set in onViewCreated.
     */
    private val pingThread = PingThread(MyApplication.getInstance().printService, this)
    private lateinit var adapter: DialogTestPingAdapter

    /**
     * Override pour charger le contenu de la boite de dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_test_ping, container, false)
    }

    /**
     * Recherche des composants et définit les actions.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tapping outside or pressing back cannot close the dialog, so the close button is the
        // only way out and it always stops the ping thread.
        setCancelable(false)

        // ----- On récupére les composants
        // bouton pour déclencher le ping
        startButton = view.findViewById(R.id.start_ping)
        startButton.setOnClickListener { l -> onClickStartButton(l) }

        stopButton = view.findViewById(R.id.stop_ping)
        stopButton.setOnClickListener { l -> onClickStopButton(l) }

        val closeButton = view.findViewById<Button>(R.id.close_button)
        closeButton.setOnClickListener { l -> onClickCloseButton(l) }

        val resetButton = view.findViewById<Button>(R.id.reset_ping)
        resetButton.setOnClickListener { l -> onClickResetButton(l) }

        // bouton qui permet de demander une intervention du support
        val supportButton = view.findViewById<Button>(R.id.send_support_button)
        supportButton.setOnClickListener { l -> onClickSupportButton(l) }

        noDataPing = view.findViewById(R.id.no_ping)
        noDataPing.visibility = View.VISIBLE

        nestedScrollView = view.findViewById(R.id.nestedScrollView)
        nestedScrollView.visibility = View.GONE

        // liste dans laquelle le résultat sera affiché
        val recyclerView = view.findViewById<RecyclerView>(R.id.list_ping)
        val linearLayoutManager = LinearLayoutManager(ctx)
        // Reverse layout shows the last added entry at the visual top, so the newest ping stays in
        // view without scrolling.
        linearLayoutManager.setReverseLayout(true)
        recyclerView.setLayoutManager(linearLayoutManager)

        // définir l'adapter de la liste
        adapter = DialogTestPingAdapter(ctx, listPing)
        recyclerView.setAdapter(adapter)

        // déclenche une première série de ping
        onClickStartButton(null)
    }

    override fun onNewPing(whoResponded: PingThreadInterfaceCallback.WhoResponded, address: String, ping: String) {
        val pingData = DialogTestPingAdapter.PingData(whoResponded.name, address, ping)
        var remove: DialogTestPingAdapter.PingData? = null
        // onNewPing may be called from the ping thread, so the list change, view changes and the
        // adapter refresh are posted to the UI thread, where the adapter and the buttons read the list.
        ctx.runOnUiThread {
            // The list is capped at 50 entries: at the cap one new result is added and the oldest, the
            // first in iteration order, is removed.
            if (listPing.size < 50) {  // ajout d'un nouvel element dans le recycler
                listPing.add(pingData)
            } else {
                // ajout d'un element ET suppression du plus vieux pour conserver la limitation de recycler
                remove = listPing.toList()[0]
                listPing.add(pingData)
                listPing.remove(remove)
            }
            if (noDataPing.getVisibility() == View.VISIBLE) {
                noDataPing.setVisibility(View.GONE)
            }
            if (nestedScrollView.getVisibility() == View.GONE) {
                nestedScrollView.setVisibility(View.VISIBLE)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Déclenche l'analyse de l'état des réseaux.
     */
    private fun onClickStartButton(v: View?) {
        // The buttons are toggled so start and stop cannot both be pressed at the same time.
        startButton.setEnabled(false)
        stopButton.setEnabled(true)
        AnalyticsManager.addCustomAnalytic(ctx, "start", "ping_manager")
        pingThread.start()
    }

    private fun onClickStopButton(v: View?) {
        startButton.setEnabled(true)
        stopButton.setEnabled(false)
        pingThread.stop()
    }

    private fun onClickSupportButton(v: View?) {
        AnalyticsManager.addCustomAnalytic(ctx, "helpdesk", "ping_manager")
        var message = ""
        // A copy is iterated so that pings arriving meanwhile do not modify the collection during
        // the loop.
        for (pingData in listPing.toList()) {
            message += pingData.fromWho + " : " + pingData.address + "  ; " + pingData.ping + "\n"
        }
        AskSupportDialog(ctx, 0, ctx.getResources().getString(R.string.title_ping_dialog), message).show()
    }

    private fun onClickCloseButton(v: View?) {
        // The thread is stopped before clearing, so no new entry is added to the list after it is
        // emptied.
        pingThread.stop()
        clearListPing()
        dismiss()
    }

    private fun onClickResetButton(v: View?) {
        AnalyticsManager.addCustomAnalytic(ctx, "reset", "ping_manager")
        clearListPing()
    }

    private fun clearListPing() {
        listPing.clear()
        adapter.notifyDataSetChanged()
        // Clearing restores the empty state: the placeholder text is shown again and the list
        // container is hidden.
        if (noDataPing.getVisibility() == View.GONE) {
            noDataPing.setVisibility(View.VISIBLE)
        }
        if (nestedScrollView.getVisibility() == View.VISIBLE) {
            nestedScrollView.setVisibility(View.GONE)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog recreated with its screen starts its own pings, so this one's thread stops here.
        pingThread.stop()
    }

    override fun onResume() {
        super.onResume()
        // On récupére la fenêtre de la dialog
        val window = dialog!!.window ?: return

       // On recherche la taille de l'écran (pour assigner une taille de dialog en fonction de la taille de l'écran)
        val size = Point()
        val display = window.windowManager.defaultDisplay
        display.getSize(size)

        val params = window.attributes
        val width = size.x
        val pourcent = resources.getInteger(R.integer.width_dialog_percent).toFloat()
        // pourcentage de la largeur de l'ecran
        params.width = (width * (pourcent / 100f)).toInt()
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.TOP // Positionner la dialog en haut de l'écran

        // Assombrir l'arrière-plan autour de la dialog
        params.dimAmount = 0.5f
        params.flags = params.flags or  WindowManager.LayoutParams.FLAG_DIM_BEHIND

        // Small offset from the top edge, because the gravity is TOP.
        params.y = 5

        window.attributes = params
    }
}
