/*
 * Wraps an Android MediaCodec H.264 encoder that takes either raw YUV frames copied from a direct
 * buffer or frames drawn onto an encoder input surface, and passes each encoded unit to a native
 * method. The constructor configures and starts the codec, and inputDataDone is then called
 * repeatedly. Each call applies any pending bitrate change or reset, queues one input frame and
 * drains all ready output. Output goes through sendOutputData, which attaches the saved SPS/PPS as
 * the recording mode requires, tracks a ten-second output byte rate and flags a reset after
 * sustained low output. Every rebuild of the codec (bitrate change, reset or size change) clears
 * the saved SPS/PPS so the next first output refills it; in surface mode it also replaces the
 * surface and notifies the listener.
 */
package com.quavatro.meelivevideo;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.device_adapt.AdaptFeature;
import com.quavatro.meelivevideo.utilities.SDKToolkit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import junit.framework.Assert;

public class H264Encoder {
    private static final String TAG = "H264Encoder-java";
    /**
     * Derived once from the first AVC encoder's name by getSocId; Unknown covers both a name with
     * no match and devices below Jelly Bean, where no name is read.
     */
    enum SocId {
        Unknown,
        HuaweiK3,
        Intel
    }

    /**
     * Of these link types, only DEFAULT_LINK is tested in the shown code, as one condition for
     * choosing the High profile.
     */
    static final int ZEGO_LINK = -100;
    static final int PW_LINK = -200;
    static final int DEFAULT_LINK = -300;
    static final int KRNS_LINK = -400;

    /**
     * Codes returned by getColorFormat to describe the raw frame memory layout; they are not
     * MediaCodec constants.
     */
    private static final int YUV_I420 = 1;
    private static final int YUV_YV12 = 2;
    private static final int YUV_NV21 = 3;
    private static final int YUV_NV12 = 4;
    /**
     * Static, so setColorFormat changes the input format of every encoder built afterwards; in
     * buffer mode this value is written into KEY_COLOR_FORMAT at construction.
     */
    @SuppressLint("NewApi")
    private static int mColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    /**
     * Evaluated once at class load, which queries the codec list through getSocId before any
     * instance exists.
     */
    private static SocId mSocId = getSocId();
    /**
     * Holds the codec's first output buffer after each start, treated as SPS/PPS; while null, the
     * next dequeued buffer is captured here instead of being sent as a frame.
     */
    private byte[] mSpsPps = null;

    /**
     * In surface mode the producer draws into this surface; every rebuild replaces it, so holders
     * must re-read it when onEncodeSurfaceChanged fires.
     */
    public Surface curEncoderSurface;
    /**
     * Kept so that rebuilds reuse the same settings, with only the bitrate (and, in
     * ResetMedaiCodec, width and height) overwritten.
     */
    private MediaFormat mMediaFormat;
	private MediaCodec mediaCodec;
	private boolean useSurfaceSource = false;
	private int mInputSize;
	/**
	 * Holds the raw frame to encode; inputDataDone copies it into a codec input buffer and
	 * declares mInputSize bytes, so it must be filled before that call.
	 */
	private ByteBuffer mInputBuffer;
	/**
	 * Staging for one outgoing unit (optional SPS/PPS followed by the frame); its position after
	 * writing is the length passed to outputDataDone.
	 */
	private ByteBuffer mOutputBuffer;
	/**
	 * Set only by a successful configure in the constructor or by ResetMedaiCodec; a failed
	 * rebuild clears it, and inputDataDone then returns at once.
	 */
	private boolean mIsValid;
	private int mNativeContext;
	/**
	 * Latest requested bitrate; every rebuild configures with it, even when the change was too
	 * small to trigger a rebuild by itself.
	 */
	private int mNewBitrate;

