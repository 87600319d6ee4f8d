/*
 * startRecordAudio spawns one thread that runs record until stopRecordAudio clears mRecording;
 * stop then waits up to a second for the thread. A start while recording is ignored. record
 * reserves 44 header bytes, appends raw PCM chunk by chunk and reports each chunk's level. Only
 * after the loop does it seek back and write the real WAV header with the final data size. The
 * voice environment is only stored and read back here.
 */
package com.quavatro.meelivevideo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file (44.1 kHz, mono, 16 bit) for the short video voice-over,
 * and tells the listener the voice level (0..25) a number of times a second while it records.
 */
public class RecordAudioManager {
    private static final String TAG = "RecordAudioManager";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    public interface SpectrumListenr {
        void AudioPower(int power, long time);
    }

    private SpectrumListenr mListener;
    /**
     * Volatile because the recording thread polls it while start and stop set it from other
     * threads.
     */
    private volatile boolean mRecording;
    private Thread mThread;
    private int mEnvironment = AudioSender.env_none;
    private String mEnvironmentDir;

    public void setSpectrumLister(SpectrumListenr listener) {
        mListener = listener;
    }

    /** The voice effect (AudioSender.env_*) chosen for this recording and where its resources lie. */
    public void setVoiceEnvironment(int environment, String resourceDir) {
        mEnvironment = environment;
        mEnvironmentDir = resourceDir;
    }

    public int getVoiceEnvironment() {
        return mEnvironment;
    }

    /** Starts recording into path; reportsPerSecond level reports a second. */
    public synchronized void startRecordAudio(final String path, final int reportsPerSecond) {
        if (mRecording) {
            return;
        }
        mRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A zero or negative rate is raised to 1, so the chunk-size division in record
                // never divides by zero.
                record(path, Math.max(1, reportsPerSecond));
            }
        }, TAG);
        mThread.start();
    }

    public synchronized void stopRecordAudio() {
        mRecording = false;
        if (mThread != null) {
            try {
                // If the thread is still running after a second, it is forgotten here. It still
                // leaves its loop, writes the header and closes the file on its own.
                mThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mThread = null;
        }
    }

    private void record(String path, int reportsPerSecond) {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // One chunk is 1/reportsPerSecond of a second of mono 16-bit audio (two bytes a sample),
        // but never less than the device minimum. For example, 10 reports a second give 44100*2/10
        // = 8820 bytes, about 100 ms for each report.
        int chunk = Math.max(minBuffer, SAMPLE_RATE * 2 / reportsPerSecond);
        AudioRecord recorder = null;
        RandomAccessFile out = null;
        long startTime = System.currentTimeMillis();
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunk));
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Truncates any old file at the path, then writes 44 zero bytes as a placeholder for
            // the header that is filled in after recording.
            out.setLength(0);
            out.write(new byte[44]);
            recorder.startRecording();
            byte[] buffer = new byte[chunk];
            long dataSize = 0;
            while (mRecording) {
                int read = recorder.read(buffer, 0, buffer.length);
                // A zero or negative read, which is an AudioRecord error code, ends the recording
                // early. The header is still written for the bytes read so far.
                if (read <= 0) {
                    break;
                }
                out.write(buffer, 0, read);
                dataSize += read;
                // Copied to a local, so a listener cleared from another thread between the check
                // and the call is not used as null.
                SpectrumListenr listener = mListener;
                if (listener != null) {
                    // The time is in ms since record began, which includes the setup before the
                    // first read.
                    listener.AudioPower(level(buffer, read), System.currentTimeMillis() - startTime);
                }
            }
            // Reached only when the loop ends without an exception. After a failure the file keeps
            // its zero placeholder header.
            writeWavHeader(out, dataSize);
        } catch (IOException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "record failed: " + e);
        } finally {
            // stop throws if recording never started, so it is caught and release still runs.
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (IllegalStateException ignored) {
                }
                recorder.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The root mean square of the 16-bit samples, on a scale of 0..25. */
    static int level(byte[] pcm, int length) {
        long sum = 0;
        // length / 2 whole samples; the loop skips an odd trailing byte.
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            // The samples are little-endian: the low byte is masked to 0..255 and the high byte
            // keeps its sign. For example, the bytes 0x00, 0x80 give -32768.
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (long) sample * sample;
        }
        if (samples == 0) {
            return 0;
        }
        double rms = Math.sqrt(sum / (double) samples);
        // The RMS is scaled against 32767. Samples of ±16384 give rms 16384 and
        // round(16384*25/32767) = 13. The cap keeps all -32768 samples at 25.
        return (int) Math.min(25, Math.round(rms * 25 / Short.MAX_VALUE));
    }

    private static void writeWavHeader(RandomAccessFile out, long dataSize) throws IOException {
        // 44100 * 1 * 16 / 8 = 88200 bytes a second.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
        out.seek(0);
        out.writeBytes("RIFF");
        // RandomAccessFile writes big-endian, so each number is byte-reversed into the
        // little-endian order WAV uses. The RIFF size counts the 36 header bytes after this field
        // plus the data.
        out.writeInt(Integer.reverseBytes((int) (36 + dataSize)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        // 16 is the length of the fmt chunk, and the 1 written next marks plain PCM.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) CHANNELS));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        // Block align, the bytes in one sample frame, which is 2 here.
        out.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));
        out.writeShort(Short.reverseBytes((short) BITS));
        out.writeBytes("data");
        // The int cast keeps the size within the 32-bit field of the header.
        out.writeInt(Integer.reverseBytes((int) dataSize));
    }
}
