/*
 * Lists the sound kinds that the detection thread handles; CLAP is the only entry.
 */
package com.norlafen.clap.findphone.model.helper

enum class VoiceDetectionEnums {
    CLAP
}
