package jp.co.welrirel.android.emm.phonelog.util

import android.content.Context
import jp.co.welrirel.android.shoemconfig.R

/**
 * SharedPreferences access by file name and key. A missing key gives null for String, false for
 * Boolean, and R.integer.phonelog_default_preference_int / _long for Int and Long.
 */
class PreferenceUtil {
    companion object {
        private fun preferences(context: Context, fileName: String) =
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE)

        fun getSharedPreferencesString(context: Context, fileName: String, key: String): String? =
            preferences(context, fileName).getString(key, null)

        fun setSharedPreferencesString(context: Context, fileName: String, key: String, value: String) =
            preferences(context, fileName).edit().putString(key, value).apply()

        fun getSharedPreferencesInt(context: Context, fileName: String, key: String): Int =
            preferences(context, fileName).getInt(key, context.resources.getInteger(R.integer.phonelog_default_preference_int))

        fun setSharedPreferencesInt(context: Context, fileName: String, key: String, value: Int) =
            preferences(context, fileName).edit().putInt(key, value).apply()

        fun getSharedPreferencesLong(context: Context, fileName: String, key: String): Long =
            preferences(context, fileName).getLong(key, context.resources.getInteger(R.integer.phonelog_default_preference_long).toLong())

        fun setSharedPreferencesLong(context: Context, fileName: String, key: String, value: Long) =
            preferences(context, fileName).edit().putLong(key, value).apply()

        fun getSharedPreferencesBoolean(context: Context, fileName: String, key: String): Boolean =
            preferences(context, fileName).getBoolean(key, false)

        fun setSharedPreferencesBoolean(context: Context, fileName: String, key: String, value: Boolean) =
            preferences(context, fileName).edit().putBoolean(key, value).apply()
    }
}
