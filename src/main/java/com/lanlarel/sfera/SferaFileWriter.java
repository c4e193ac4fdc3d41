package com.lanlarel.sfera;

import android.os.ConditionVariable;
import android.os.Handler;

import java.util.ArrayList;

public class SferaFileWriter {
	// Listener, recorder and camera parameters
	SaveListener listener;
	private int recordSampleRate;
	int orientation;

	// Output file parameters
	int frameCount;
	int frameWidth, frameHeight;
	int jpegQuality;
	int sourceWidth, sourceHeight;
	int outputWidth, outputHeight;
	int sampleRate;
	String outputPath;

	// Internal status fields
	private int pendingFrames;

	// Encoder thread and synchronization objects
	boolean stopRequested;
	boolean flushed;
	Thread worker;
	ArrayList<short[]> pcmBlocks;
	private short[] currentBuffer;
	private int remainingPackets;
	private int bufferPos;
	int halfFrameCount;
	Handler handler;
	boolean hasLocation;
	double latitude, longitude;

	ArrayList<byte[]> previewFrames;
	ConditionVariable signal;

	/**
	 * Create an object for writing new Sfera files.
	 */
	SferaFileWriter(int sourceWidth, int sourceHeight, int orientation, int recordSampleRate,
		int frameWidth, int frameHeight, int jpegQuality, int sampleRate,
		String outputPath, SaveListener listener) {
		this.listener = listener;

		// Source video frame size
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;

		// Camera orientation code and the sample rate the recorder uses
		this.orientation = orientation;
		this.recordSampleRate = recordSampleRate;

		// Output parameters
		this.frameCount = 60;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.jpegQuality = jpegQuality;
		this.sampleRate = sampleRate;

		// Output file path
		this.outputPath = outputPath;

		// The largest centred part of the preview with the stored frame's proportions
		if (this.frameHeight >= this.frameWidth) {
			// The largest centred area of the source with the frame's proportions. For the tall
			// case the height comes from the source width: a 640x480 source with 240x320 frames
			// gives 480x640. For the wide case, a 640x480 source with 320x240 frames gives
			// 640x480.
			this.outputHeight = this.sourceWidth;
			this.outputWidth = this.sourceWidth * this.frameWidth / this.frameHeight;
			if (this.outputWidth > this.sourceHeight) {
				this.outputWidth = this.sourceHeight;
				this.outputHeight = this.sourceHeight * this.frameHeight / this.frameWidth;
			}
		} else {
			this.outputWidth = this.sourceWidth;
			this.outputHeight = this.sourceWidth * this.frameHeight / this.frameWidth;
			if (this.outputHeight > this.sourceHeight) {
				this.outputHeight = this.sourceHeight;
				this.outputWidth = this.sourceHeight * this.frameWidth / this.frameHeight;
			}
		}

		pendingFrames = frameCount;
		halfFrameCount = frameCount / 2;

		// Number of 64-sample audio packets to record
		remainingPackets = (sampleRate * 20 + 63) / 64;

		currentBuffer = null;
		bufferPos = 0;

		previewFrames = new ArrayList<>();
		pcmBlocks = new ArrayList<>();
		signal = new ConditionVariable();

		handler = new Handler(new WriterJoinHandler(this));

		// Start the encoder thread
		worker = new Thread(new SferaFileEncoder(this));
		worker.setPriority(Thread.MAX_PRIORITY);
		worker.start();
	}

	static {
		System.loadLibrary("sfera");
	}

	/* Decode a camera preview image into pixels. */
	public static final native void decodeCameraPreviewImageData(int[] output, int outputWidth,
		int outputHeight, byte[] nv21,
		int sourceWidth, int sourceHeight,
	int orientation);

	/* Encode a block of samples into an ADPCM packet. */
	public static final native void encodeADPCMPacket(byte[] output, short[] input,
		int[] compressorState);

	// Accessors
	public final int getFrameCount() { return frameCount; }
	public final int getPendingFrames() { return pendingFrames; }
	public final String getOutputPath() { return outputPath; }

	public final void flush() {
		// Flushing only happens after the last frame has been added.
		if (pendingFrames == 0) {

			// Add the last block to the list
			if (currentBuffer != null) {
				// The partly filled last block is queued as it is. Its unfilled tail stays zero
				// from the new array.
				synchronized (this) {
					pcmBlocks.add(currentBuffer);
					signal.open();
				}
			}

			currentBuffer = null;
			// Notify the worker
			synchronized (this) {
				flushed = true;
				signal.open();
			}
		}
	}

	public final void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.hasLocation = true;
	}

	public final void writeSamples(short[] input, int size) {
		boolean packetsAdded = false;

		// With a recorder running at a different rate, no audio is queued.
		if (remainingPackets <= 0 || recordSampleRate != sampleRate) {
			// Audio is only written while packets remain and the recorder runs at the file's rate
			return;
		}

		for (int j = 0; j < size && remainingPackets > 0;) {
			int count = size - j;

			// Samples fill 64-sample blocks, and a partial block carries over to the next call.
			// For example, 100 samples into an empty buffer queue one block and keep 36.
			if (bufferPos + count > 64) {
				count = 64 - bufferPos;
			}

			if (bufferPos == 0) {
				// Start a new buffer
				currentBuffer = new short[64];
			}

			// Copy the next block of samples
			System.arraycopy(input, j, currentBuffer, bufferPos, count);
			bufferPos += count;

			if (bufferPos >= 64) {
				// A full block has been read
				synchronized (this) {
					// pcmBlocks is shared with the encoder thread, so it is only changed under
					// this lock.
					pcmBlocks.add(currentBuffer);
				}

				currentBuffer = null;
				bufferPos = 0;

				// One packet less left to record
				remainingPackets--;
				packetsAdded = true;
			}

			j += count;
		}

		// The worker is woken once per call, not once per block.
		if (packetsAdded) {
			// Resume encoding
			synchronized (this) {
				this.signal.open();
			}
		}
	}

	public final boolean addPreviewFrame(byte[] frame) {
		// Add the frame to the list
		synchronized (this) {
			previewFrames.add(frame);
			signal.open();
		}

		pendingFrames--;
		// True when this was the last frame.
		return pendingFrames == 0;
	}

	public final void stop() {
		// Tell the thread to stop
		synchronized (this) {
			// Set under the lock together with opening the signal, so the worker wakes up and sees
			// the request.
			this.stopRequested = true;
			this.signal.open();
		}
		// Wait for the thread to quit
		try {
			worker.join();
		} catch (Exception e) {
			worker.stop();
		}
		System.gc();
	}

	public final boolean hasCapacity() {
		synchronized (this) {
			// Limit the number of encoded frames waiting in the list
			return this.previewFrames.size() < 10;
		}
	}
}
