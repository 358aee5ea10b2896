package com.norlafen.clap.findphone.model.helper

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

/**
 * Records mono 16-bit PCM from the microphone; frameBytes hands out one frame at a time.
 */
class VoiceRecordingThread {
    val audioRecord = AudioRecord(
        MediaRecorder.AudioSource.MIC,
        SAMPLE_RATE,
        AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_16BIT,
        maxOf(
            FRAME_SIZE,
            AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        )
    )

    /**
     * The next frame from the microphone, or null when none could be read.
     */
    val frameBytes: ByteArray?
        get() {
            val buffer = ByteArray(FRAME_SIZE)
            return if (audioRecord.read(buffer, 0, FRAME_SIZE) > 0) buffer else null
        }

    fun startRecording() {
        audioRecord.startRecording()
    }

    fun stopRecording() {
        if (audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) audioRecord.stop()
        audioRecord.release()
    }

    companion object {
        const val SAMPLE_RATE = 44100
        // 1024 samples: musicg's FFT needs a power of two
        const val FRAME_SIZE = 2048
    }
}
