/*
 * Keeps the package name and a set of string keys, with names for vibration, flash, volume, tone,
 * country and detection settings, as compile-time constants in one singleton object.
 */
package com.norlafen.clap.findphone.model.constant

object ClapConstant {
    const val PACKAGE_NAME="com.norlafen.clap.findphone"
    const val IS_VIB_ACTIVE="is_virate_active"
    const val IS_FLASH_ACTIVE="is_flash_active"
    const val VOLUME="volume"
    const val RUNNING_TONE_ID="running_tone_id"
    const val RADIO_ID="country_iD_Radio"
    const val FLASH_FREQUENCY_VALUE="flash_frequency_value"
    const val FLASH_SEEKBAR_FREQUENCY_VALUE="flash_seekbar_frequency_value"
    const val IS_CLAP_SP = "is_clap_sharedprefrence"

    /**
     * All values in this object are distinct, so no two names map to the same key string.
     */
    const val ENABLE_PREFERENCE = "enable_preference"
    const val ACCURACY_PREFERENCE = "accuracy_preference"
    const val DETECTION_TYPE_PREFERENCE = "detection_type_preference"
    const val COUNTRY_CODE = "country_code"
    const val COUNTRY_NAME = "country_name"
    const val URL_FOR_TONE = "url_for_tone"

}
