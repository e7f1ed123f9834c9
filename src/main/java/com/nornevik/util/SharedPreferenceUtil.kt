/*
 * Keeps one process-wide encrypted preferences store and reads and writes values in it, using the
 * name of a CoreSharedPrefField constant as the key. init must run before anything else. Until it
 * does, every read returns null and every write, remove or reset does nothing, because each call
 * goes through a null-safe reference. setString and setBoolean write asynchronously with apply,
 * while removeField and resetAll write synchronously with commit.
 */
package com.nornevik.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

internal const val PREF_NAME = "encrypted_shared_prefs"

object SharedPreferenceUtil {

    /**
     * Volatile so that a store published inside the lock is seen by threads that check it without
     * locking.
     */
    @Volatile
    private var sharedPref: SharedPreferences? = null

    @JvmStatic
    fun init(context: Context) {
        // The outer check skips the lock once the store exists. The inner check stops a thread
        // that was waiting on the lock from building a second store.
        if (sharedPref == null) {
            synchronized(this) {
                if (sharedPref == null) {
                    // Creates the MasterKey to encrypt the EncryptedSharedPreferences
                    val masterKey = MasterKey.Builder(context)
                            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                            .build()

                    // Creates the EncryptedSharedPreferences
                    sharedPref = EncryptedSharedPreferences.create(
                            context,
                            PREF_NAME,
                            masterKey,
                            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    )
                }
            }
        }
    }

    @JvmStatic
    fun getString(fieldName: CoreSharedPrefField): String? {
        // Returns null both for a key that was never written and before init.
        return sharedPref?.getString(fieldName.name, null)
    }

    @JvmStatic
    fun setString(fieldName: CoreSharedPrefField, value: String) {
        sharedPref?.edit()?.putString(fieldName.name, value)?.apply()
    }

    @JvmStatic
    fun getBoolean(fieldName: CoreSharedPrefField): Boolean? {
        // Returns false for an absent key, but null only when init has not run.
        return sharedPref?.getBoolean(fieldName.name, false)
    }

    @JvmStatic
    fun setBoolean(fieldName: CoreSharedPrefField, value: Boolean) {
        sharedPref?.edit()?.putBoolean(fieldName.name, value)?.apply()
    }

    @JvmStatic
    fun isFieldAvailable(getMethod: () -> Any?): Boolean {
        // Calls the getter once. An empty string counts as unavailable, and any other non-null
        // value, including Boolean false, counts as available. For example, wrapping getBoolean
        // gives true after init even for a key that was never set.
        val result = getMethod()

        return if (result == null) {
            false
        } else {
            if (result is String) {
                result.isNotEmpty()
            } else {
                true
            }
        }
    }

    @JvmStatic
    fun removeField(fieldName: CoreSharedPrefField) {
        sharedPref?.edit()?.remove(fieldName.name)?.commit()
    }

    @JvmStatic
    fun resetAll() {
        // Removes every key in this store, not only the SFMC ones.
        sharedPref?.edit()?.clear()?.commit()
    }
}
