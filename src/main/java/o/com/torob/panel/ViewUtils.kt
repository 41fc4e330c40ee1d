package o.com.torob.panel

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets

import androidx.core.view.WindowCompat
import androidx.core.view.updatePadding

fun handleInset(window: Window) {
    // Content draws behind the system bars from API 30, where the insets below pad it.
    WindowCompat.setDecorFitsSystemWindows(window, Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
    val decorView: View = window.decorView

    when {
        // Below API 30 the window keeps fitting the system bars, so no padding is needed.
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
