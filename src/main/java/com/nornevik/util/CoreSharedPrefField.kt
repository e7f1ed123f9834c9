/*
 * Constants whose names serve as the keys stored by SharedPreferenceUtil.
 */
package com.nornevik.util

enum class CoreSharedPrefField {
    SFMC_HAS_INIT_ONCE,
    SFMC_APP_ID,
    SFMC_SENDER_ID,
    SFMC_ACCESS_TOKEN,
    SFMC_ENDPOINT,
    SFMC_CONTACT_KEY
}
