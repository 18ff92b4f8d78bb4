/*
 * Bound service whose onBind returns the binder of a ZettleAccountAuthenticator, newly built from
 * the application context on each call.
 */
package com.zalsavel.android.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder

@Deprecated("Will be removed, only used for backwards compatibility for a couple of versions")
class ZettleAuthService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        return ZettleAccountAuthenticator(applicationContext).iBinder
    }
}
