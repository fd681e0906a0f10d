/*
 * Each property maps a fixed preference key to a typed value, and every read or write goes
 * straight to SharedPreferences through PreferencesDelegate. An absent key reads as false or an
 * empty string.
 */
package com.torverio

import android.content.SharedPreferences

/**
 * Настройки приложения, доступ к которым происходит через
 * Preference.
 */
class SysPrefs(private val preferences: SharedPreferences) {
    var testPassed: Boolean
     by PreferencesDelegate(preferences, "TEST_PASSED", false)
     /**
      * The login property is stored under the key EMAIL, so the property name and the key name
      * differ.
      */
     var login: String
     by PreferencesDelegate(preferences, "EMAIL", "")
     var password: String
     by PreferencesDelegate(preferences, "PASSWORD", "")
     var auth: Boolean
     by PreferencesDelegate(preferences, "AUTHORIZATION", false)
     var url: String
     by PreferencesDelegate(preferences, "URL", "")
     var permissionsSetupDone: Boolean
     by PreferencesDelegate(preferences, "PERM", false)
     var techName: String
     by PreferencesDelegate(preferences, "TECHNAME", "")
}
