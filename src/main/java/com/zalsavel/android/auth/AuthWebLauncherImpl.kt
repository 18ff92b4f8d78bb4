/*
 * Opens auth URLs in a Chrome Custom Tab when Chrome's custom tabs service resolves, and otherwise
 * in a plain ACTION_VIEW browser; it can also start OAuthActivity instead. Building an instance
 * calls warmUp, which binds to Chrome's service, warms the client and then unbinds. prepare binds
 * again to pass likely URLs to a new session before unbinding. The current binding sits in
 * connection as a weak reference, shared by warmUp, its callbacks and the unbind steps.
 * launchInBrowser retries with the standard browser if the custom tab launch throws, and returns
 * Failure only if both throw.
 */
package com.zalsavel.android.auth

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsServiceConnection
import com.zalsavel.android.auth.log.Loggable
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.log.withStackTrace
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess
import java.lang.ref.WeakReference

internal class AuthWebLauncherImpl(override val logger: Logger,
                                   private val context: Context,
                                   private val isCustomTabsSupported: () -> Boolean = {
                                       val intent = Intent(CUSTOM_TABS_SERVICE_ACTION)
                                       intent.setPackage(CHROME_PACKAGE_NAME)
                                       val resolveInfo: List<ResolveInfo>
                                       try {
                                           // Asks the package manager for services in Chrome's
                                           // package that handle the custom tabs action; any match
                                           // means support.
                                           resolveInfo = context.packageManager.queryIntentServices(intent, 0)

                                           resolveInfo.isNotEmpty()
                                       } catch (e: Exception) {
                                           // A failing query counts as no support, so launches
                                           // fall back to the plain browser.
                                           false
                                       }
                                   }
) : AuthWebLauncher, Loggable {

    override val logTag: String = "AuthWebLauncherImpl"

    // Each warmUp call replaces this reference, and it is cleared when the service disconnects.
    internal var connection: WeakReference<CustomTabsServiceConnection>? = null

    init {
        // Runs once at construction, and the callback unbinds as soon as the client is warmed, so
        // this binding lasts only for the warm-up.
        warmUp {
            connection?.get()?.unbindService()
        }
    }

    private fun launchStandardBrowser(activity: Activity, uri: Uri) {
        val browserIntent = Intent(Intent.ACTION_VIEW)
        browserIntent.data = uri
        // The system picks the app, and this throws if nothing can handle the URI.
        activity.startActivity(browserIntent)
    }

    @Throws
    private fun ServiceConnection.unbindService() {
        try {
            // Any exception from unbinding, for example on a connection that is not bound, is
            // swallowed.
            context.unbindService(this)
        } catch (e: Exception) {
        }
    }

    override fun launchContainerActivity(activity: Activity, uri: Uri, taskId: String, toolbarColor: Int) {
        activity.startActivity(OAuthActivity.intent(activity, uri, toolbarColor, taskId))
    }

    /**
     * Launches Url in Custom tabs. If Custom tabs is not supported, on Android, it launches in browser
     * @param uri [Uri]
     */
    @Throws
    internal fun launchCustomTab(activity: Activity, uri: Uri, toolbarColor: Int): Result<Boolean, Throwable> =
            if (isCustomTabsSupported()) {
                val customTabsIntent = CustomTabsIntent.Builder()
                        .setToolbarColor(toolbarColor)
                        .build()
                customTabsIntent.intent.data = uri
                // The custom tab path returns Success(true), and the fallback below returns
                // Success(false), so callers can tell which launch happened.
                activity.startActivityForResult(customTabsIntent.intent, 1)
                asSuccess(true)
            } else {
                launchStandardBrowser(activity, uri)
                asSuccess(false)
            }

    /**
     * Launches Url in Custom tabs. If Custom tabs is not supported, on Android, it launches in browser
     * @param uri [Uri]
     * @return [Result] - [Result.Success] with result:true for [CustomTabsIntent] launch and result:false for standard browser launch.
     * [Result.Failure] in case of any failure
     */
    override fun launchInBrowser(activity: Activity, uri: Uri, toolbarColor:Int): Result<Boolean, Throwable> {
        return try {
            info("Launching browser with URI $uri".withStackTrace())
            launchCustomTab(activity, uri, toolbarColor)

        } catch (e: Exception) {
            // If the custom tab launch threw, this retries once with the plain browser, and a
            // second exception becomes the Failure.
            try {
                launchStandardBrowser(activity, uri)
                asSuccess(false)
            } catch (e: Exception) {
                asFailure(e)
            }
        }
    }

    override fun prepare(vararg uris: Uri) {
        warmUp { customTabsClient ->
            if (uris.isNotEmpty()) {
                // The first URI is the main hint, and each later URI gets its own Bundle under
                // KEY_URL. For example, three URIs give uris[0] as the main hint plus two bundles,
                // while one URI gives null extras.
                val extras: List<Bundle>? =
                        if (uris.size > 1) listOf(*uris.toList().subList(1, uris.size).map { uri ->
                            Bundle().apply {
                                putParcelable(CustomTabsService.KEY_URL, uri)
                            }
                        }.toTypedArray()) else {
                            null
                        }

                // If the client or session is null, the hint is skipped without error.
                customTabsClient?.newSession(null)?.mayLaunchUrl(uris.first(), null, extras)
            }

            // Unbinds right after hinting, whether or not any URIs were given.
            connection?.get()?.unbindService()
        }
    }

    /**
     * warm up service for faster Custom tabs launch
     */
    internal fun warmUp(onWarmedUp: (CustomTabsClient) -> Unit) {
        // Without Chrome's service there is nothing to bind, so onWarmedUp is never called.
        if (!isCustomTabsSupported())
            return

        val service = object : CustomTabsServiceConnection() {
            override fun onCustomTabsServiceConnected(name: ComponentName,
                                                      client: CustomTabsClient) {
                client.warmup(0)
                // The callback runs on the connection callback, after warmup is requested.
                onWarmedUp(client)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Clearing here means later unbind calls through connection do nothing.
                connection?.clear()
                connection = null
            }
        }

        // The reference is stored before binding so callbacks and later unbinds reach the same
        // connection; the bind result is ignored.
        connection = WeakReference(service).also { connection ->
            connection.get()?.run {
                CustomTabsClient.bindCustomTabsService(context, CHROME_PACKAGE_NAME, this)
            }
        }
    }

    companion object {
        private const val CHROME_PACKAGE_NAME = "com.android.chrome"
        private const val CUSTOM_TABS_SERVICE_ACTION = "android.support.customtabs.action.CustomTabsService"
    }
}
