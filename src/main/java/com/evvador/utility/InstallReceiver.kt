/*
 * Handles the status broadcast of a PackageInstaller session. A pending user action launches the
 * system's confirmation screen, success plays a short notification tone, and any other status is
 * logged with its message.
 */
package com.evvador.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log

private const val TAG = "AppInstaller"
class InstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

        // A missing status reads as -1, which matches no branch and lands in the logged else case.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                Log.d(TAG, "PackageInstaller.STATUS_PENDING_USER_ACTION")
                val installIntent = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
                // activity.
                context.startActivity(installIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            PackageInstaller.STATUS_SUCCESS -> {
                Log.d(TAG, "PackageInstaller.STATUS_SUCCESS")
                // 100 is the top of ToneGenerator's 0 to 100 volume range.
                ToneGenerator(AudioManager.STREAM_NOTIFICATION,100).startTone(ToneGenerator.TONE_PROP_ACK)
            }

            else -> Log.e(
                TAG,
                "received $status and ${intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}"
            )
        }
    }
}
