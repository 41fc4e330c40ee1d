/*
 * Checks how PrefDao handles keys and defaults, and the one-time move of default SharedPreferences
 * into Hawk.
 */
package o.com.torob.panel.database

import android.content.Context
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefDaoTest {
    @Test
    fun putAndGetWithAnyKeyAndDefault() {
        // Any key type works: the int 42 is read back under the string "42".
        PrefDao.put(42, "answer")
        assertEquals("answer", PrefDao.get<String>("42"))
        assertEquals("fallback", PrefDao.get("missing", "fallback"))
        // Without a default, a missing key gives null.
        assertNull(PrefDao.get<String?>("missing"))
    }

    @Test
    fun oldPreferencesMoveIntoHawkOnce() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().putString("channel_id", "old-channel").putInt("count", 3).commit()

        // Types survive the move, so the int comes back as an Int, and the old store ends up
        // empty.
        HawkWrapper.init(context)
        assertEquals("old-channel", PrefDao.get<String>("channel_id"))
        assertEquals(3, PrefDao.get<Int>("count"))
        assertTrue(prefs.all.isEmpty())

        PrefDao.put("channel_id", "new-channel")
        // The old store is now empty, so a second init moves nothing and the newer value stays.
        HawkWrapper.init(context)
        assertEquals("new-channel", PrefDao.get<String>("channel_id"))
    }
}
