/*
 * Reads audio frames from a VoiceRecordingThread in a loop and checks each frame with the musicg
 * clap detector. That detector is built from a WaveHeader that describes the recorder's format.
 * The result of each frame goes into a sliding window of three. When all three results in the
 * window are positive, the window is reset, the event count goes up and the listener is called on
 * the detection thread. start() runs this object on a new thread, and stopDetection() ends the
 * loop at its next check.
 */
package com.norlafen.clap.findphone.model.helper

import android.media.AudioFormat
import android.util.Log

import com.musicg.api.ClapApi
import com.musicg.api.DetectionApi
import com.musicg.wave.WaveHeader

import java.util.LinkedList

/**
 * start is overridden, so the worker is a separate Thread that wraps this object as a Runnable,
 * not this thread itself.
 */
class VoiceDetectionThread(private val recorder: VoiceRecordingThread, private val mType: VoiceDetectionEnums) : Thread() {
    private var isSound = false
    var onSoundListener: OnSoundListener? = null
    /**
     * Volatile so that the worker loop sees the null or replacement that another thread writes
     * here.
     */
    @Volatile
    private var _thread: Thread? = null
    /**
     * Counts completed sound events, not positive frames.
     */
    var totalSoundsDetected = 0
        private set

    // sliding window of the latest detection results
    private val soundResultList = LinkedList<Boolean>()
    private val soundCheckLength = 3
    /**
     * Both values are 3, so one event needs three positive frames in a row. For example, from an
     * empty window the inputs T,T,F,T,T,T first reach numSounds 3 on the sixth frame.
     */
    private val soundPassScore = 3
    private val waveHeader: WaveHeader
    /**
     * Always equals the number of true entries in soundResultList.
     */
    private var numSounds = 0
    private var mDetectionApi: DetectionApi? = null
    /**
     * Fills the window with false so removeFirst always has an element and numSounds equals the
     * count of true entries.
     */
    private fun initBuffer() {
        numSounds = 0
        soundResultList.clear()
        for (i in 0 until soundCheckLength) soundResultList.add(false)
    }

    override fun start() {
        // Calling start again replaces _thread, and the older worker then fails its loop check and
        // exits.
        _thread = Thread(this)
        (_thread as Thread).start()
    }

    fun stopDetection() {
        // Nothing is interrupted here; the loop stops after its current iteration, once it sees
        // the changed field.
        _thread = null
    }

    override fun run() {
        Log.e(TAG, "VoiceDetectionThread started...")
        val currentThread = Thread.currentThread()

        // continuously read from the audio recorder
        try {
            initBuffer()
            while (_thread == currentThread) {
                // get the latest audio frame
                val bytes = recorder.frameBytes
                Log.d(TAG,"recorder.getFrameBytes() $bytes")
                if (bytes == null) {
                    // A missing frame counts as a negative result, so it still slides the window
                    // and may drop a positive entry.
                    if (soundResultList.first) numSounds--
                    soundResultList.removeFirst()
                    soundResultList.add(false)
                    continue
                }
                try {
                    // check the frame and add the result into the buffer
                    when (mType) {

                        VoiceDetectionEnums.CLAP -> {
                            // The cast holds because init assigns a ClapApi whenever the type is
                            // CLAP.
                            isSound = (mDetectionApi as ClapApi).isClap(bytes)
                            Log.e(TAG, "isClap : "+ isSound + " " + bytes.size)
                        }
                    }

                    // decrease the counter when a detection is removed
                    // increase it when a detection is added
                    if (soundResultList.first) numSounds--
                    soundResultList.removeFirst()
                    soundResultList.add(isSound)
                    if (isSound) numSounds++

                    // enough detections in the window count as one sound event
                    if (numSounds >= soundPassScore) {
                        // Resetting the window stops the same positive frames from firing again,
                        // so the next event needs three new positives.
                        initBuffer()
                        totalSoundsDetected++
                        Log.e(TAG, "totalSoundsDetected : $totalSoundsDetected")
                        onSoundListener?.onSound(mType)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.w(TAG, "error " + e.message + " Cause :: " + e.cause)
                }
            }
            Log.e(TAG, "Terminating detector thread...")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface OnSoundListener {
        fun onSound(type: VoiceDetectionEnums)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block comes after the null
     * initializer of mDetectionApi. If this block were placed above that line, its ClapApi would
     * be overwritten with null.
     */
    init {
        val audioRecord = recorder.audioRecord
        val bitsPerSample =
            if (audioRecord.audioFormat == AudioFormat.ENCODING_PCM_16BIT) 16 else if (audioRecord.audioFormat == AudioFormat.ENCODING_PCM_8BIT) 8 else 0
        val isMono = audioRecord.channelConfiguration == AudioFormat.CHANNEL_IN_MONO
        waveHeader = WaveHeader()
        waveHeader.channels = if (isMono) 1 else 0
        waveHeader.bitsPerSample = bitsPerSample
        waveHeader.sampleRate = audioRecord.sampleRate
        when (mType) {

            VoiceDetectionEnums.CLAP -> {
                mDetectionApi = ClapApi(waveHeader)
            }
        }
    }

    companion object {
        private const val TAG = ""
    }
}
