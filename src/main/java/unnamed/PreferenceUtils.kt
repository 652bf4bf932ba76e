/*
 * Opens the app's private SharedPreferences file named by PreferenceStrings.prefName and exposes
 * it as prefs.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

class PreferenceUtils(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences(PreferenceStrings.prefName, Context.MODE_PRIVATE)

    fun ClearPreference() {

    }

    fun clearAuthState() {
    }

}
