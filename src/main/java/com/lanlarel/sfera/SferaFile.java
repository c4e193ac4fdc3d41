package com.lanlarel.sfera;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EmptyStackException;

public class SferaFile {
	private static final byte[] headerMagic = {
		(byte) 'Y', (byte) 'U', (byte) 'D', (byte) 'O', (byte) '-', (byte) 'S',
		(byte) 'F', (byte) 'E', (byte) 'R', (byte) 'A',
	};

	/**
	 * Bits of the load mask. The flags field records which parts the file holds using the same
	 * bits.
	 */
	private static final int GET_IMAGE = 1;
	private static final int GET_COORDINATES = 2;
	private static final int GET_AUDIO = 4;
	private static final int GET_FRAMES = 8;
	private static final int GET_OVERLAYS = 16;

	private static final int DECODE_MERGE_LAYERS = 1;
	private static final int DECODE_ROTATE_IMAGE = 2;
	private static final int DECODE_SKIP_FRAMES = 4;

	static {
		System.loadLibrary("sfera");
	}

	// Decoded audio data
	private int sampleRate;
	private byte[] decodedAudio;

	// Flags indicate which parts are available
	private int flags;

	public final int getOrientation() { return orientation; }
	public final int getNeedsRotation() { return needsRotation; }
	public final boolean hasFlag(int mask) {
		// True only when every bit of the mask is set.
		return ((flags & mask) == mask);
	}

	// Decoded video data
	private byte[] image;
	private int width, height;
	private byte[][] frames;
	private byte[][] overlays;

	// Coordinates
	private double latitude;
	private double longitude;

	// Frame orientation (two bits)
	private int orientation;

	// Non-zero while the thumbnail still needs to be rotated
	private int needsRotation;

	public final int getSampleRate() { return sampleRate; }
	public final byte[] getDecodedAudio() { return decodedAudio; }

	// Accessors
	public final byte[] getImage() { return image; }
	public final int getWidth() { return width; }
	public final int getHeight() { return height; }
	public final byte[][] getFrames() { return frames; }
	public final double getLatitude() { return latitude; }
	public final double getLongitude() { return longitude; }

	/* Extract parts from a Sfera file. */
	SferaFile(InputStream stream, int load, int decode) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		int version;

		// Check the file header
		byte[] header = new byte[headerMagic.length];
		in.read(header);
		if (!Arrays.equals(header, headerMagic)) {
			throw new EmptyStackException();
		}

