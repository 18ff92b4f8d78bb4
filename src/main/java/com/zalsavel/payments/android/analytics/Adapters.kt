package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Follows the signed-in user so that events carry the user and organization they belong to.
 */
internal abstract class UserAwareAdapter(userConfig: State<UserConfig>) {
    /**
     * Written on the analytics loop and read by onCreateJson on whichever thread calls it.
     */
    @Volatile
    protected var user: UserConfig? = null

    /**
     * A null value clears user, so later events carry no user ids.
     */
    private val observer = StateObserver<UserConfig?> { user = it }

    init {
        // Values arrive on the analytics loop, so events made right after construction may have no
        // user.
        userConfig.addObserver(observer, EventsLoop.analyticsLoop)
    }

    protected fun JSONObject.putUser(): JSONObject = apply {
        // With no user the keys are left out rather than set to null.
        user?.userInfo?.let {
            put("userUuid", it.userUUID)
            put("organizationUuid", it.organizationUUID)
        }
    }

    protected fun JSONObject.putApp(appInfo: AppInfo): JSONObject = apply {
        put("appId", appInfo.appId)
        put("appVersion", appInfo.appVersion)
        put("sdkVersion", appInfo.sdkVersion)
        put("deviceId", appInfo.deviceId)
    }
}

internal class HerdAdapterImpl(userConfig: State<UserConfig>, private val appInfo: AppInfo) :
    UserAwareAdapter(userConfig), Herd.Adapter {

    override val tag: String = "herd"

    override fun onCreateJson(event: Analytics.Event): JSONObject? {
        // Null for anything that is not a Herd.Event.
        if (event !is Herd.Event) return null
        // Duration is end minus start in their unit, e.g. 1000 and 1250 give 250; reason is added
        // only on failure.
        return JSONObject()
            .put("type", event.type.name)
            .put("start", event.start)
            .put("duration", event.end - event.start)
            .put("result", when (val result = event.result) {
                is Herd.Result.Success -> "SUCCESS"
                is Herd.Result.Failure -> "FAILURE"
            })
            .apply {
                (event.result as? Herd.Result.Failure)?.let { put("reason", it.reason) }
                when (val type = event.type) {
                    is Herd.Type.Payment -> put("entryMode", type.entryMode)
                    is Herd.Type.PayPalQrc -> put("variant", type.variant)
                }
            }
            .putUser()
            .putApp(appInfo)
    }
}

internal class GdpAdapterImpl(userConfig: State<UserConfig>, private val appInfo: AppInfo) :
    UserAwareAdapter(userConfig), Gdp.Adapter {

    override val tag: String = "gdp"

    private val formatter = Gdp.DataFormatter.create()

    override fun onCreateJson(event: Analytics.Event): JSONObject? {
        if (event !is Gdp.Event) return null
        // One clock read serves both timestamp and session, so the two agree.
        val now = System.currentTimeMillis()
        return JSONObject()
            .put("domain", event.domain)
            .put("subdomain", event.subdomain)
            .put("page", event.page)
            .put("action", event.action)
            .put("payload", event.payload)
            .put("timestamp", formatter.format(now))
            .put("session", Gdp.Session.next(now))
            .putUser()
            .putApp(appInfo)
    }
}

/**
 * ISO 8601 UTC timestamps; SimpleDateFormat is not thread safe, hence the lock.
 */
internal class SynchronizedDataFormatterImpl : Gdp.DataFormatter {
    /**
     * The literal Z is right only because the zone is UTC; 0 gives 1970-01-01T00:00:00.000Z.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @Synchronized
    override fun format(timestamp: Long): String = format.format(Date(timestamp))
}

/**
 * One session id for events less than the timeout apart; a longer pause starts a new session.
 */
internal class SessionImpl(timeout: Long, unit: TimeUnit) : Gdp.Session {
    private val timeoutMs = unit.toMillis(timeout)
    /**
     * MIN_VALUE means no event yet, so the first call keeps the id made at construction.
     */
    private var last = Long.MIN_VALUE
    private var id = UUID.randomUUID().toString()

    @Synchronized
    override fun next(timestamp: Long): String {
        // A gap equal to the timeout keeps the session; an earlier timestamp never starts a new
        // one.
        if (last != Long.MIN_VALUE && timestamp - last > timeoutMs) id = UUID.randomUUID().toString()
        last = timestamp
        return id
    }
}
