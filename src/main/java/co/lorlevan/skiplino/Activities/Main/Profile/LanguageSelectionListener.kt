/*
 * Reacts to a new choice in the language spinner. It first logs a change_language analytics event
 * with the old and new language. It then saves the chosen code to the app configuration and
 * relaunches the splash screen in a fresh task. The spinner rows are the display-name keys of the
 * fragment's languages map, and the stored values are that map's codes.
 */
package co.lorlevan.skiplino.Activities.Main.Profile

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import co.lorlevan.skiplino.Activities.SplashActivity
import co.lorlevan.skiplino.CodeHelper.Analytics
import co.lorlevan.skiplino.CodeHelper.DataStoreHelper
import co.lorlevan.skiplino.Models.AppConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class LanguageSelectionListener(
private val fragment: ProfileFragment
): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
        // Spinners also report the selection set in code while the view is built. current_pos
        // holds the saved language's position, so comparing against it keeps that call from saving
        // and restarting again.
        if (fragment.current_pos != i) {

            Analytics.createDataMap()

            // The from value is the saved code when there is one, and otherwise the device
            // locale's display name. So it can be a code like "en" or a name like "English".
            if (AppConfiguration.instance.language == null) {
                if (Locale.getDefault().displayLanguage != null) {
                    val lang = Locale.getDefault().displayLanguage
                    Analytics.data["from"] = lang
                }
            } else {
                val lang = AppConfiguration.instance.language
                Analytics.data["from"] = lang
            }

            // The to value is the code for the picked name. Picking System Language sends null,
            // and null is stored below, which the fragment reads as the system language.
            val lang = fragment.languages[parent.getItemAtPosition(i) as String]
            Analytics.data["to"] = lang
            Analytics.sendEvent(fragment.context, "change_language", "")

            fragment.current_pos = i

            CoroutineScope(Dispatchers.IO).launch {
                AppConfiguration.instance.language = fragment.languages[parent.getItemAtPosition(i) as String]
                DataStoreHelper.getDataStore().storeConfiguration(fragment.requireContext())

                val intent = Intent(fragment.context, SplashActivity::class.java).apply { addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                }

                // Unlike saveConfigAndRestart, this restart does not end the process. current_pos
                // is updated on the main thread before the save starts.
                fragment.requireContext().startActivity(intent)
            }
        }
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }
}
