/*
 * Process-wide wrapper over one SharedPreferences file. getInstance opens the file from the first
 * non-null context and stores it with its editor in the companion. getValue and putValue then
 * dispatch on the runtime type of the value. getInstance must succeed before putValue is used.
 */
package app.updater

import android.content.Context
import android.content.SharedPreferences

class PreferenceHelper {

    /**
     * The type of defaultValue chooses the getter, e.g. false reads a Boolean. A type other than
     * String, Boolean, Int, Float or Long returns null.
     */
    fun getValue(key: String, defaultValue: Any): Any? {
        return if (defaultValue is String) {
            preferences?.getString(key, defaultValue)
        } else if (defaultValue is Boolean) {
            preferences?.getBoolean(key, defaultValue)
        } else if (defaultValue is Int) {
            preferences?.getInt(key, defaultValue)
        } else if (defaultValue is Float) {
            preferences?.getFloat(key, defaultValue)
        } else if (defaultValue is Long) {
            preferences?.getLong(key, defaultValue)
        } else {
            null
        }
    }

    /**
     * Each write is committed synchronously on the calling thread. An unsupported type throws
     * IllegalArgumentException before anything is committed.
     */
    fun putValue(key: String, value: Any) {
        if (value is String) {
            editor?.putString(key, value)
        } else if (value is Boolean) {
            editor?.putBoolean(key, value)
        } else if (value is Int) {
            editor?.putInt(key, value)
        } else if (value is Float) {
            editor?.putFloat(key, value)
        } else if (value is Long) {
            editor?.putLong(key, value)
        } else {
            throw IllegalArgumentException("类型不支持")
        }
        editor!!.commit()
    }

    companion object {
        private var preferences: SharedPreferences?  = null
        private var editor: SharedPreferences.Editor? = null
        private var instance: PreferenceHelper? = null


        fun getInstance(context: Context?): PreferenceHelper? {
            // A null context returns null without creating anything.
            if (context == null) {
                return null
            }
            // Only the first call opens the file, and contexts passed later are ignored.
            if (instance ==null) {
                instance = PreferenceHelper()
                preferences = context.getSharedPreferences("SHAREPREFUTIL", Context.MODE_PRIVATE);
                editor = preferences?.edit()
            }
            return instance
        }

    }
}
