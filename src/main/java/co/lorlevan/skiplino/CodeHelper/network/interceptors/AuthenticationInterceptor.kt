/*
 * An OkHttp interceptor that puts one name/value credential on every outgoing request, either as a
 * header or as a query parameter, and sets the Accept header to JSON. The companion swaps the set
 * of these interceptors on a client builder and relies on equals to tell whether anything changed.
 */
package co.lorlevan.skiplino.CodeHelper.network.interceptors

import java.util.Objects
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class AuthenticationInterceptor : Interceptor {
    var authName: String? = null
    var authValue: String? = null
    var authInHeader: Boolean = false

    constructor()

    /**
     * Only this constructor switches to header mode. The no-arg one leaves authInHeader false,
     * which means query-parameter mode, and leaves name and value null, so both must be assigned
     * before intercept runs.
     */
    constructor(authName: String, authValue: String?) {
        this.authName = authName
        this.authValue = authValue
        this.authInHeader = true
    }

    override fun equals(other: Any?): Boolean {
        if (other !is AuthenticationInterceptor) {
            return false
        }

        // An instance with a null name or value equals nothing, not even itself, so replaceAll
        // treats any list holding one as changed.
        return authName != null && authValue != null && authName == other.authName && authValue == other.authValue && authInHeader == other.authInHeader
    }

    override fun hashCode(): Int {
        return Objects.hash(authName, authValue, authInHeader)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val builder = originalRequest.newBuilder()
        var url = originalRequest.url
        // In query mode the pair is appended to the existing URL; in header mode the URL is kept
        // as it was and the header replaces any of the same name.
        if (!authInHeader) {
            url = originalRequest.url.newBuilder().addQueryParameter(authName!!, authValue!!).build()
        } else {
            builder.header(authName!!, authValue!!)
        }
        builder.header("Accept", "application/json")
        builder.url(url)
        return chain.proceed(builder.build())
    }

    companion object {
        /**
         * Puts [current] in place of the auth interceptors on [httpClient]; returns whether they
         * differed, in which case a client built before no longer matches.
         */
        fun replaceAll(httpClient: OkHttpClient.Builder, current: List<AuthenticationInterceptor>): Boolean {
            // List equality compares element by element in order, so the same credentials in a
            // different order still count as a change.
            if (httpClient.interceptors().filterIsInstance<AuthenticationInterceptor>() == current) return false
            httpClient.interceptors().removeAll { it is AuthenticationInterceptor }
            httpClient.interceptors().addAll(current)
            return true
        }
    }
}
