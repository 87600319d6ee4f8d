/*
 * Mixes several PCM sources into one Android AudioTrack. Each Pipe that is added gets its own
 * PIPE_SIZE slot in a shared buffer. One background thread, started by the first addOneTrack,
 * paces itself to the block duration, pulls a full block from every pipe into its slot, mixes the
 * slots natively and plays the result. notifyObj guards the pipe list and the buffer, and the
 * thread holds it except while waiting, so adds and removes happen between blocks. The thread
 * stops and clears monitorThread once no pipes remain.
 */
package com.quavatro.meelivevideo;

import java.util.ArrayList;
import java.util.List;

class MultiAudioTracksManager {
	
	public static int PLAYER_MAX_NUM = 10;

	/**
	 * Slot i, bytes i*PIPE_SIZE up to (i+1)*PIPE_SIZE, belongs to the i-th pipe in pipeList.
	 */
	private byte[] voiceBuffer = new byte[Pipe.PIPE_SIZE * PLAYER_MAX_NUM];
	private byte[] voiceBufferFlag = new byte[PLAYER_MAX_NUM];

	private List<Pipe> pipeList = new ArrayList<Pipe>();

	private Thread monitorThread = null;

	private Object notifyObj = new Object();

	public Pipe addOneTrack(int streamType, int sampleRateInHz,
			int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
		synchronized (notifyObj) {
			// The audio parameters come from whichever call starts the thread; later calls'
			// parameters are ignored while it runs.
			if (monitorThread == null) {
				System.out.println("==================monitorThread start=====");
				monitorThread = new Thread(new MyRunnable(streamType,
						sampleRateInHz, channelConfig, audioFormat,
						bufferSizeInBytes, mode));
				monitorThread.setName("TrackMonitor");
				monitorThread.start();
			}

			// A new pipe takes the next slot, so the third track reads into offset 2*4096 = 8192.
			Pipe p = new Pipe(voiceBuffer, pipeList.size() * Pipe.PIPE_SIZE);
			pipeList.add(p);
			return p;
		}
	}

	public void removeTrack(Pipe p) {
		synchronized (notifyObj) {
			int index = pipeList.indexOf(p);
			if (index >= 0) {
				// shift the slots of the following tracks down by one
				System.arraycopy(voiceBuffer, (index + 1) * Pipe.PIPE_SIZE,
						voiceBuffer, index * Pipe.PIPE_SIZE, (pipeList.size()
								- index - 1) * Pipe.PIPE_SIZE);
				pipeList.remove(p);
				// Offsets are reassigned so each remaining pipe again reads into the slot that
				// matches its list index.
				for (int i = 0; i < pipeList.size(); i++) {
					pipeList.get(i).setBuffer(voiceBuffer, i * Pipe.PIPE_SIZE);
				}
			}
		}

	}

	private class MyRunnable implements Runnable {

		int streamType;
		int sampleRateInHz;
		int channelConfig;
		int audioFormat;
		int bufferSizeInBytes;
		int mode;

		MyRunnable(int streamType, int sampleRateInHz, int channelConfig,
				int audioFormat, int bufferSizeInBytes, int mode) {

			this.streamType = streamType;
			this.sampleRateInHz = sampleRateInHz;
			this.channelConfig = channelConfig;
			this.audioFormat = audioFormat;
			this.bufferSizeInBytes = bufferSizeInBytes;
			this.mode = mode;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void run() {

			synchronized (notifyObj) {
				android.media.AudioTrack audioTrack = new android.media.AudioTrack(streamType,
						sampleRateInHz, channelConfig, audioFormat,
						bufferSizeInBytes, mode);
				audioTrack.play();

				
				long count = 1;
				long starttime = System.currentTimeMillis();
				while (true) {
					// time until the next PIPE_SIZE block of 16-bit stereo PCM is due
					long current = System.currentTimeMillis() - starttime;
					// The absolute schedule from starttime avoids drift. At 44100 Hz one block
					// lasts 4096*1000/176400 ≈ 23 ms, so block 1 is due at 23 ms and block 2 at 46
					// ms. When the thread falls behind, the wait is forced to 1 ms, because
					// wait(0) would block until notified.
					long shouldWait = (count++) * Pipe.PIPE_SIZE * 1000
							/ (sampleRateInHz * 2 * 2) - current;
					if (shouldWait<=0)
					{
						shouldWait=1;
					}
					try {
						// wait releases notifyObj, and this is the only window in which
						// addOneTrack and removeTrack can take the lock.
						notifyObj.wait(shouldWait);
					} catch (Throwable e) {
						e.printStackTrace();
						System.out
								.println("==========read a data===========3==============="
										+ e);
					}

					int size = pipeList.size();
					if (size <= 0) {
						audioTrack.stop();
						audioTrack.release();
						monitorThread = null;
						break;
					}
					boolean alllost = true;
					for (int i = 0; i < size; i++) {
						// The flag is 1 only for a full block, while both a short buffer (0) and a
						// read error (-1) give 0; the flag array tells mixPcmData which slots got
						// fresh data this round.
						voiceBufferFlag[i] = (byte) ((pipeList.get(i)
								.readData() == Pipe.PIPE_SIZE) ? 1 : 0);
						if (voiceBufferFlag[i] != 0)
							alllost = false;
					}

					// If no pipe delivered a full block, nothing is written and the schedule moves
					// on to the next block.
					if (!alllost) {
						Pipe.mixPcmData(voiceBuffer, Pipe.PIPE_SIZE,
								pipeList.size(), voiceBufferFlag);
						// Only the first PIPE_SIZE bytes of voiceBuffer are played and then handed
						// to AudioPlayDataCallback.
						audioTrack.write(voiceBuffer, 0, Pipe.PIPE_SIZE);
						AudioTrack.AudioPlayDataCallback(voiceBuffer, 0,
								Pipe.PIPE_SIZE);
					}

				}
			}
		}

	}

}
