/*
 * Persists the signed-in customer and the app configuration as JSON strings in one preferences
 * DataStore, and exposes each as a flow of nullable strings. getUser and getConfiguration wrap the
 * DataStore's data stream in a flow and pass each snapshot to UserFlowCollector or
 * ConfigurationFlowCollector, which picks out the matching key. The store methods read the shared
 * AppConfiguration and Customer instances at call time, so those must be set before the store
 * methods are called. Constructing the class records it in the companion's instance field, which
 * getDataStore returns.
 */
package co.lorlevan.skiplino.CodeHelper

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import co.lorlevan.skiplino.Models.AppConfiguration
import co.lorlevan.skiplino.Models.Customer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.json.JSONObject

class DataStoreHelper {

    init {
        instance = this
    }

    /**
     * SupervisorJob means one failing child coroutine in this scope does not cancel the others.
     */
    val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        "SkiplinoDataStore",
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    )

    val user = stringPreferencesKey("user")
    val configuration = stringPreferencesKey("Configuration")

    fun getUser(context: Context): Flow<String?> = flow {
        context.dataStore.data.collect(UserFlowCollector(this, this@DataStoreHelper))
    }

    fun getConfiguration(context: Context): Flow<String?> = flow {
        context.dataStore.data.collect(ConfigurationFlowCollector(this, this@DataStoreHelper))
    }

    suspend fun removeCustomer(context: Context) {
        context.dataStore.edit { preferences ->
            if (preferences.contains(user)) {
                preferences.remove(user)
            }
        }
    }

    suspend fun storeConfiguration(context: Context) {
        context.dataStore.edit { preferences ->
            preferences[configuration] = Constants.gson.toJson(AppConfiguration.instance)
        }
    }

    suspend fun storeUser(context: Context) {
        val userJson = JSONObject()
        userJson.put("token", Customer.instance?.token)
        userJson.put("id", Customer.instance?.id)
        // The mobile number and its verified flag are written only together, and only when a
        // mobile number exists; authEmail and its flag follow the same rule.
        if (Customer.instance?.mobile != null) {
            userJson.put("mobile", Customer.instance?.mobile)
            userJson.put("isVerified", Customer.instance?.isVerified)
        }
        if (Customer.instance?.authEmail != null) {
            userJson.put("authEmail", Customer.instance?.authEmail)
            userJson.put("isEmailVerified", Customer.instance?.isEmailVerified)
        }
        context.dataStore.edit { preferences ->
            preferences[user] = userJson.toString()
        }
    }

    companion object {
        @JvmField
        var instance: DataStoreHelper? = null

        /**
         * The cast throws if no DataStoreHelper has been constructed yet.
         */
        fun getDataStore(): DataStoreHelper = instance as DataStoreHelper
    }

}
