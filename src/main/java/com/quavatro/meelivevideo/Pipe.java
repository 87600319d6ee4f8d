/*
 * Wraps a native byte pipe of 16384 bytes. A producer writes PCM into it, and the mixer drains it
 * in fixed PIPE_SIZE blocks, copying each block into the slot of a shared buffer set by the
 * constructor or setBuffer.
 */
package com.quavatro.meelivevideo;

class Pipe {

	public static int PIPE_SIZE = 4096;
	
	private byte[] voiceBuffer = null;
	private int bufferOff = 0;
	
	private long native_pipe = 0;

	public Pipe(byte[] buff, int off) {
		voiceBuffer = buff;
		bufferOff = off;
		native_pipe = nativePipeOpen(16384);
	}

	public int write(byte[] buffer, int off, int size) {
		nativePipeWrite(native_pipe, buffer, off, size);
		// Returns size as given, whatever nativePipeWrite reports.
		return size;
	}

	public int readData() {
		try {
			int ava = nativePipeAvailable(native_pipe);

			// Partial data stays queued until a whole block is available, so a successful read
			// never delivers a short block.
			if(ava < PIPE_SIZE)
			{
				return 0;
			}
			nativePipeRead(native_pipe, voiceBuffer, bufferOff, PIPE_SIZE);
			return PIPE_SIZE;
		} catch (Exception e) {
			System.out.println("==================pipe readData err=====");
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Called after slots shift so this pipe writes into its new offset.
	 */
	public void setBuffer(byte[] buffer, int off) {
		voiceBuffer = buffer;
		bufferOff = off;
	}
	
	public void release() {
		nativePipeClose(native_pipe);
	}
	
	public static native long nativePipeOpen(int capacity);
	public static native int nativePipeWrite(long fd,byte[] bt,int off,int len);
	public static native int nativePipeRead(long fd,byte[] bt,int off,int len);
	public static native int nativePipeAvailable(long fd);
	public static native void nativePipeClose(long fd);
	public static native int mixPcmData(byte[] out, int len, int totalnum, byte[] flag);
}
