/*
 * Gives the byte size of each sample format code and passes audio buffers, volume values and
 * parameter strings through to native code. Each public method only forwards its argument to a
 * private native method of the same purpose, so the effect state lives on the native side.
 */
package com.quavatro.meelivevideo.zego;

import java.nio.ByteBuffer;

public class AudioEffect {
	public static final String TAG = "AudioEffect";

	public static final int SAMPLE_FMT_U8 = 0;          ///< unsigned 8 bits
	public static final int SAMPLE_FMT_S16 = 1;         ///< signed 16 bits
	public static final int SAMPLE_FMT_S32 = 2;         ///< signed 32 bits
	public static final int SAMPLE_FMT_FLT = 3;         ///< float
	public static final int SAMPLE_FMT_DBL = 4;         ///< double

	public static final int SAMPLE_FMT_U8P = 5;         ///< unsigned 8 bits, planar
	public static final int SAMPLE_FMT_S16P = 6;        ///< signed 16 bits, planar
	public static final int SAMPLE_FMT_S32P = 7;        ///< signed 32 bits, planar
	public static final int SAMPLE_FMT_FLTP = 8;        ///< float, planar
	public static final int SAMPLE_FMT_DBLP = 9;        ///< double, planar

	/**
	 * Planar and packed forms of a format share one size, and a code outside 0 to 9 keeps the
	 * default of 2. For example, SAMPLE_FMT_FLTP (8) gives 4 and 42 gives 2.
	 */
	public static int sampleFmtToBytes(int sampleFmt) {
		int nbytes = 2;
		switch (sampleFmt) {
			case SAMPLE_FMT_U8:
			case SAMPLE_FMT_U8P:
				nbytes = 1;
				break;
			case SAMPLE_FMT_S16:
			case SAMPLE_FMT_S16P:
				nbytes = 2;
				break;
			case SAMPLE_FMT_S32:
			case SAMPLE_FMT_S32P:
			case SAMPLE_FMT_FLT:
			case SAMPLE_FMT_FLTP:
				nbytes = 4;
				break;
			case SAMPLE_FMT_DBL:
			case SAMPLE_FMT_DBLP:
				nbytes = 8;
				break;
		}
		return nbytes;
	}

	private native void processEffect(ByteBuffer in);
	public void process(ByteBuffer inDataBuffer) {
		processEffect(inDataBuffer);
	}

	private native void SetAudioVolume(int val);
	public void SetAudioEffectVolume(int val){
		SetAudioVolume(val);
	}


	private native void setAudioEffectParams(String params);
	public void setAudioEffectConfigParams(String params){
		setAudioEffectParams(params);
	}

}
