/*
 * Forwards the configuration value from each preferences snapshot to the wrapped string collector,
 * or null when the value is unset.
 */
package co.lorlevan.skiplino.CodeHelper

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class ConfigurationFlowCollector(val collector: FlowCollector<String?>, val helper: DataStoreHelper) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        collector.emit(value[helper.configuration])
    }

}
