/*
 * Reads and writes single int, boolean and string values in one private preferences file named
 * after the app package. Each getter falls back to a fixed value when the context is null or the
 * key is absent. Saves use commit, so each one blocks until the value is written.
 */
package com.norlafen.clap.findphone.model.utilities

import android.content.Context

import kotlin.jvm.JvmStatic

object SharedPreferenceUtils {
    val TAG = SharedPreferenceUtils::class.java.simpleName

    @JvmStatic
    fun saveVolume(context: Context?, key: String?, value: Int) {
        if (context == null) {
            return
        }
        // saveVolume and saveInt store ints the same way, so either getter can read a key written
        // by either method; only the getters' defaults differ.
        val editor = context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    @JvmStatic
    fun getVolume(context: Context?, key: String?): Int {
        if (context == null) {
            // A null context yields 333 here, while a missing key yields 20, so callers can tell
            // the two cases apart.
            return 333
        }
        // getInt throws ClassCastException if the key holds a value that is not an int.
        return context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE)
                .getInt(key, 20)
    }

    @JvmStatic
    fun saveInt(context: Context?, key: String?, value: Int) {
        if (context == null) {
            return
        }
        val editor = context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    @JvmStatic
    fun getIntValue(context: Context?, key: String?): Int {
        if (context == null) {
            // Same pattern as getVolume: 333 for a null context, 111 for a missing key.
            return 333
        }
        return context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE)
                .getInt(key, 111)
    }

    @JvmStatic
    fun saveBool(context: Context?, key: String?, value: Boolean?) {
        if (context == null) {
            return
        }
        val editor = context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE).edit()
        // value must not be null; a null Boolean throws before anything is written.
        editor.putBoolean(key, value!!)
        editor.commit()
    }

    @JvmStatic
    fun getBoolValue(context: Context?, key: String?): Boolean {
        if (context == null) {
            return false
        }
        return context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE)
                .getBoolean(key, false)
    }

    @JvmStatic
    fun save(context: Context?, key: String?, value: String?) {
        if (context == null) {
            return
        }
        val editor = context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE).edit()
        editor.putString(key, value)
        editor.commit()
    }

    @JvmStatic
    fun getValue(context: Context?, key: String?): String? {
        if (context == null) {
            return null
        }
        // A null context and a missing key both give null, so the result alone does not show which
        // one happened.
        return context.getSharedPreferences("com.norlafen.clap.findphone", Context.MODE_PRIVATE)
                .getString(key, null)
    }
}
