/*
 * Each delegate reads and writes one SharedPreferences key, choosing the typed getter or putter
 * from the runtime type of the default or the assigned value. Only Boolean, Int, Float, Long and
 * String are handled, and any other type, including a null default, throws
 * NotFoundImplementationException.
 */
package com.torverio

import android.content.SharedPreferences

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Сокращение на SharedPreferences с возможностью указать значение по умолчанию
 */

class PreferencesDelegate<TValue>(
    private val prefs: SharedPreferences,
    private val name: String,
    private val defValue: TValue
) : ReadWriteProperty<Any?, TValue> {

    class NotFoundImplementationException(defValue: Any?) :
        Exception("not found implementation for $defValue")  //-V4009

    /**
     * The branch is picked from defValue, not from the stored value, so a key saved under another
     * type makes the typed getter throw ClassCastException; a missing String falls back to
     * defValue.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): TValue =
        when (defValue) {
            is Boolean -> prefs.getBoolean(name, defValue)
            is Int -> prefs.getInt(name, defValue)
            is Float -> prefs.getFloat(name, defValue)
            is Long -> prefs.getLong(name, defValue)
            is String -> prefs.getString(name, defValue) ?: defValue
            else -> throw NotFoundImplementationException(defValue)
        } as TValue  //-V6030

    /**
     * Each assignment opens its own editor and commits it with apply, which updates memory at once
     * and writes to disk asynchronously.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: TValue) = prefs.edit().let {
        when (value) {
            is Boolean -> it.putBoolean(name, value)
            is Int -> it.putInt(name, value)
            is Float -> it.putFloat(name, value)
            is Long -> it.putLong(name, value)
            is String -> it.putString(name, value)
            else -> throw NotFoundImplementationException(value)
        }.apply()
    }

}
