/*
 * Stores the light or dark choice under the lightMode key, treating a missing value as light, and
 * applies the matching theme resource to a context. Changes are announced by posting
 * UpdateTheTheme events on the default EventBus; posting and storing are separate calls.
 */
package app.util

import android.content.Context
import com.cylario.android.R
import com.cylario.android.bean.UpdateTheTheme
import org.greenrobot.eventbus.EventBus

object ThemeManager {
    fun isLightMode(context: Context): Boolean {
        // Comparing with true yields false when the store is unavailable rather than failing.
        return SpUtil.initAndGet(context)
            ?.get("lightMode", true) == true
    }

    fun applyTheme(context: Context) {
        if (SpUtil.initAndGet(context)
                ?.get("lightMode", true) as Boolean
        ) {
            // A theme set on a context affects only views inflated afterwards.
            context.setTheme(R.style.LightTheme)
        } else {
            context.setTheme(R.style.DarkTheme)
        }
    }

    fun setLightMode(context: Context, enable: Boolean) {
        SpUtil.initAndGet(context)
            ?.put("lightMode", enable)
    }

    /**
     * Same event as postTheme(false).
     */
    fun postDarkTheme() {
        EventBus.getDefault()
            .post(UpdateTheTheme(false))
    }

    fun postTheme(enable: Boolean) {
        EventBus.getDefault()
            .post(UpdateTheTheme(enable))
    }
}
