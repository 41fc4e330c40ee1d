/*
 * Holds the single startup entry that builds Hawk and then moves old default SharedPreferences
 * into it; the order matters.
 */
package o.com.torob.panel.database

import android.content.Context

import com.orhanobut.hawk.Hawk

object HawkWrapper {
    /**
     * Builds Hawk, then moves what the app kept in the default SharedPreferences into it.
     */
    fun init(context: Context) {
        Hawk.init(context).build()
        moveAllPreferencesToHawk(context)
    }
}
