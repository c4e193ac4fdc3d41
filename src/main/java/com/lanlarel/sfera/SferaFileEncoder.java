/*
 * Runs on the writer's worker thread and turns queued camera preview frames and sound blocks into
 * one file. During recording it waits on the writer's signal and takes the queued frames and PCM
 * blocks under the writer's lock. It encodes each frame as a JPEG, makes a square thumbnail from
 * frame halfFrameCount, and turns each PCM block into a 34-byte ADPCM packet. Once flushed is
 * seen, a last pass runs, and the file is written as signature, thumbnail, optional location,
 * optional sound, then images. The handler gets 0 on success, 1 if writing fails and 2 if the
 * pixel buffer or a JPEG can't be made; a stop request ends the thread with nothing written or
 * sent.
 */
package com.lanlarel.sfera;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

final class SferaFileEncoder implements Runnable {
    private SferaFileWriter writer;

    SferaFileEncoder(SferaFileWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void run() {
        int count = 0;
        boolean done = false;
        boolean discard;
        byte[] thumbnailData = null;
        // One slot per expected frame, indexed by count, so no more than writer.frameCount frames
        // may be queued.
        byte[][] imageDataArray = new byte[this.writer.frameCount][];
        ArrayList<byte[]> adpcmPackets = new ArrayList<>();
        // Encoder state carried from each ADPCM packet to the next.
        int[] adpcmState = new int[2];
        int[] imageArray;
        // Holds one ARGB pixel per output pixel; if this allocation throws, message 2 is sent and
        // nothing is written.
        try {
            imageArray = new int[(this.writer.outputWidth * this.writer.outputHeight)];
        } catch (Throwable th) {
            this.writer.handler.sendEmptyMessage(2);
            return;
        }
        while (true) {
            // done was read in the previous pass, so the pass that saw flushed still encodes
            // everything queued up to that moment before the loop ends.
            if (done) {
                discard = false;
                break;
            }
            this.writer.signal.block();
            int frameCount;
            short[][] pcmQueue;
            synchronized (this.writer) {
                // Closing before reading the queues means a later open of the signal wakes another
                // pass instead of being lost.
                this.writer.signal.close();
                if (this.writer.stopRequested) {
                    discard = true;
                    break;
                }
                // Only the frames present now are taken, and later ones wait for the next pass;
                // PCM blocks, by contrast, are moved out all at once.
                frameCount = this.writer.previewFrames.size();
                if (this.writer.pcmBlocks.size() > 0) {
                    pcmQueue = new short[this.writer.pcmBlocks.size()][];
                    this.writer.pcmBlocks.toArray(pcmQueue);
                    this.writer.pcmBlocks.clear();
                } else {
                    pcmQueue = null;
                }
                done = this.writer.flushed;
            }
            while (frameCount > 0) {
                byte[] previewFrame;
                synchronized (this.writer) {
                    // Frames are removed one at a time under the lock, so the producer can keep
                    // appending while this frame is encoded.
                    previewFrame = this.writer.previewFrames.get(0);
                    this.writer.previewFrames.remove(0);
                }
                // Converts the raw preview bytes into imageArray at the output size, applying the
                // writer's orientation.
                SferaFileWriter.decodeCameraPreviewImageData(imageArray, this.writer.outputWidth, this.writer.outputHeight, previewFrame, this.writer.sourceWidth, this.writer.sourceHeight, this.writer.orientation);
                try {
                    Bitmap bitmap;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // When the frame size differs from the output size, the decoded bitmap is
                    // scaled before compression; in either case only the JPEG bytes are kept.
                    if (this.writer.frameWidth == this.writer.outputWidth && this.writer.frameHeight == this.writer.outputHeight) {
                        bitmap = Bitmap.createBitmap(imageArray, 0, this.writer.outputWidth, this.writer.outputWidth, this.writer.outputHeight, Bitmap.Config.ARGB_8888);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, this.writer.jpegQuality, stream);
                        bitmap.recycle();
                    } else {
                        bitmap = Bitmap.createBitmap(imageArray, 0, this.writer.outputWidth, this.writer.outputWidth, this.writer.outputHeight, Bitmap.Config.ARGB_8888);
                        Bitmap scaledImage = Bitmap.createScaledBitmap(bitmap, this.writer.frameWidth, this.writer.frameHeight, true);
                        bitmap.recycle();
                        scaledImage.compress(Bitmap.CompressFormat.JPEG, this.writer.jpegQuality, stream);
                        scaledImage.recycle();
                    }
                    imageDataArray[count] = stream.toByteArray();
                    stream.close();
                } catch (Throwable th) {
                    this.writer.handler.sendEmptyMessage(2);
                    return;
                }
                // halfFrameCount, counted from zero, picks the frame that supplies the thumbnail.
                if (count == this.writer.halfFrameCount) {
                    // square centre crop of this frame, scaled down as the thumbnail
                    try {
                        Bitmap bitmap;
                        // In portrait, the offset outputWidth * (h - w) / 2 skips whole rows:
                        // 240x320 skips 9600 pixels, or 40 rows. In landscape, (w - h) / 2 skips
                        // columns: 320x240 starts at column 40.
                        if (this.writer.outputWidth < this.writer.outputHeight) {
                            bitmap = Bitmap.createBitmap(imageArray, (this.writer.outputWidth * (this.writer.outputHeight - this.writer.outputWidth)) / 2, this.writer.outputWidth, this.writer.outputWidth, this.writer.outputWidth, Bitmap.Config.ARGB_8888);
                        } else {
                            bitmap = Bitmap.createBitmap(imageArray, (this.writer.outputWidth - this.writer.outputHeight) / 2, this.writer.outputWidth, this.writer.outputHeight, this.writer.outputHeight, Bitmap.Config.ARGB_8888);
                        }
                        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, 100, 100, false);
                        bitmap.recycle();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, stream);
                        thumbnail.recycle();
                        thumbnailData = stream.toByteArray();
                        stream.close();
                    } catch (Throwable th) {
                        this.writer.handler.sendEmptyMessage(2);
                        return;
                    }
                }
                count++;
                frameCount--;
            }
            if (pcmQueue != null) {
                for (short[] pcmBlock : pcmQueue) {
                    // A null entry ends the block list.
                    if (pcmBlock == null) {
                        break;
                    }
                    byte[] adpcmData = new byte[34];
                    SferaFileWriter.encodeADPCMPacket(adpcmData, pcmBlock, adpcmState);
                    adpcmPackets.add(adpcmData);
                }
            }
        }
        // Runs once the loop exits, whether recording finished or was stopped.
        System.gc();
        if (!discard) {
            try {
                // Any existing content at outputPath is replaced.
                DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(this.writer.outputPath));
                // file signature and version
                dataOutputStream.write(89);
                dataOutputStream.write(85);
                dataOutputStream.write(68);
                dataOutputStream.write(79);
                dataOutputStream.write(45);
                dataOutputStream.write(83);
                dataOutputStream.write(70);
                dataOutputStream.write(69);
                dataOutputStream.write(82);
                dataOutputStream.write(65);
                dataOutputStream.writeShort(512);
                dataOutputStream.flush();
                // thumbnail chunk
                dataOutputStream.write(84);
                dataOutputStream.write(72);
                dataOutputStream.write(66);
                dataOutputStream.write(78);
                // Each chunk is a four-byte tag, a four-byte big-endian length, and then exactly
                // that many bytes.
                dataOutputStream.writeInt(thumbnailData.length);
                dataOutputStream.write(thumbnailData);
                dataOutputStream.flush();
                if (this.writer.hasLocation) {
                    // location chunk
                    dataOutputStream.write(76);
                    dataOutputStream.write(79);
                    dataOutputStream.write(67);
                    dataOutputStream.write(68);
                    // Sixteen bytes: two 8-byte doubles, latitude first.
                    dataOutputStream.writeInt(16);
                    dataOutputStream.writeDouble(this.writer.latitude);
                    dataOutputStream.writeDouble(this.writer.longitude);
                    dataOutputStream.flush();
                }
                if (adpcmPackets.size() > 0) {
                    // sound chunk holding a CAF stream of IMA4 ADPCM packets
                    dataOutputStream.write(83);
                    dataOutputStream.write(78);
                    dataOutputStream.write(68);
                    dataOutputStream.write(68);
                    // The length counts everything written below: 68 header bytes plus 34 per
                    // packet, so 10 packets give 408.
                    dataOutputStream.writeInt(((adpcmPackets.size() * 34) + 16) + 52);
                    dataOutputStream.write(99);
                    dataOutputStream.write(97);
                    dataOutputStream.write(102);
                    dataOutputStream.write(102);
                    dataOutputStream.write(0);
                    dataOutputStream.write(1);
                    dataOutputStream.write(0);
                    dataOutputStream.write(0);
                    dataOutputStream.writeInt(1684370275);
                    dataOutputStream.writeInt(0);
                    // 32 is the byte count of the fields that follow up to the next int tag: one
                    // double, four single bytes and five ints.
                    dataOutputStream.writeInt(32);
                    dataOutputStream.writeDouble(this.writer.sampleRate);
                    dataOutputStream.write(105);
                    dataOutputStream.write(109);
                    dataOutputStream.write(97);
                    dataOutputStream.write(52);
                    dataOutputStream.writeInt(0);
                    dataOutputStream.writeInt(34);
                    dataOutputStream.writeInt(64);
                    dataOutputStream.writeInt(1);
                    dataOutputStream.writeInt(0);
                    dataOutputStream.writeInt(1684108385);
                    dataOutputStream.writeInt(0);
                    // This inner length covers the zero int written next plus the packet bytes.
                    dataOutputStream.writeInt((adpcmPackets.size() * 34) + 4);
                    dataOutputStream.writeInt(0);
                    // Each packet is removed from the list as it is written.
                    while (adpcmPackets.size() > 0) {
                        dataOutputStream.write(adpcmPackets.get(0));
                        adpcmPackets.remove(0);
                    }
                    dataOutputStream.flush();
                }
                // image chunk with one JPEG per frame
                dataOutputStream.write(73);
                dataOutputStream.write(77);
                dataOutputStream.write(71);
                dataOutputStream.write(68);
                // 12 counts the fixed fields written below (two shorts, an int, two shorts); each
                // frame adds its 4-byte length prefix and its bytes.
                int rawDataSize = 12;
                for (byte[] imageData : imageDataArray) {
                    rawDataSize += imageData.length + 4;
                }
                dataOutputStream.writeInt(rawDataSize);
                dataOutputStream.writeShort(0);
                dataOutputStream.writeShort(1);
                // Frame count, then frame width and height as shorts.
                dataOutputStream.writeInt(imageDataArray.length);
                dataOutputStream.writeShort(this.writer.frameWidth);
                dataOutputStream.writeShort(this.writer.frameHeight);
                for (byte[] imageData : imageDataArray) {
                    dataOutputStream.writeInt(imageData.length);
                    dataOutputStream.write(imageData);
                    dataOutputStream.flush();
                }
                dataOutputStream.close();
                System.gc();
                this.writer.handler.sendEmptyMessage(0);
            } catch (Exception e) {
                this.writer.handler.sendEmptyMessage(1);
            }
        }
    }
}
