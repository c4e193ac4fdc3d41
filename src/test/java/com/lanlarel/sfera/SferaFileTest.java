/*
 * Checks the .sfera round trip under Robolectric. record() drives SferaFileWriter with synthetic
 * NV21 preview frames, a PCM tone and a location, then waits on the main looper for the writer's
 * result callback and returns the file. The tests read that file back through SferaFile, strip
 * parts of it with SferaFile.rewriteFile, or corrupt single fields and expect reading to throw.
 * chunks() splits a version 2 file into its tagged chunks so a test can compare them or rebuild
 * them byte by byte, as the version 1 file in the rewrite test is.
 */
package com.lanlarel.sfera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The .sfera format: SferaFileWriter (through SferaFileEncoder's thread, WriterJoinHandler and
 * libsfera) writes a file, SferaFile reads it, rewriteFile strips parts of it.
 */
@RunWith(RobolectricTestRunner.class)
public final class SferaFileTest {
	/**
	 * Chunk tags as they appear in a version 2 file and as chunks() keys them. The tests use them
	 * for the thumbnail, the sound and the frame chunks.
	 */
	private static final int THBN = 0x5448424e, SNDD = 0x534e4444, IMGD = 0x494d4744;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Stays -1 until the writer's callback stores its result, so record() can poll for completion;
	 * a successful write reports 0.
	 */
	private int result = -1;

