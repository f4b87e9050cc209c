/*
 * Wraps one SharedPreferences file, SHAREPREFUTIL, behind a lazily created singleton. initAndGet
 * must be called with a non-null context before anything else. It builds the instance, the
 * preferences and one shared Editor only once, and later contexts are ignored. get chooses the
 * typed getter from the class of the default value. put chooses the typed setter from the class of
 * the value and commits synchronously.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor

class SpUtil private constructor() {
    /**
     * A default of an unsupported type, such as Double, returns null rather than throwing. Callers
     * must cast the Any? result themselves: get("k", 0) returns an Int.
     */
    operator fun get(key: String, defVal: Any): Any? {
        val obj: Any?
        if (defVal is String) {
            obj = preferences?.getString(key, defVal)
        } else if (defVal is Boolean) {
            obj = preferences?.getBoolean(key, defVal)
        } else if (defVal is Int) {
            obj = preferences?.getInt(key, defVal)
        } else if (defVal is Float) {
            obj = preferences?.getFloat(key, defVal)
        } else if (defVal is Long) {
            obj = preferences?.getLong(key, defVal)
        } else {
            obj = null
        }
        return obj
    }

    /**
     * The Editor is shared, so each commit writes every edit pending on it, not just this key.
     */
    fun put(key: String, `object`: Any) {
        if (`object` is String) {
            editor!!.putString(key, `object`)
        } else if (`object` is Boolean) {
            editor!!.putBoolean(key, `object`)
        } else if (`object` is Int) {
            editor!!.putInt(key, `object`)
        } else if (`object` is Float) {
            editor!!.putFloat(key, `object`)
        } else if (`object` is Long) {
            editor!!.putLong(key, `object`)
        } else {
            throw IllegalArgumentException("类型不支持")
        }
        editor!!.commit()
    }

    fun remove(key: String) {
        editor?.remove(key)?.commit()
    }

    companion object {
        private var preferences: SharedPreferences? = null
        private var editor: Editor? = null
        private var instance: SpUtil? = null
            private set

        fun initAndGet(context: Context?): SpUtil? {
            if (null == context) {
                return null
            }
            // The first non-null context wins: the preferences are bound to it once and reused for
            // the rest of the process.
            if (instance == null) {
                instance = SpUtil()
                preferences = context.getSharedPreferences("SHAREPREFUTIL", Context.MODE_PRIVATE)
                editor = preferences?.edit()
            }
            return instance
        }
    }
}
