package o.com.torob.panel

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets

import androidx.core.view.WindowCompat
import androidx.core.view.updatePadding

fun handleInset(window: Window) {
    // Content draws behind the system bars from here on, on every API level.
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val decorView: View = window.decorView

    when {
        // Below API 30 the early return applies no padding.
        Build.VERSION.SDK_INT < Build.VERSION_CODES.R-> {
            return
        }
        else -> {
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                val systemBars = insets.getInsets(WindowInsets.Type.systemBars())
                // Top and bottom padding are replaced by the bar insets; left and right keep their
                // current values.
                v.updatePadding(
                    left = v.paddingLeft,
                    top = systemBars.top,
                    right = v.paddingRight,
                    bottom = systemBars.bottom
                )
                // Returning the insets unconsumed lets child views still receive them.
                return@setOnApplyWindowInsetsListener insets
            }
        }

    }


}
