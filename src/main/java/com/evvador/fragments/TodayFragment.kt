/*
 * Shows today's date and, when there are any, the names a CelebrationHandler lookup reports for
 * the day. The lookup reruns only when the date string saved in local preferences differs from
 * today's. onCreateView blanks that saved date, so the first onStart after each view creation
 * always reloads, while later onStart calls on the same day skip the work. CelebrationTask runs
 * the lookup through Observable.fromCallable, then fills the names view and reveals the
 * celebration layout only if the list is not empty.
 */
package com.evvador.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.evvador.R
import com.evvador.asynctask.coroutines.Observable
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.tools.Tools
import com.evvador.utility.CelebrationHandler
import com.evvador.utility.Debug

import java.lang.ref.WeakReference
import java.util.Calendar

import org.apache.commons.lang3.StringUtils

class TodayFragment : Fragment() {
    private var namesTextView: TextView? = null
    private var dateTextView: TextView? = null
    private var celebrationLayout: LinearLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.today_fragment, container, false)
        dateTextView = root.findViewById(R.id.dateTextView)
        namesTextView = root.findViewById(R.id.namesTextView)
        celebrationLayout = root.findViewById(R.id.celebrationLayout)
        // Blanking the stored date makes the check in onStart pass for this new view, whose date
        // and names views start unfilled.
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.DATE_OF_THE_DAY, "")
        return root
    }

    override fun onStart() {
        super.onStart()
        val date = Calendar.getInstance()
        val dateTodayString =  StringUtils.capitalize(Tools.secondsToString(
            date.getTimeInMillis(),
            Tools.STRING_DATE_PATTERN
        ))
        // Celebrations are only refreshed once per day
        if (dateTodayString != LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.DATE_OF_THE_DAY, "")) {
            dateTextView!!.text = StringUtils.capitalize(
                Tools.secondsToString(
                    date.getTimeInMillis(),
                    Tools.STRING_DATE_PATTERN
                )
            )
            CelebrationTask(activity, namesTextView, celebrationLayout).execute()
            // Saved right after the task is started rather than when it succeeds, so a failed
            // lookup is not retried until the date changes or the view is recreated.
            LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.DATE_OF_THE_DAY, dateTodayString)
        }
    }

    /**
     * Holds the activity and views through weak references, so a pending lookup does not by itself
     * keep them from being garbage collected.
     */
    class CelebrationTask(
        ctx: Activity?,
        namesTextView: TextView?,
        celebrationLayout: LinearLayout?
    ) {
        private var celebrationHandler: CelebrationHandler? = null
        private val ctx = WeakReference(ctx)
        private val namesTextView = WeakReference(namesTextView)
        private val celebrationLayout = WeakReference(celebrationLayout)

        fun execute() {
            // Hidden before the lookup, so a day with no names leaves the layout hidden.
            celebrationLayout.get()!!.visibility = View.GONE
            celebrationHandler = CelebrationHandler(ctx.get())
            Observable.fromCallable(
                task = { doInBackground() },
                onSuccess = { onPostExecute() },
                onError = { throwable -> Debug.e(TAG, "Throwable " + throwable.message) }
            )
        }

        protected fun doInBackground() {
            celebrationHandler!!.launch()
        }

        protected fun onPostExecute() {
            try {
                // Any exception here, including one from a view reference that has already been
                // cleared, is caught and logged instead of being thrown.
                if (!celebrationHandler!!.names.isEmpty()) {
                    celebrationLayout.get()!!.setVisibility(View.VISIBLE)
                    // Joins the names with ", ", so two names X and Y become "X, Y".
                    val names = Tools.implode(", ", celebrationHandler!!.names)
                    Debug.d(TAG, "names =  $names")
                    namesTextView.get()!!.setText(names)
                }
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
        }
    }

    companion object {
        const val TAG = "TodayFragment"
    }
}
