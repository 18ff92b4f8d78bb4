package com.zalsavel.payments.android.ui.util

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * Asks the user for what a requirement needs: a permission prompt, the system screen that turns
 * Bluetooth or location on, or the login. The SDK notices the change by itself (it polls the
 * permissions and listens to the adapters), so nothing is reported back from here.
 */
internal class RequirementRequestDispatcher(private val context: Context) {

    /**
     * Kept because the permission result arrives later and needs the fragment that asked.
     */
    private var fragment: Fragment? = null

    fun request(fragment: Fragment, requirement: Requirement) {
        this.fragment = fragment
        when (requirement) {
            Requirement.Authentication -> ZalsaVelSDK.user.login(fragment.requireActivity())
            Requirement.BluetoothEnabled -> fragment.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            Requirement.LocationEnabled -> fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            // From S on, Bluetooth needs the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT
            // permissions; older versions use BLUETOOTH and BLUETOOTH_ADMIN.
            Requirement.BluetoothPermission -> ask(fragment, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            else arrayOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN))
            Requirement.FineLocationPermission -> ask(fragment, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    /**
     * The results arrive in the fragment's onRequestPermissionsResult, which has to pass them on
     * to this class's method of the same name.
     */
    @Suppress("DEPRECATION")
    private fun ask(fragment: Fragment, permissions: Array<String>) = fragment.requestPermissions(permissions, REQUEST_CODE)

    /**
     * A permission that stays denied without the system offering to ask again can only be granted
     * in the app's settings, so that screen is opened.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // No request has been made yet, so there is no fragment and nothing to do.
        val fragment = fragment ?: return
        if (requestCode != REQUEST_CODE) return
        // getOrNull treats a missing grant for an index as not granted.
        val blocked = permissions.indices.any {
            grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED && !fragment.shouldShowRequestPermissionRationale(permissions[it])
        }
        if (blocked) {
            fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        }
    }

    private companion object {
        /**
         * Marks this class's requests among the fragment's other permission results.
         */
        const val REQUEST_CODE = 0x2a1
    }
}
