/*
 * Wraps Hawk storage, turning every key into a string. moveAllPreferencesToHawk copies each entry
 * of the default SharedPreferences into Hawk and then deletes those entries from
 * SharedPreferences.
 */
package o.com.torob.panel.database

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log

import com.orhanobut.hawk.Hawk

class PrefDao {
    companion object {
        fun put(key: Any, value: Any?) {
            Hawk.put(key.toString(), value)
        }

        fun <T> get(key: String, defaultValue: T? = null): T {
            // With a non-null default, Hawk returns that default when the key is missing.
            return if (defaultValue == null) Hawk.get(key) else Hawk.get(key, defaultValue)
        }

        fun <T> get(key: String): T {
            return Hawk.get(key)
        }
    }
}


fun moveAllPreferencesToHawk(context: Context) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val allPrefs = prefs.all
    for  (sharedPreference in allPrefs.entries) {
        val key = sharedPreference.key
        val value = sharedPreference.value
        PrefDao.put(key, value)
        Log.d("sharedPreferences", "getAllSharedPreferences: ${key}=${value}")
    }
    // Removal starts only after every entry has been copied, and apply writes it asynchronously.
    val prefEditor = prefs.edit()
    for (sharedPreference in allPrefs.entries) {
        prefEditor.remove(sharedPreference.key)
    }
    prefEditor.apply()
}
