package com.lanlarel.sfera;

import android.os.ConditionVariable;
import android.os.Handler;

import java.util.ArrayList;

public class SferaFileWriter {
	// Listener and audio parameters
	SaveListener listener;
	private int mode;
	int channels;

	// Output file parameters
	int frameCount;
	int aspectNum, aspectDen;
	int frameRate;
	int sourceWidth, sourceHeight;
	int outputWidth, outputHeight;
	int quality;
	String outputPath;

	// Internal status fields
	private int pendingFrames;

	// Encoder thread and synchronization objects
	boolean stopRequested;
	boolean flushed;
	Thread worker;
	ArrayList pcmBlocks;
	private short[] currentBuffer;
	private int remainingPackets;
	private int bufferPos;
	int halfFrameCount;
	Handler handler;
	boolean offsetSet;
	double offsetX, offsetY;

	ArrayList encodedFrames;
	ConditionVariable signal;

	/**
	 * Create an object for writing new Sfera files.
	 */
	SferaFileWriter(int sourceWidth, int sourceHeight, int channels, int mode, int aspectNum,
		int aspectDen, int frameRate, int quality,
		String outputPath, SaveListener listener) {
		this.listener = listener;

		// Source video frame size
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;

		// Audio parameters
		this.channels = channels;
		this.mode = mode;

		// Output parameters
		this.frameCount = 60;
		this.aspectNum = aspectNum;
		this.aspectDen = aspectDen;
		this.frameRate = frameRate;
		this.quality = quality;

		// Output file path
		this.outputPath = outputPath;

		// Compute the output dimensions by scaling down the input
		if (this.aspectDen >= this.aspectNum) {
			this.outputHeight = this.sourceWidth;
			this.outputWidth = this.sourceWidth * this.aspectNum / this.aspectDen;
			if (this.outputWidth > this.sourceHeight) {
				this.outputWidth = this.sourceHeight;
				this.outputHeight = this.sourceHeight * this.aspectDen / this.aspectNum;
			}
		} else {
			this.outputWidth = this.sourceWidth;
			this.outputHeight = this.sourceWidth * this.aspectDen / this.aspectNum;
			if (this.outputHeight > this.sourceHeight) {
				this.outputHeight = this.sourceHeight;
				this.outputWidth = this.sourceHeight * this.aspectNum / this.aspectDen;
			}
		}

		pendingFrames = frameCount;
		halfFrameCount = frameCount / 2;

		// Number of 64-sample audio packets to record
		remainingPackets = (quality * 20 + 63) / 64;

		currentBuffer = null;
		bufferPos = 0;

		encodedFrames = new ArrayList();
		pcmBlocks = new ArrayList();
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
	public static final native void decodeCameraPreviewImageData(int[] output, int previewWidth,
		int previewHeight, byte[] rgb,
		int alignedWidth, int alignedHeight,
	int cameraOrientation);

	/* Encode a block of samples into an ADPCM packet. */
	public static final native void encodeADPCMPacket(byte[] output, short[] input,
		int[] compressorState);

	// Accessors
	public final int getFrameCount() { return frameCount; }
	public final int getPendingFrames() { return pendingFrames; }
	public final String getOutputPath() { return outputPath; }

	public final void flush() {
		if (pendingFrames == 0) {

			// Add the last block to the list
			if (currentBuffer != null) {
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

	public final void setOffset(double offX, double offY) {
		this.offsetX = offX;
		this.offsetY = offY;
		this.offsetSet = true;
	}

	public final void writeSamples(short[] input, int size) {
		int restart = 0;

		if (remainingPackets <= 0 || mode != quality) {
			// Audio is only written while packets remain and the mode matches the quality
			return;
		}

		for (int j = 0; j < size && remainingPackets > 0;) {
			int count = size - j;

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
					pcmBlocks.add(currentBuffer);
				}

				currentBuffer = null;
				bufferPos = 0;

				// One packet less left to record
				remainingPackets--;
				restart = 1;
			}

			j += count;
		}

		if (restart != 0) {
			// Resume encoding
			synchronized (this) {
				this.signal.open();
			}
		}
	}

	public final boolean addEncodedFrame(byte[] array) {
		// Add the frame to the list
		synchronized (this) {
			encodedFrames.add(array);
			signal.open();
		}

		pendingFrames--;
		return pendingFrames == 0;
	}

	public final void stop() {
		// Tell the thread to stop
		synchronized (this) {
			this.stopRequested = true;
			this.signal.open();
		}
		// Wait for the thread to quit
		try {
			worker.join();
		} catch (Exception _e) {
			worker.stop();
		}
		System.gc();
	}

	public final boolean hasCapacity() {
		synchronized (this) {
			// Limit the number of encoded frames waiting in the list
			return this.encodedFrames.size() < 10;
		}
	}
}
