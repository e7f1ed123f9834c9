@file:JvmName("SharedPreferenceUtilKt")

package com.nornevik.util

/**
 * File name of the encrypted store; changing it abandons values already saved.
 */
internal const val PREF_NAME = "encrypted_shared_prefs"