	/* Record as the camera does: 60 NV21 preview frames of 480x360 (light above, dark below)
	 * turned into 360x480 frames (orientation 1), the tone at 22050 Hz and a location. */
	private File record(short[] tone) throws Exception {
		File file = folder.newFile();
		SferaFileWriter writer = new SferaFileWriter(480, 360, 1, 22050, 360, 480, 70, 22050,
			file.getPath(), r -> result = r);
		// An NV21 buffer is a 480x360 luma plane (172800 bytes) followed by interleaved chroma at
		// half that size, 259200 bytes in all.
		byte[] nv21 = new byte[480 * 360 * 3 / 2];
		// The first 180 rows (480 * 180 = 86400 bytes) get bright luma 235, and the rest get dark
		// luma 16.
		Arrays.fill(nv21, 0, 480 * 180, (byte) 235);
		Arrays.fill(nv21, 480 * 180, 480 * 360, (byte) 16);
		// Chroma 128 is neutral, so each frame is grey and the green channel of the decoded JPEG
		// follows the luma.
		Arrays.fill(nv21, 480 * 360, nv21.length, (byte) 128);
		for (int j = 0; j < tone.length; j += 1000) {
			// copyOfRange pads past the end of the tone with zeros, but the count limits the
			// writer to the real samples. For example, 6430 samples go in six calls of 1000 and
			// one of 430, and an empty tone skips the loop.
			writer.writeSamples(Arrays.copyOfRange(tone, j, j + 1000), Math.min(1000, tone.length - j));
		}
		writer.setLocation(37.5, 127.25);
		for (int j = 0; j < 60; j++) {
			// addPreviewFrame reports true only on the 60th frame. Each call gets its own copy, so
			// no two frames share a buffer.
			assertEquals(j == 59, writer.addPreviewFrame(nv21.clone()));
		}
		writer.flush();
		// Idling the main looper between 20 ms sleeps lets a result posted there arrive. The loop
		// gives up after 1500 rounds, about 30 s.
		for (int i = 0; i < 1500 && result < 0; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(0, result);
		return file;
	}

	private static Bitmap decode(byte[] jpeg) {
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	/* The chunks of a version 2 file, by their FOURCC. */
	private static Map<Integer, byte[]> chunks(byte[] file) {
		// Skips the 12-byte file header. Each chunk is then a 4-byte tag, a 4-byte big-endian
		// length and that many bytes, read until the buffer is exhausted. A repeated tag keeps
		// only its last chunk, and a length past the end throws BufferUnderflowException.
		ByteBuffer in = ByteBuffer.wrap(file, 12, file.length - 12);
		Map<Integer, byte[]> map = new HashMap<>();
		while (in.hasRemaining()) {
			int ccc = in.getInt();
			byte[] data = new byte[in.getInt()];
			in.get(data);
			map.put(ccc, data);
		}
		return map;
	}

	@Test
	public void recordedFileReadsBack() throws Exception {
		short[] tone = new short[6430];
		for (int j = 0; j < tone.length; j++) {
			tone[j] = (short) (8000 * Math.sin(j * 2 * Math.PI * 440 / 22050));
		}
		SferaFile sfera = new SferaFile(record(tone).getPath(), null, 0, 15);

		assertEquals(60, sfera.getFrames().length);
		assertEquals(360, sfera.getWidth());
		assertEquals(480, sfera.getHeight());
		for (byte[] frame : sfera.getFrames()) {
			Bitmap bitmap = decode(frame);
			assertEquals(360, bitmap.getWidth());
			assertEquals(480, bitmap.getHeight());
		}
		// Turned clockwise: the preview's light top is now on the right
		Bitmap first = decode(sfera.getFrames()[0]);
		assertTrue(Color.green(first.getPixel(340, 240)) > 220);
		assertTrue(Color.green(first.getPixel(20, 240)) < 30);

		Bitmap thumbnail = decode(sfera.getImage());
		assertEquals(100, thumbnail.getWidth());
		assertEquals(100, thumbnail.getHeight());
		assertEquals(37.5, sfera.getLatitude(), 0);
		assertEquals(127.25, sfera.getLongitude(), 0);

		// 100 packets and the last, part-filled one; IMA4 is lossy
		assertEquals(22050, sfera.getSampleRate());
		byte[] audio = sfera.getDecodedAudio();
		// 6430 samples fill 100 packets of 64 (6400) plus 30 in a 101st packet. Decoded to 16-bit,
		// that is 101 * 64 * 2 = 12928 bytes.
		assertEquals(101 * 128, audio.length);
		for (int j = 32; j < tone.length; j++) {
			// Each decoded sample is two little-endian bytes, and the cast to short restores the
			// sign. Checking starts at sample 32 and allows an error of 400.
			assertEquals("sample " + j, tone[j], (short) (audio[2 * j] & 255 | audio[2 * j + 1] << 8), 400);
		}
	}

	@Test
	public void rewriteFileStripsLocationAndSound() throws Exception {
		File file = record(new short[640]);
		byte[] written = Files.readAllBytes(file.toPath());
		// A known modification time, to show that rewriteFile keeps it.
		file.setLastModified(1300000000000L);

		// Flags 2 | 4 ask for both parts to go, while the frames and the thumbnail stay byte for
		// byte.
		assertTrue(SferaFile.rewriteFile(file.getPath(), 2 | 4));
		assertEquals(1300000000000L, file.lastModified());
		SferaFile sfera = new SferaFile(file.getPath(), null, 0, 15);
		assertFalse(sfera.hasFlag(2));
		assertFalse(sfera.hasFlag(4));
		assertEquals(60, sfera.getFrames().length);
		assertArrayEquals(chunks(written).get(THBN), sfera.getImage());

		// The same frames, thumbnail and sound as a version 1 file (little-endian lengths)
		Map<Integer, byte[]> parts = chunks(written);
		// The frame chunk begins with 12 bytes that are not copied. After them come the 60 frames,
		// each preceded by a big-endian length.
		ByteBuffer frames = ByteBuffer.wrap(parts.get(IMGD), 12, parts.get(IMGD).length - 12);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Keeps the first 10 header bytes. writeShort writes 0x01 then 0x00, which a little-endian
		// reader takes as version 1.
		out.write(written, 0, 10);
		out.writeShort(0x0100);
		// DataOutputStream writes big-endian, so Integer.reverseBytes stores each value
		// little-endian: 1, 0, the frame count 60, and 480 and 360 packed as the high and low
		// halves.
		out.writeInt(Integer.reverseBytes(1));
		out.writeInt(0);
		out.writeInt(Integer.reverseBytes(60));
		out.writeInt(Integer.reverseBytes(480 << 16 | 360));
		// Writes 61 blocks, each after its little-endian length. At j == 0 it writes the thumbnail
		// and reads nothing from frames, and j from 1 to 60 copies one frame each.
		for (int j = 0; j <= 60; j++) {
			byte[] block = j == 0 ? parts.get(THBN) : new byte[frames.getInt()];
			frames.get(block, 0, j == 0 ? 0 : block.length);
			out.writeInt(Integer.reverseBytes(block.length));
			out.write(block);
		}
		out.writeInt(Integer.reverseBytes(parts.get(SNDD).length));
		out.write(parts.get(SNDD));
		Files.write(file.toPath(), bytes.toByteArray());
		// Files.write changed the time, so it is set again before the next rewrite is checked.
		file.setLastModified(1300000000000L);
		assertTrue(new SferaFile(file.getPath(), null, 0, 15).hasFlag(4));

		// Without the sound flag an old file has nothing to leave out and stays whole
		assertTrue(SferaFile.rewriteFile(file.getPath(), 2));
		// A rewrite that removes nothing still returns true.
		assertEquals(bytes.size(), file.length());
		assertTrue(SferaFile.rewriteFile(file.getPath(), 4));
		assertEquals(1300000000000L, file.lastModified());
		sfera = new SferaFile(file.getPath(), null, 0, 15);
		assertFalse(sfera.hasFlag(4));
		assertEquals(60, sfera.getFrames().length);
		// 360 comes from the low half of the packed size.
		assertEquals(360, sfera.getWidth());
		// Only the sound block goes: its 4-byte length and its data.
		assertEquals(bytes.size() - 4 - parts.get(SNDD).length, file.length());
	}

	@Test
	public void readingRejectsBrokenFiles() throws Exception {
		// Read as an upload reads it (frames skipped), where only these checks catch the faults
		byte[] good = Files.readAllBytes(record(new short[0]).toPath());
		// The unchanged file must read without throwing, so any throw below comes from the one
		// altered field.
		new SferaFile(new ByteArrayInputStream(good), 11, 6);

		byte[] header = good.clone();
		header[4] = 'X';
		byte[] length = good.clone();
		// Taking THBN as the first chunk, its data starts at 20, so the next chunk's length sits
		// at 24 plus the thumbnail's size. It is set to the whole file's length, more than
		// remains.
		ByteBuffer.wrap(length).putInt(24 + chunks(good).get(THBN).length, good.length);
		byte[] count = good.clone();
		// Taking IMGD as the last chunk, its data starts at good.length minus its size. The int 4
		// bytes in is set to 59, one short of the 60 frames recorded.
		ByteBuffer.wrap(count).putInt(good.length - chunks(good).get(IMGD).length + 4, 59);
		for (byte[] file : new byte[][] { header, length, count }) {
			try {
				// Each altered copy must throw EmptyStackException. fail() throws AssertionError,
				// which the catch does not take, so a read that succeeds fails the test.
				new SferaFile(new ByteArrayInputStream(file), 11, 6);
				fail();
			} catch (EmptyStackException expected) {
			}
		}
	}
}
