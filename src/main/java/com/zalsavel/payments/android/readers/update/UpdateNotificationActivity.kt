/*
 * Acts as a pass-through screen for the update notification: it reads a settings intent and a
 * launch intent from its extras, opens settings and finishes at once. When it is the root of its
 * task, it rebuilds a back stack with the launch intent below settings; otherwise it starts
 * settings alone on the existing task.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle

class UpdateNotificationActivity: Activity() {
    companion object {
        fun newIntent(context: Context, settingsIntent: Intent?, launchIntent: Intent?): Intent {
            return Intent(context, UpdateNotificationActivity::class.java).apply {
                putExtra(EXTRA_SETTINGS_INTENT, settingsIntent)
                putExtra(EXTRA_LAUNCH_INTENT, launchIntent)
            }
        }

        private const val EXTRA_SETTINGS_INTENT = "EXTRA_SETTINGS_INTENT"
        private const val EXTRA_LAUNCH_INTENT = "EXTRA_LAUNCH_INTENT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val settingsIntent = intent.getParcelableExtra<Intent>(EXTRA_SETTINGS_INTENT)
        // SINGLE_TOP with CLEAR_TOP reuses a settings screen already in the task and drops
        // anything above it instead of stacking a second copy.
        settingsIntent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        settingsIntent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val launchIntent = intent.getParcelableExtra<Intent>(EXTRA_LAUNCH_INTENT)
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        if (isTaskRoot) {
            TaskStackBuilder.create(this).apply {
                addNextIntent(launchIntent)
                addNextIntent(settingsIntent)
            }.run {
                startActivities(intents)
            }
        } else {
            startActivity(settingsIntent)
        }

        // Finishing here leaves no screen of this activity behind, whichever branch ran.
        finish()
    }
}
