/*
 * Adapts either a lambda to a LiveData Observer or a Crashlytics AnalyticsDeferredProxy to an
 * AnalyticsEventLogger. Each constructor fills one field only, so an instance works just in the
 * role it was built for.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import android.os.Bundle

import androidx.lifecycle.Observer

import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger

class AnalyticsFunctionObserver : Observer<Any?>, AnalyticsEventLogger {
    private var function: ((Any?) -> Unit)? = null
    private var proxy: AnalyticsDeferredProxy? = null

    constructor(function: (Any?) -> Unit) {
        this.function = function
    }

    constructor(proxy: AnalyticsDeferredProxy) {
        this.proxy = proxy
    }

    override fun onChanged(value: Any?) {
        // Needs the lambda constructor; with the proxy constructor function is null and !! throws.
        function!!.invoke(value)
    }

    /**
     * Passes name and params unchanged to the proxy's event logger.
     */
    override fun logEvent(name: String, params: Bundle?) {
        proxy!!.getAnalyticsEventLogger().logEvent(name, params)
    }
}