    /**
     * Only true for isScreenCap == 2, which also implies surface mode, so needResetEncoder can be
     * set only in surface mode.
     */
    private boolean checkDataRate = false;
    /**
     * Counts window readings below 20480 B/s since the last reading at or above that rate.
     */
    private int lowDataCount = 0;
    private boolean needResetEncoder = false;
    /**
     * Wall-clock time of the last requested reset; it limits resets to one per 300000 ms.
     */
    private long lastRestEncoderTime = 0;
    /**
     * Baseline for the 20*1024 change threshold in setNewBitrate; it moves only when a request
     * passes that threshold.
     */
    private long lastEstBitRate =0;
    private boolean needUpdateEncodeBitRate = false; // 一个码流下降20*1024，则认为需要切换码流

	//记录最近10秒的输出码流，
	private static final int CHECK_OUT_DATARATE_PERIOD_MSECOND = 10000;
	/**
	 * Once the first size is recorded, checkDataSize is the byte sum of sizeQueue and
	 * startCheckTime is the arrival time of its oldest entry; timeQueue holds the times of the
	 * newer entries, so it always has one entry fewer than sizeQueue.
	 */
	private long checkDataSize = 0;
	private long startCheckTime = 0;
	private ConcurrentLinkedQueue<Integer> sizeQueue = new ConcurrentLinkedQueue<Integer>();
	private ConcurrentLinkedQueue<Long> timeQueue = new ConcurrentLinkedQueue<Long>();

    /**
     * Called after a rebuild has replaced curEncoderSurface and before the new codec starts.
     */
    public interface SurfaceChnageListener{
        public void onEncodeSurfaceChanged();
    }

    private SurfaceChnageListener scListener = null;


