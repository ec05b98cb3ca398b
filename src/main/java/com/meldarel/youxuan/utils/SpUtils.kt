/*
 * SharedPreferences helpers that choose the typed put or get call from the runtime type of value
 * or default.
 */
package com.meldarel.youxuan.utils

import android.content.Context
import com.meldarel.youxuan.BaseApp

// SharedPreferences file used when no name is given.
const val DEFAULT_SP = "youxuan_sp"

/**
 * Saves a String, Boolean, Int, Long or Float under key; another type is stored as its
 * toString().
 */
fun <T> putSpValue(name: String = DEFAULT_SP, context: Context = BaseApp.context, key: String, value: T) {
    val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
    // A null value falls to the else branch, and putString with null removes the key.
    when (value) {
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value?.toString())
    }
    // apply writes to disk in the background, but the new value can be read at once in the same
    // process.
    editor.apply()
}

/**
 * Reads key with the type of default, and gives default when the key is absent.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getSpValue(name: String = DEFAULT_SP, context: Context = BaseApp.context, key: String, default: T): T {
    val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    // The key must hold the same type as default: SharedPreferences throws ClassCastException
    // when, say, an Int is read with a String default. Other types come back as the stored String.
    val value: Any? = when (default) {
        is String -> sp.getString(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default?.toString())
    }
    return value as T
}