		version = in.readShort();
		if (version == 0x0200) {
			// Chunks may come in any order and unknown ones are skipped. A flag is set when its
			// chunk is present, even if it was not loaded.
			while (in.available() > 0) {
				// Read a FOURCC code and the chunk length.
				int ccc = in.readInt();
				int len = in.readInt();

				// Rejects chunk lengths that are negative or larger than the data the stream
				// reports as remaining.
				if (len < 0 || len > in.available()) {
					throw new EmptyStackException();
				}

				switch (ccc) {
					case /* CCC=IMGD */0x494d4744:
						if ((load & GET_FRAMES) != 0) {
							readFrameChunk(in, len, decode);
						} else {
							in.skip(len);
						}
						flags |= GET_FRAMES;
						break;

					case /* CCC=LOCD */0x4c4f4344:
						if ((load & GET_COORDINATES) != 0) {
							latitude = in.readDouble();
							longitude = in.readDouble();
						} else {
							in.skip(len);
						}
						flags |= GET_COORDINATES;
						break;

					case /* CCC=PNTD */0x504e5444:
						if ((load & GET_OVERLAYS) != 0) {
							if ((decode & DECODE_MERGE_LAYERS) != 0) {
								mergeOverlays(in, len);
							} else {
								readOverlays(in, len);
							}
						} else {
							in.skip(len);
						}
						flags |= GET_OVERLAYS;
						break;

					case /* CCC=SNDD */0x534e4444:
						if ((load & GET_AUDIO) != 0) {
							readAudioChunks(in, len);
						} else {
							in.skip(len);
						}
						flags |= GET_AUDIO;
						break;

					case /* CCC=THBN */0x5448424e:
						if ((load & GET_IMAGE) != 0) {
							image = new byte[len];
							in.read(image);
						} else {
							in.skip(len);
						}
						flags |= GET_IMAGE;
						break;

					default:
						in.skip(len);
						break;
				}
			}

		} else if (version == 0x0000 || version == 0x0100) {
			// Versions 0 and 1 store little-endian values read byte by byte. Version 2 uses the
			// big-endian reads of DataInputStream.
			int headerFlags, count, len;
			int videoWidth, videoHeight;

			// Read the header flags
			headerFlags = in.read();
			headerFlags += in.read() << 8;
			headerFlags += in.read() << 16;
			headerFlags += in.read() << 24;

			// Skip four unused bytes
			in.read();
			in.read();
			in.read();
			in.read();

			// Read the number of frames
			count = in.read();
			count += in.read() << 8;
			count += in.read() << 16;
			count += in.read() << 24;

			// Every frame needs at least its four-byte length
			if (count < 0 || count > in.available() / 4) {
				throw new EmptyStackException();
			}

			if (version == 0x0000) {
				// Version 0 files have the following fixed values
				videoWidth = 360;
				videoHeight = 480;
				orientation = 1;
				needsRotation = 1;
			} else {
				// Read the video frame size
				videoWidth = in.read();
				videoWidth += in.read() << 8;
				videoHeight = in.read();
				videoHeight += in.read() << 8;
			}

			flags = GET_IMAGE | GET_FRAMES;

			// Bit 0 of the header flags marks an audio track
			if ((headerFlags & 1) != 0) {
				flags |= GET_AUDIO;
			}

			// Read the length of the thumbnail block
			len = in.read();
			len += in.read() << 8;
			len += in.read() << 16;
			len += in.read() << 24;

			// Read the thumbnail image, if needed
			if ((load & GET_IMAGE) != 0) {
				image = new byte[checkLength(in, len)];
				in.read(image);

				// Rotate it if needed
				if ((decode & DECODE_ROTATE_IMAGE) != 0 && needsRotation != 0) {
					Bitmap temp = BitmapFactory.decodeByteArray(image, 0, image.length);
					Bitmap dst = Bitmap.createBitmap(temp.getHeight(), temp.getWidth(), temp.getConfig()),
						src = temp;
					Matrix mtx = new Matrix();
					// Row-major matrix mapping (x, y) to (h - y, x), a quarter turn clockwise. The
					// destination therefore swaps width and height: a 360x480 thumbnail becomes
					// 480x360.
					mtx.setValues(new float[] { 0, -1, (float) temp.getHeight(), 1, 0, 0, 0, 0, 1 });
					new Canvas(dst).drawBitmap(src, mtx, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					dst.compress(Bitmap.CompressFormat.JPEG, 85, out);
					image = out.toByteArray();

					// Set the flag to show that the image orientation is correct
					needsRotation = 0;
				}

			} else {
				in.skip(len);
			}

			if ((load & GET_FRAMES) != 0) {
				// Fill in the size of the video frames
				width = videoWidth;
				height = videoHeight;

				if ((decode & DECODE_SKIP_FRAMES) != 0) {
					// Skip the frames when the audio after them is needed
					if ((flags & GET_AUDIO) != 0 && (load & GET_AUDIO) != 0) {
						for (int j = 0; j < count; j++) {
							// Get the frame's length
							len = in.read();
							len += in.read() << 8;
							len += in.read() << 16;
							len += in.read() << 24;

							// Skip the frame
							in.skip(len);
						}
					}
				} else {
					// Allocate space to store the frames
					frames = new byte[count][];

					// Read the compressed video frames
					for (int j = 0; j < count; j++) {
						// Get the frame's length
						len = in.read();
						len += in.read() << 8;
						len += in.read() << 16;
						len += in.read() << 24;

						// Allocate space for it
						frames[j] = new byte[checkLength(in, len)];

						// Load the frame
						in.read(frames[j]);
					}
				}

			} else {
				// Skip the frames when the audio after them is needed
				if ((flags & GET_AUDIO) != 0 && (load & GET_AUDIO) != 0) {
					for (int j = 0; j < count; j++) {
						// Get the frame's length
						len = in.read();
						len += in.read() << 8;
						len += in.read() << 16;
						len += in.read() << 24;

						// Skip the frame
						in.skip(len);
					}
				}
			}

			// Read the audio
			if ((flags & GET_AUDIO) != 0 && (load & GET_AUDIO) != 0) {
				len = in.read();
				len += in.read() << 8;
				len += in.read() << 16;
				len += in.read() << 24;

				readAudioChunks(in, len);
			}
		} else {
			throw new EmptyStackException();
		}

		in.close();

		// Extraction failed if any components were not found
		if ((flags & (GET_IMAGE | GET_FRAMES)) != (GET_IMAGE | GET_FRAMES)) {
			throw new EmptyStackException();
		}

		// Allocate the overlay buffer, if needed
		if ((load & GET_OVERLAYS) != 0 && (flags & GET_OVERLAYS) == 0) {
			if (frames == null) {
				throw new EmptyStackException();
			}
			overlays = new byte[frames.length][];
		}
	}

