/*
 * Adapts either a lambda to a LiveData Observer or a Crashlytics AnalyticsDeferredProxy to a
 * BreadcrumbSource, handing registration on to the proxy's deferred breadcrumb source. Each
 * constructor sets one field only, so each instance serves only the role it was built for.
 */
package co.lorlevan.skiplino.Activities.Main.Home

import androidx.lifecycle.Observer

import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource

class BreadcrumbFunctionObserver : Observer<Any?>, BreadcrumbSource {
    private var function: ((Any?) -> Unit)? = null
    private var proxy: AnalyticsDeferredProxy? = null

    constructor(function: (Any?) -> Unit) {
        this.function = function
    }

    constructor(proxy: AnalyticsDeferredProxy) {
        this.proxy = proxy
    }

    /**
     * Passes the handler unchanged to the proxy's breadcrumb source.
     */
    override fun registerBreadcrumbHandler(breadcrumbHandler: BreadcrumbHandler?) {
        proxy!!.getDeferredBreadcrumbSource().registerBreadcrumbHandler(breadcrumbHandler)
    }

    override fun onChanged(value: Any?) {
        // Throws through !! when the instance was built from a proxy.
        function!!(value)
    }
}