    /**
     * isScreenCap > 0 selects surface input, and 2 also turns on the low-output check. With
     * enableHd the I-frame interval is fixed at 3 seconds and no bitrate mode is set; otherwise
     * frameGop is used, plus getBitRateMode on Lollipop and later. If creating the codec throws
     * IOException, mediaCodec stays null, configure then throws, and mIsValid stays false.
     */
    @SuppressLint("NewApi")
    public H264Encoder(int width, int height, int frameRate,
                       int bitrate, int frameGop, int isScreenCap, boolean enableHd, int linkType ) {
		android.util.Log.e("ljc","new H264Encoder isScreenCap:"+isScreenCap);
        this.useSurfaceSource = isScreenCap > 0;
        this.checkDataRate = (isScreenCap == 2);
		// Size of one YUV 4:2:0 frame: for 640x480 this is 640*480*3/2 = 460800 bytes, which is
		// also the capacity of both direct buffers.
		mInputSize = (width * height * 3) / 2;
		mInputBuffer = ByteBuffer.allocateDirect(mInputSize);
		mOutputBuffer = ByteBuffer.allocateDirect(mInputSize);

        try {
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", width, height);
        if (enableHd) {
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 3);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameGop);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				android.util.Log.e("ljc","set BITRATE_MODE");
				mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, this.getBitRateMode());
            }
        }

         mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        if(useSurfaceSource)
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		else
        	mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);

        // set default profile baseline
        android.util.Log.e("lmm","getProfileMode : "+AdaptConfigMgr.getInstance().getProfileMode()+"linkType: "+linkType);
        // High profile needs all three conditions: API 24 or later, an adapt-config profile mode
        // of 1, and linkType DEFAULT_LINK. Every other case uses Baseline, and the level is always
        // 3.1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                AdaptConfigMgr.getInstance().getProfileMode() == 1 && linkType == DEFAULT_LINK) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
        }

		
        // level 
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel31);
        mMediaFormat = mediaFormat;

		// Both bitrate fields start at the configured rate, so the first setNewBitrate is measured
		// against it.
		lastEstBitRate = bitrate;
		mNewBitrate = bitrate;
        try {
            Log.i(TAG, "set color format to " + formatColorFormat(mColorFormat));
            // If configure throws, mIsValid stays false, the codec is never started, and
            // inputDataDone does nothing unless ResetMedaiCodec later succeeds.
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mIsValid = true;
        }catch(Exception e){
            e.printStackTrace();
            mIsValid = false;
        }
        // The input surface has to be created after configure and before start; if that fails,
        // curEncoderSurface stays null.
        if(useSurfaceSource) {
            try {
                curEncoderSurface = mediaCodec.createInputSurface();
            } catch (Exception e) {
            	android.util.Log.e(TAG, "Create InputSurface failed");
			}
			android.util.Log.e("ljc", "mediaCodec createInputSurface:" + curEncoderSurface);
        }
        if(mIsValid)
            mediaCodec.start();
    }

    public void setSurfaceChnageListener(SurfaceChnageListener listener){
    	this.scListener = listener;
	}

    @SuppressLint("NewApi")
    private int getBitRateMode(){
        int bitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;
        boolean isForce = AdaptConfigMgr.getInstance().isOmxBitrateModeEnable();
        if(isForce) {
            int forceBitrateMode = AdaptConfigMgr.getInstance().getOmxBitrateMode();
			bitrateMode = forceBitrateMode;
			android.util.Log.e("ljc","mediaCodec use force bitrate mode:"+forceBitrateMode);
        }
		android.util.Log.e("ljc","mediaCodec use bitrate mode:"+bitrateMode);
        return bitrateMode;
    }

    // call in JNI
    private void setNewBitrate(int bitrate) {
        // Stores the rate for the next rebuild, and flags a rebuild only when the new rate differs
        // from lastEstBitRate by more than 20480. Example: from 500000, a request of 515000
        // (difference 15000) is stored but not applied; a request of 530000 (difference 30000)
        // becomes the new baseline and sets needUpdateEncodeBitRate, which the next inputDataDone
        // acts on.
        Log.i(TAG, "set new bitrate to " + bitrate);
        this.mNewBitrate = bitrate;
		if ((Math.abs(bitrate - lastEstBitRate) > 20 * 1024)) {
			lastEstBitRate = bitrate;
			needUpdateEncodeBitRate = true;
			android.util.Log.e("lhf", "update est bitrate:" + bitrate);
		}
    }

	/**
	 * Sliding-window output rate in bytes per second. It returns 0 until the window spans more
	 * than 10000 ms; then it computes checkDataSize*1000/elapsed, drops the oldest size and moves
	 * the window start to the next arrival time. Example: 150000 bytes over 10500 ms gives
	 * 150000*1000/10500 = 14285, which sendOutputData counts as low because it is under 20480.
	 */
	private long checkDataRate(int dataSize) {
    	long Bps = 0;
		long CurTime = System.currentTimeMillis();
		sizeQueue.add(dataSize);
		if(startCheckTime == 0)
			startCheckTime = CurTime;
		else
			timeQueue.add(CurTime);
		checkDataSize += dataSize;
		long realCheckTime = CurTime - startCheckTime;
		if((realCheckTime) > CHECK_OUT_DATARATE_PERIOD_MSECOND) {
			Bps = checkDataSize * 1000 / realCheckTime;
			int lastSize = sizeQueue.remove();
			checkDataSize -= lastSize;
			startCheckTime = timeQueue.remove();
		}
		return Bps;
	}

    @SuppressLint("NewApi")
    private void updateBitrate() {

        if(useSurfaceSource && (needResetEncoder || needUpdateEncodeBitRate)){
			try {
				mediaCodec.stop();
				mediaCodec.release();
				// Cleared so that the new codec's first output is captured as SPS/PPS again, not
				// sent as a frame.
				mSpsPps = null;
				if(curEncoderSurface != null){
					curEncoderSurface.release();
					curEncoderSurface = null;
				}
				mediaCodec = MediaCodec.createEncoderByType("video/avc");
				mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.mNewBitrate);
                mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				try {
					curEncoderSurface = mediaCodec.createInputSurface();
				} catch (Exception e) {
					android.util.Log.e(TAG, "Create InputSurface failed");
				}
				android.util.Log.e("ljc", "mediaCodec re createInputSurface:" + curEncoderSurface);
				// Notifies the listener before start so the producer can switch to the new surface
				// before the codec runs.
				if(scListener != null)
					scListener.onEncodeSurfaceChanged();
				mediaCodec.start();
				android.util.Log.e("ljc", "reset encoder OK!");
			} catch (Throwable e) {
				e.printStackTrace();
				Log.i(TAG, "set new bitrate failed!");
				mIsValid = false;
			}
            needResetEncoder = false;
            needUpdateEncodeBitRate = false;
		} else if(needUpdateEncodeBitRate){

            Log.i(TAG, "new bitrate: " + this.mNewBitrate);
            try {
                mediaCodec.stop();
                mediaCodec.release();
                mSpsPps = null;
                mediaCodec = MediaCodec.createEncoderByType("video/avc");
                mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.mNewBitrate);
                mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mediaCodec.start();
                Log.i(TAG, "set new bitrate OK!");
            } catch (Throwable e) {
                e.printStackTrace();
                Log.i(TAG, "set new bitrate failed!");
                mIsValid = false;
            }
            needUpdateEncodeBitRate = false;
		}
    }

	@Override
	protected void finalize() {
		Log.i(TAG, "finalize");
		this.close();
	}

	@SuppressLint("NewApi")
	public void close(){
        try {
            if (mediaCodec != null) {
				if(mIsValid)
                	mediaCodec.stop();
                mediaCodec.release();
                mediaCodec = null;
            }
			if(curEncoderSurface != null){
				curEncoderSurface.release();
				curEncoderSurface = null;
			}
			android.util.Log.e("ljc","mediaCodec closed");
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public static boolean isSpecialModel() {
        // Returns true only when the manufacturer and model match none of the listed exclusions,
        // mSocId is not SocId.Intel, and either mSocId is SocId.HuaweiK3 or the API level is
        // exactly Jelly Bean (16).
        boolean isSpecial = false;
        if (Build.MANUFACTURER.compareToIgnoreCase("HTC") != 0
                && Build.MANUFACTURER.compareToIgnoreCase("Xiaomi") != 0
                && Build.MODEL.compareToIgnoreCase("GT-I9100") != 0
                && mSocId != SocId.Intel) {
            if (mSocId == SocId.HuaweiK3) {
                Log.e(TAG, "LYN-----SocId :" + mSocId);
                isSpecial = true;
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                isSpecial = true;
            }
        }
        return isSpecial;
    }

	// These color format constants must be matched with those in
	// <android-frameworks>.media.MediaCodecInfo.CodecCapabilities class
    private static int getColorFormat() {
    	// Maps mColorFormat to a YUV_ code. Planar gives YUV_I420, and semi-planar gives YUV_NV21
    	// on special models or YUV_NV12 otherwise. Any other value fails the assertion.
    	int imgFmt = 0;

        switch (mColorFormat) {
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            imgFmt = YUV_I420;
            break;
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:

            if (isSpecialModel()) {
                Log.e(TAG, "LYN------is SpecialModel");
				imgFmt = YUV_NV21;
            } else {
                Log.e(TAG, "LYN------is not SpecialModel");
                imgFmt = YUV_NV12;
            }
            break;
        default:
            Assert.assertTrue("invalid color format!", false);
        }
    	return imgFmt;
    }

    private static SocId getSocId() {
        // Case-insensitive substring match on the selected encoder's name; a null name (below
        // Jelly Bean) gives Unknown.
        SocId id;
        String codecName = getName();
        if (codecName == null)
            id = SocId.Unknown;
        else {
            String name = codecName.toLowerCase();
            if (name.indexOf("omx.k3.") != -1)
                id = SocId.HuaweiK3;
            else if (name.indexOf("omx.intel.") != -1)
                id = SocId.Intel;
            else
                id = SocId.Unknown;
        }
        return id;
    }

    @SuppressLint("NewApi")
	private static String getName(){
		// Below Jelly Bean no codec is looked up and null is returned.
		String codecName = null;
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
    		MediaCodecInfo codecInfo = selectCodec("video/avc");
    		codecName = codecInfo.getName();
    	}
    	return codecName;
    }


    /**
     * Accepts only the planar or semi-planar format and changes the static field, so it affects
     * encoders built afterwards and not one already configured.
     */
    @SuppressLint("NewApi")
	public static void setColorFormat(int format){
    	Assert.assertTrue("invalid color format", format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ||
    			 format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
    	Log.i(TAG, "preferred color format: " + formatColorFormat(format));
    	mColorFormat = format;
    }

    /*
     * when user swicth the camera direction, width and height will be changed.
     * so the MediaCodecformat shoud be changed in this situation.
     */
    @SuppressLint("NewApi")
    public void ResetMedaiCodec(int widih, int height){
        // Rebuilds the codec with new dimensions and the current mNewBitrate. Unlike
        // updateBitrate, it always attempts an input surface and notifies the listener, whatever
        // the mode. It also sets mIsValid true on success, so it can recover from an earlier
        // failure.
        android.util.Log.e("lzq","ResetMedaiCodec width:"+ widih+"height:"+height);
        try {
			mediaCodec.stop();
			mediaCodec.release();
			// Cleared so that the new stream's SPS/PPS, which carry the new dimensions, are
			// captured from the next first output.
			mSpsPps = null;
			if(curEncoderSurface != null){
				curEncoderSurface.release();
				curEncoderSurface = null;
			}
			mediaCodec = MediaCodec.createEncoderByType("video/avc");
            mMediaFormat.setInteger(MediaFormat.KEY_HEIGHT,height);
            mMediaFormat.setInteger(MediaFormat.KEY_WIDTH,widih);
			mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.mNewBitrate);
            mediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			try {
				curEncoderSurface = mediaCodec.createInputSurface();
			} catch (Exception e) {
				android.util.Log.e(TAG, "Create InputSurface failed");
			}
			android.util.Log.e("ljc", "mediaCodec re createInputSurface:" + curEncoderSurface);
			if(scListener != null)
				scListener.onEncodeSurfaceChanged();
			mediaCodec.start();
			mIsValid = true;
			android.util.Log.e("ljc", "reset encoder OK!");
		} catch (Throwable e) {
			e.printStackTrace();
			Log.i(TAG, "set new bitrate failed!");
			mIsValid = false;
		}
	}

    /**
     * Only incremented; outputCounts also appears in a log line.
     */
    private long inputCounts = 0;
    private long outputCounts = 0;
	private int recordMp4State = 0; // 0 not started; 1 insert sps+pps before key frames; 2 send sps+pps once at start
	@SuppressLint("NewApi")
	public void setRecordMP4(boolean isRecord){
		if(!isRecord)
			recordMp4State = 1;
		else
			recordMp4State = 2;
		android.util.Log.e("ljc","setRecordMP4 isRecord:"+isRecord + " recordMp4State:"+recordMp4State);
	}

    @SuppressLint("NewApi")
    public static boolean supportColorFormat(int format) {
        MediaCodecInfo codecInfo;

        boolean supportFormat = false;

        codecInfo = selectCodec("video/avc");

        if (codecInfo != null) {
            MediaCodecInfo.CodecCapabilities codecCapas;
            codecCapas = codecInfo.getCapabilitiesForType("video/avc");
            int clrCount = codecCapas.colorFormats.length;
            for (int i=0; i<clrCount; ++i) {
                if (codecCapas.colorFormats[i] == format) {
                    supportFormat = true;
                    break;
                }
            }
        }
        return supportFormat;
    }


	private boolean isKeyFrame(byte[] outData){

		// Reads the NAL type from byte 4, which assumes a 4-byte Annex B start code before it.
		// Types 5 (IDR slice) and 6 (SEI) are both reported as key frames.
		int nalType = outData[4] & 0x1f;
		if(nalType == 6 || nalType == 5){
			return true;
		}

		return false;
	}

	/**
	 * initPtsDiff is the first positive input pts in ms, or -1 until one arrives. getInitPts is
	 * the presentationTimeUs of the first output dequeued after that, or 0 until then. Together
	 * they rebase output times onto the input clock.
	 */
	private int initPtsDiff = -1;
	private long getInitPts = 0;
	// is there a better solution to buffer the data from java to JNI???
	@SuppressLint("NewApi")
	private void inputDataDone(int ptsMs,long linkPts) {
        try{
            if (!mIsValid) {
                Log.i(TAG, "invalid state, return");
                return;
            }

            if(recordMp4State == 0)
                return;
            // Runs before the buffer arrays are fetched, because a rebuild replaces mediaCodec and
            // the arrays must come from the current codec.
            updateBitrate();

            if(initPtsDiff == -1) {
            	if(ptsMs > 0)
					initPtsDiff = ptsMs;
			}

            // Fetched once per call; the drain loop below uses this array for every index it
            // receives.
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();

            if(!useSurfaceSource){
                ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
                int inputBufferIndex = mediaCodec.dequeueInputBuffer(0);
                // Waits up to 200 ms for an input buffer; if none frees up, this frame is dropped
                // and ready output is still drained below.
                if (inputBufferIndex < 0) {
                    inputBufferIndex = mediaCodec.dequeueInputBuffer(200000);
                }

                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    inputBuffer.clear();

                    // Rewinding sets the position to 0, so put copies the buffer from its start up
                    // to its limit.
                    mInputBuffer.rewind();
                    inputBuffer.put(mInputBuffer);

                    // The product is computed in long: 3000000 ms times 1000 is 3e9, past the int
                    // maximum of about 2.147e9.
                    long ptsUs = ptsMs * 1000L;
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, mInputSize, ptsUs, 0);
					inputCounts++;
                }
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A zero timeout drains only output that is ready now. Any negative result, including
            // the format-changed and buffers-changed notices, ends the loop, and the remaining
            // output waits for the next call.
            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {

            	if(getInitPts == 0){
            		if(initPtsDiff > 0)
						getInitPts = bufferInfo.presentationTimeUs;
				}
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                // After each start, the first output buffer is stored as SPS/PPS and not sent as a
                // frame. In state 2 it is sent once on its own, with pts 0 and not flagged as key.
                if(mSpsPps == null){
                    mSpsPps = new byte[bufferInfo.size];
                    outputBuffer.get(mSpsPps);
                    android.util.Log.e("ljc","SPS and PPS is saved, size: "+bufferInfo.size);
                    if(recordMp4State == 2){
                    	mOutputBuffer.rewind();
                        mOutputBuffer.put(mSpsPps);
                        outputDataDone(mOutputBuffer.position(), false, 0, linkPts);
					}
                }
                else {
					byte[] outData = new byte[bufferInfo.size];
					outputBuffer.get(outData);
					// Example: with initPtsDiff 5000, getInitPts 5000000 and a buffer at 5040000
					// us, the pts is 5000 + 40000/1000 = 5040 ms. If no positive input pts was
					// ever seen, 0 is sent.
					sendOutputData(outData, initPtsDiff > 0 ? (int) (initPtsDiff + (bufferInfo.presentationTimeUs - getInitPts) / 1000) : 0,linkPts);
					Log.i(TAG, "dequeueOutputBuffer===========================outputCounts=======" + outputCounts + "=========================ptsMs=======" +ptsMs);
					outputCounts++;


				}

				// Returns the buffer to the codec after its bytes were copied; false means nothing
				// is rendered.
				mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
        	}
        }catch (Throwable t) {
	    	t.printStackTrace();
	    }
	}

	/**
	 * 发送相关格式数据
	 * @param outData
	 * @param pts
     * @param linkPts
     */
	private void  sendOutputData(byte[] outData, int pts,long linkPts)
	{
		// Writing starts at position 0. In state 1 the saved SPS/PPS precede each key frame. If
		// the total exceeds mInputSize, put throws BufferOverflowException, which the catch in
		// inputDataDone swallows.
		mOutputBuffer.rewind();
		boolean isKeyFrame = false;
		if(isKeyFrame(outData)){
			if(recordMp4State == 1){
				mOutputBuffer.put(mSpsPps);
			}
			isKeyFrame = true;
		}
		if(checkDataRate) {
			long tempDataRate = checkDataRate(outData.length);
			// Readings of 0 mean the window is not yet full, so they neither count as low nor
			// clear the count.
			if(tempDataRate > 0 &&  tempDataRate < 20 * 1024) {
				android.util.Log.e("ljc","Bps is low cur:"+tempDataRate);
				lowDataCount++;
				// lowDataCount is not cleared here. Every further low reading checks the 300000 ms
				// gate again until a reading of 20480 or more sets the count back to zero.
				if(lowDataCount >= 60) {
					long curTimeUI =System.currentTimeMillis();
					// reset the encoder at most once every 5 minutes
					if( curTimeUI - lastRestEncoderTime > 300*1000) {
						lastRestEncoderTime = curTimeUI;
						SDKToolkit.sdkLogString(5,"continuous low data need reset encoder");
						android.util.Log.e("ljc","continuous low data need reset encoder");
						needResetEncoder = true;
					} else {
						android.util.Log.e("ljc","do not reset encoder too frequently");
					}
				}
			} else if ( tempDataRate >= 20 * 1024) {
				lowDataCount = 0;
			}
		}

		// The position after the frame is the total of any SPS/PPS prefix plus the frame bytes,
		// and it is passed as the length.
		mOutputBuffer.put(outData);
		outputDataDone(mOutputBuffer.position(), isKeyFrame, pts,linkPts);
	}

    private static String formatColorFormat(int colorFormat) {
        // Gives a fixed label for each known value and prints any other value in hex.
        String strColor = null;

        switch (colorFormat) {
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            strColor = "COLOR_FormatYUV420Planar";
            break;

        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            strColor = "COLOR_FormatYUV420SemiPlanar(NV12)";
            break;

        case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
            strColor = "COLOR_QCOM_FormatYUV420SemiPlanar";
            break;
            
        case 0x7f000100:
            strColor = "COLOR_TI_FormatYUV420PackedSemiPlanar";
            break;
            
        case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
            strColor = "COLOR_FormatSurface";
            break;
            
        default:
            strColor = "Unknown color format: " + Integer.toHexString(colorFormat);
            break;
        }

        return strColor;
    }

    @SuppressLint("NewApi")
	private static String formatProfileLevel(MediaCodecInfo.CodecProfileLevel cpl) {

        String strProfile = "Unknown profile";
        switch (cpl.profile) {
        case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
            strProfile = "AVCProfileBaseline";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
            strProfile = "AVCProfileMain";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
            strProfile = "AVCProfileExtended";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
            strProfile = "AVCProfileHigh";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
            strProfile = "AVCProfileHigh10";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
            strProfile = "AVCProfileHigh422";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
            strProfile = "AVCProfileHigh444";
            break;
        }

        String strLevel = null;
        switch (cpl.level) {
        case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
            strLevel = "Level 1";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
            strLevel = "Level 1b";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
            strLevel = "Level 1.1";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
            strLevel = "Level 1.2";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
            strLevel = "Level 1.3";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
            strLevel = "Level 2";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
            strLevel = "Level 2.1";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
            strLevel = "Level 2.2";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
            strLevel = "Level 3";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
            strLevel = "Level 3.1";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
            strLevel = "Level 3.2";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
            strLevel = "Level 4";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
            strLevel = "Level 4.1";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
            strLevel = "Level 4.2";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
            strLevel = "Level 5";
            break;
        case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
            strLevel = "Level 5.1";
            break;
        default:
            strLevel = "Unknown level: " + Integer.toHexString(cpl.level);
            break;
        }

        return strProfile + ", " + strLevel;
    }

    @SuppressLint("NewApi")
	private static MediaCodecInfo selectCodec(String mimeType) {
    	// Returns the first encoder whose supported types include mimeType, ignoring case, or null
    	// if there is none. Lollipop and later use the regular-codec list, and older versions use
    	// the indexed static list.
    	MediaCodecInfo info;
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        	MediaCodecInfo[] mci = list.getCodecInfos();
        	for (int i=0; i<mci.length; ++i) {
        		if (mci[i].isEncoder()) {
        			String[] types = mci[i].getSupportedTypes();
        			for (int j=0; j<types.length; ++j) {
        				if (types[j].equalsIgnoreCase(mimeType)) {
							android.util.Log.e("ljc","new get "+mimeType+" codec in:"+i);
        					return mci[i];
        				}
        			}
        		}
        	}
        	info = null;
    	} else {
	    	int numCodecs = MediaCodecList.getCodecCount();
	    	for (int i=0; i<numCodecs; ++i) {
	    		info = MediaCodecList.getCodecInfoAt(i);
	    		if (info.isEncoder()) {
	    			String[] types = info.getSupportedTypes();
	    			for (int j=0; j<types.length; ++j) {
	    				if (types[j].equalsIgnoreCase(mimeType))
	    	    			return info;
	    			}
	    		}
	    	}
	    	info = null;
    	}
    	return info;
    }
    
    @SuppressLint("NewApi")
	public static void dumpH264EncoderInfo() {
        MediaCodecInfo codecInfo;

        codecInfo = selectCodec("video/avc");

        Log.i(TAG, "encoder name: " + codecInfo.getName());

        MediaCodecInfo.CodecCapabilities codecCapas;

        codecCapas = codecInfo.getCapabilitiesForType("video/avc");

        int clrCount = codecCapas.colorFormats.length;
        Log.i(TAG, "supported color format by H.264 encoder:");
        int i;
        for (i=0; i<clrCount; ++i) {
            Log.i(TAG, formatColorFormat(codecCapas.colorFormats[i]));
        }

        int plCount = codecCapas.profileLevels.length;
        Log.i(TAG, "supported profile level by H.264 encoder:");
        for (i=0; i<plCount; ++i) {
            Log.i(TAG, formatProfileLevel(codecCapas.profileLevels[i]));
        }
    }

    @SuppressLint("NewApi")
	public static void dumpCodecInfo(boolean encoderOnly) {
        // Lists every codec by index; when encoderOnly is set, decoders are skipped before their
        // types are logged.
        MediaCodecInfo codecInfo;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i=0; i<numCodecs; ++i ) {
            codecInfo = MediaCodecList.getCodecInfoAt(i);
            Log.i(TAG, "codec name: " + codecInfo.getName());

            if (codecInfo.isEncoder())
                Log.i(TAG, "encoder");
            else if (!encoderOnly)
                Log.i(TAG, "decoder");
            else
                continue;

            String[] types = codecInfo.getSupportedTypes();
            Log.i(TAG, "\tsupported types:");
            for (int j=0; j<types.length; ++j) {
                Log.i(TAG, "\t\t" + types[j]);
            }
        }
    }
    
    /**
     * Reads the hardware-encoder flag held by the AdaptFeature singleton.
     */
    @SuppressLint("NewApi")
	public static boolean get_hardware_encoder_enable() {
    	return AdaptFeature.getInstance().mHardware_encoder_enable;
    }

	/**
	 * Delegates to the adapt config's hardware-encoding support check.
	 */
	public static boolean support_hardware_white_list(){
    	return AdaptConfigMgr.getInstance().SupportHardcode();
	}

    /**
     * Receives the number of bytes written to mOutputBuffer, the key-frame flag, the rebased pts
     * in ms, and linkPts unchanged from inputDataDone.
     */
    private native void outputDataDone(int dataSize, boolean isKeyFrame, int ptsMs, long linkPts);
    
}