	/* Extract parts from a file or an Android raw resource. The resource is used when the path
	 * is null. */
	SferaFile(String path, Resources res, int id, int load) throws IOException {
		// A decode value of 0 means no merging, rotation or frame skipping.
		this(path != null ? new FileInputStream(path) : res.openRawResource(id), load, 0);
	}

	/* Decode the audio chunk, which holds IMA4 packets. */
	private void readAudioChunks(DataInputStream in, int len) throws IOException {
		if (in.readInt() != /* caff */0x63616666) {
			throw new EmptyStackException();
		}

		// Only version 1 is accepted
		if (in.readShort() != 1) {
			throw new EmptyStackException();
		}

		// Reserved
		in.skip(2);

		// Read the audio chunks
		int res;
		// The first 8 bytes of the block are the magic, version and reserved field read above.
		// Each later chunk needs at least its 12-byte header (type and 8-byte size).
		for (len -= 8; len >= 12; len -= res) {
			int ccc = in.readInt();
			if (ccc == /* data */0x64617461) {
				// The size is taken from the second word when the first one is zero
				res = in.readInt();
				if (res == 0) {
					res = in.readInt();
				} else {
					in.skip(4);
				}
				len -= 12;

				// The size is capped to what is left of the block, so the loop cannot run past it.
				if (res > len) {
					res = len;
				}
				// The first four bytes of the data chunk are skipped below and are not packet
				// data.
				int dataSize = res - 4;

				// Packets are 34 bytes each
				if (dataSize < 0 || dataSize % 34 != 0 || dataSize / 34 > Integer.MAX_VALUE / 128) {
					throw new EmptyStackException();
				}

				in.skip(4);

				// Allocate room for 64 16-bit samples per packet and read the packets into its end
				int packetCount = dataSize / 34;
				// Each packet is 34 bytes of input and 64 16-bit samples (128 bytes) of output.
				// For example, 340 bytes of data give 10 packets and 1280 bytes. The packets are
				// read into the last 340 bytes, so the native decoder can expand them within this
				// single array.
				int decodedSize = packetCount * 2 * 64;
				decodedAudio = new byte[decodedSize];
				in.read(decodedAudio, decodedSize - dataSize, dataSize);

				// Decode the sound data
				try {
					decodeAudioData(decodedAudio, packetCount);
				} catch (Throwable e) {
					e.printStackTrace();
				}

			} else {
				if (in.readInt() != 0) {
					// Missing zero separator
					throw new EmptyStackException();
				}

				res = in.readInt();
				len -= 12;
				if (res < 0 || res > len) {
					throw new EmptyStackException();
				}

				if (ccc == /* desc */0x64657363) {
					if (res != 32) {
						throw new EmptyStackException();
					}
					// Sample rate (double, apparently always an integer)
					double x = in.readDouble();
					sampleRate = (int) x;

					// IMA4 format with 34-byte packets of 64 frames, one channel
					if (in.readInt() != /* ima4 */0x696d6134) throw new EmptyStackException();
					if (in.readInt() != 0) throw new EmptyStackException();
					if (in.readInt() != 34) throw new EmptyStackException();
					if (in.readInt() != 64) throw new EmptyStackException();
					if (in.readInt() != 1) throw new EmptyStackException();
					if (in.readInt() != 0) throw new EmptyStackException();

				} else if (ccc == /* pakt */0x70616b74) {
					if (res != 24) {
						throw new EmptyStackException();
					}
					in.skip(24);

				} else {
					in.skip(res);
				}
			}
		}

		// The chunks must use up the block exactly.
		if (len != 0) {
			throw new EmptyStackException();
		}
	}

