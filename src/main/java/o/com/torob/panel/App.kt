/*
 * Runs once at process start: records the app-start timing marks around onCreate, initializes
 * HawkWrapper, then starts Sentry with a fixed release and environment before the post-create
 * mark.
 */
package o.com.torob.panel

import android.app.Application
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.performance.AppStartMetrics
import o.com.torob.panel.database.HawkWrapper

class App : Application() {

    override fun onCreate() {
        AppStartMetrics.onApplicationCreate(this)
        super.onCreate()
        HawkWrapper.init(this)
        SentryAndroid.init(this) { options ->
            options.release = "1.8"
            options.environment = "release"
        }
        AppStartMetrics.onApplicationPostCreate(this)
    }

}