	/* Decode an ADPCM audio track. */
	private static final native void decodeAudioData(byte[] in, int count);

	/* Return a block length read from the file, failing if it does not fit in the remaining data. */
	private static int checkLength(DataInputStream in, int len) throws IOException {
		if (len < 0 || len > in.available()) {
			throw new EmptyStackException();
		}
		return len;
	}

	/* Rewrite a Sfera file in place, leaving out the parts selected by the mask. In version 2
	 * files, leaving out the overlays also replaces the thumbnail with one made from the middle
	 * frame. In older files only the audio track can be left out.
	 * 
	 * Return success, i.e. that the file was valid and has been written. */
	static boolean rewriteFile(String path, int load) {
		try {
			File file = new File(path);
			long timestamp = file.lastModified();
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			ByteArrayOutputStream _out = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(_out);
			int version;

			// Check the file header
			byte[] header = new byte[headerMagic.length];
			in.read(header);
			if (!Arrays.equals(header, headerMagic)) {
				throw new EmptyStackException();
			}

			version = in.readShort();
			out.write(headerMagic);
			out.writeShort((short) version);
			if (version == 0x0200) {
				byte[] thumb = null;

				while (in.available() > 0) {
					// Read a FOURCC code and the chunk length.
					int ccc = in.readInt();
					int len = in.readInt();

					if (len < 0 || len > in.available()) {
						throw new EmptyStackException();
					}

					boolean written = false;
					boolean drop = false;

					switch (ccc) {
						case /* CCC=IMGD */0x494d4744:
							// The frame chunk is copied field by field so the middle frame can be
							// decoded. Its length is unchanged because every byte is written back.
							if ((load & GET_OVERLAYS) != 0) {
								// Copy the frame chunk header
								int podb, bpc, count;

								podb = in.readShort();
								bpc = in.readShort();
								count = in.readInt();

								if (bpc != 1 || count != 60) {
									throw new EmptyStackException();
								}

								int orient = podb & 3;
								int width = in.readShort(), height = in.readShort();

								out.writeInt(ccc);
								out.writeInt(len);
								out.writeShort(podb);
								out.writeShort(bpc);
								out.writeInt(count);
								out.writeShort(width);
								out.writeShort(height);

								// Copy the frames
								for (int j = 0; j < count; j++) {
									// Read the frame length and create a buffer for it
									int size = in.readInt();
									byte[] array = new byte[checkLength(in, size)];
									in.read(array);

									// Write the frame
									out.writeInt(size);
									out.write(array);

									// Make a new 100x100 thumbnail from the middle frame
									if (j == count / 2) {
										Bitmap temp = BitmapFactory.decodeByteArray(array, 0,
											array.length);
										Matrix mtx = new Matrix();

										// The image needs to be rotated
										if (orient == 1) {
											mtx.setValues(new float[] { 0, -1, (float) temp.getHeight(), 1, 0, 0, 0, 0, 1 });
										}
										Bitmap dst = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888),
											src = temp;
										Canvas canv = new Canvas(dst);
										Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

										// Scale and center the frame to fill the box
										Matrix scale = new Matrix();
										if (height > width) {
											float m = 100.0f / (float) width;
											// The shorter side is scaled to 100 and the longer
											// side is centred and cropped. For a 360x480 frame, m
											// is about 0.278, so the 133-pixel-tall image is
											// shifted up by about 16.7 pixels. The size comes from
											// the chunk header, not from the decoded bitmap.
											scale.setValues(new float[] { m, 0, 0, 0, m, m * ((float) (width - height) * .5f), 0, 0, 1 });
										} else {
											float m = 100.0f / (float) height;
											scale.setValues(new float[] { m, 0, (float) (height - width) * .5f * m, 0, m, 0, 0, 0, 1 });
										}
										canv.setMatrix(scale);

										// The rotation in mtx is applied first, then the canvas
										// scale.
										canv.drawBitmap(src, mtx, pt);
										ByteArrayOutputStream out2 = new ByteArrayOutputStream();
										dst.compress(Bitmap.CompressFormat.JPEG, 85, out2);
										thumb = out2.toByteArray();
									}
								}

								written = true;
							}
							break;

						case /* CCC=LOCD */0x4c4f4344:
							if ((load & GET_COORDINATES) != 0) {
								drop = true;
							}
							break;

						case /* CCC=PNTD */0x504e5444:
							if ((load & GET_OVERLAYS) != 0) {
								drop = true;
							}
							break;

						case /* CCC=SNDD */0x534e4444:
							if ((load & GET_AUDIO) != 0) {
								drop = true;
							}
							break;

						case /* CCC=THBN */0x5448424e:
							// The thumbnail is dropped here and replaced by the new one after the
							// last chunk. Without GET_OVERLAYS, thumb stays null and the old
							// thumbnail is copied unchanged.
							if ((load & GET_OVERLAYS) != 0) {
								drop = true;
							}
							break;

						default:
							break;
					}

					if (!written) {
						if (!drop) {
							// Copy the chunk unchanged
							byte[] temp = new byte[len];
							out.writeInt(ccc);
							out.writeInt(len);
							in.read(temp);
							out.write(temp);
						} else {
							in.skip(len);
						}
					}
				}

				// The new thumbnail becomes the last chunk of the file.
				if (thumb != null) {
					out.writeInt(/* CCC=THBN */0x5448424e);
					out.writeInt(thumb.length);
					out.write(thumb);
				}

			} else if (version == 0x0000 || version == 0x0100) {
				// The frame count is written as 60 and exactly 1 + 60 blocks (the thumbnail and
				// the frames) are copied. The audio block after them is not copied, which leaves
				// it out.
				if ((load & GET_AUDIO) != 0) {
					// Write the header: flags without the audio bit, the unused word and the
					// frame count
					out.write(0x00);
					out.write(0x00);
					out.write(0x00);
					out.write(0x00);
					out.write(0x01);
					out.write(0x00);
					out.write(0x00);
					out.write(0x00);
					out.write(60);
					out.write(0x00);
					out.write(0x00);
					out.write(0x00);

					// Skip the old header
					in.skip(12);

					if (version == 0x0100) {
						int width, height;
						width = in.read();
						width += in.read() << 8;
						height = in.read();
						height += in.read() << 8;
						out.write(width);
						out.write(width >> 8);
						out.write(height);
						out.write(height >> 8);
					}

					// Copy the thumbnail and the frames
					for (int j = 0; j < 1 + 60; j++) {
						// Read the block length and create a buffer for it
						int size = in.read();
						size += in.read() << 8;
						size += in.read() << 16;
						size += in.read() << 24;
						out.write(size);
						out.write(size >> 8);
						out.write(size >> 16);
						out.write(size >> 24);

						byte[] array = new byte[checkLength(in, size)];
						in.read(array);

						// Write the block
						out.write(array);
					}
				} else {
					// Nothing to leave out: keep the file as it is
					in.close();
					return true;
				}
			} else {
				throw new EmptyStackException();
			}

			in.close();

			// The whole file is built in memory before this point. Opening the file truncates it,
			// so any failure earlier leaves it untouched.
			FileOutputStream fOut = new FileOutputStream(file);
			_out.writeTo(fOut);
			fOut.close();
			// Keeps the original modification time after the rewrite.
			file.setLastModified(timestamp);
			_out.close();

		} catch (Exception _e) {
			return false;
		}

		return true;
	}

	/* Read the overlay images and draw them onto the video frames. */
	private void mergeOverlays(DataInputStream in, int len) throws IOException {
		int count;
		byte[][] ov;

		// Overlays are matched to frames by index, so the frame chunk must come before this one in
		// the file.
		if (frames == null) {
			throw new EmptyStackException();
		}

		count = frames.length;
		ov = new byte[count][];

		// Read the overlay frames blocks
		for (int j = 0; j < count; j++) {
			// Read the overlay length
			int overlayLength = in.readInt();

			if (overlayLength > 0) {
				// Read the overlay
				ov[j] = new byte[checkLength(in, overlayLength)];
				in.read(ov[j]);
				len -= overlayLength;
			}
			// Each entry is a 4-byte length plus its data, and a length of zero or less means no
			// overlay. For example, 60 frames with two 1000-byte overlays need len = 240 + 2000 =
			// 2240.
			len -= 4;
		}

		// Fail if there is a length mismatch
		if (len != 0) {
			throw new EmptyStackException();
		}

		// Decode the images overlapping them with the video frames
		Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		for (int j = 0; j < count; j++) {
			byte[] ol = ov[j];

			// Frames without an overlay stay as they are
			if (ol == null) {
				continue;
			}

			byte[] vs = frames[j];
			Bitmap temp = BitmapFactory.decodeByteArray(vs, 0, vs.length);
			Bitmap bm = BitmapFactory.decodeByteArray(ol, 0, ol.length);
			Bitmap dest = Bitmap.createBitmap(temp.getWidth(), temp.getHeight(), temp.getConfig());
			Canvas canv = new Canvas(dest);

			canv.drawBitmap(temp, 0, 0, pnt);
			canv.drawBitmap(bm, 0, 0, pnt);

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			dest.compress(Bitmap.CompressFormat.JPEG, /* quality */70, out);
			frames[j] = out.toByteArray();
		}
	}

	/* Read the video frames' overlays. */
	private void readOverlays(DataInputStream in, int len) throws IOException {
		int count;
		byte[][] ov;

		if (frames == null) {
			throw new EmptyStackException();
		}

		count = frames.length;
		overlays = ov = new byte[count][];

		// Read the overlay frames blocks
		for (int j = 0; j < count; j++) {
			// Read the overlay length
			int overlayLength = in.readInt();

			if (overlayLength > 0) {
				// Read the overlay
				ov[j] = new byte[checkLength(in, overlayLength)];
				in.read(overlays[j]);
				len -= overlayLength;
			}
			len -= 4;
		}

		// Fail if there is a length mismatch
		if (len != 0) {
			throw new EmptyStackException();
		}
	}

	/* Read a Sfera 2 IMGD video chunk. */
	private void readFrameChunk(DataInputStream in, int len, int decode) throws IOException {
		// Read the frame header
		int podb, bpc, count;

		podb = in.readShort();
		bpc = in.readShort();
		count = in.readInt();

		if (bpc != 1 || count != 60) {
			throw new EmptyStackException();
		}

		// The orientation is the low two bits of podb.
		orientation = podb & 3;
		width = in.readShort();
		height = in.readShort();

		if ((decode & DECODE_SKIP_FRAMES) == 0) {
			// Allocate and transfer the compressed frames
			frames = new byte[count][];
			// Header bytes: podb, bpc, count, width and height take 2 + 2 + 4 + 2 + 2 = 12.
			len -= 12;
			for (int j = 0; j < count; j++) {
				// Get the frame's length, allocate a buffer for it, and load the frame
				int size;
				size = in.readInt();
				frames[j] = new byte[checkLength(in, size)];
				in.read(frames[j]);
				len -= 4 + size;
			}

			// Fail if there is a length mismatch
			if (len != 0) {
				throw new EmptyStackException();
			}
		} else {
			// Skip the frames
			in.skip(len - 12);
		}
	}
}
