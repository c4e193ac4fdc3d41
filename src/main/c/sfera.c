/*
 * libsfera: native helpers of SferaFile and SferaFileWriter.
 *
 * - IMA4 ADPCM (Apple's flavour, as stored in the CAF stream of the SNDD chunk): 34-byte packets
 *   of 64 mono samples. Each packet starts with two big-endian bytes, the top 9 bits being the
 *   predictor and the low 7 bits the step index, followed by 32 bytes of 4-bit codes, low nibble
 *   first.
 * - Camera preview frames: NV21 (a full Y plane, then interleaved V/U at half resolution) to
 *   ARGB pixels of the stored frame size, centre-cropped and turned for the camera orientation.
 */

#include <jni.h>
#include <string.h>

#define PACKET_BYTES	34
#define PACKET_SAMPLES	64

/* IMA ADPCM step index changes, by the low three bits of a code */
static const int indexTable[8] = {
	-1, -1, -1, -1, 2, 4, 6, 8
};

/* IMA ADPCM quantizer step sizes */
static const int stepTable[89] = {
	7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
	19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
	50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
	130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
	337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
	876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
	2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358,
	5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
	15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767
};

/* Apply one 4-bit code to the predictor and the step index; return the new sample. The encoder
 * and the decoder share it, so that both follow the same predictor. */
static int applyCode(int code, int *predictor, int *index)
{
	int step = stepTable[*index];
	int diff = step >> 3;

	if (code & 4)
		diff += step;
	if (code & 2)
		diff += step >> 1;
	if (code & 1)
		diff += step >> 2;
	if (code & 8)
		diff = -diff;

	*predictor += diff;
	if (*predictor > 32767)
		*predictor = 32767;
	else if (*predictor < -32768)
		*predictor = -32768;

	*index += indexTable[code & 7];
	if (*index < 0)
		*index = 0;
	else if (*index > 88)
		*index = 88;

	return *predictor;
}

/* Decode an IMA4 packet into 64 16-bit little-endian samples. */
static void decodePacket(const unsigned char *packet, unsigned char *out)
{
	int header = (packet[0] << 8) | packet[1];
	int predictor = (short) (header & 0xff80);
	int index = header & 0x7f;
	int j;

	if (index > 88)
		index = 88;

	for (j = 0; j < PACKET_SAMPLES; j++) {
		int byte = packet[2 + j / 2];
		int code = (j & 1) ? byte >> 4 : byte & 15;
		int sample = applyCode(code, &predictor, &index);

		out[j * 2] = sample & 255;
		out[j * 2 + 1] = (sample >> 8) & 255;
	}
}

/* SferaFile.decodeAudioData(byte[] buf, int count): buf holds count*128 bytes, with the count
 * packets at its end. They are decoded in place, first to last; each packet is copied out
 * before its samples overwrite it. */
JNIEXPORT void JNICALL Java_com_lanlarel_sfera_SferaFile_decodeAudioData(JNIEnv *env, jclass cls,
	jbyteArray data, jint count)
{
	unsigned char packet[PACKET_BYTES];
	unsigned char *buf;
	jsize size;
	int j, offset;

	if (data == NULL || count <= 0)
		return;

	size = (*env)->GetArrayLength(env, data);
	if (size / (PACKET_SAMPLES * 2) < count)
		return;

	buf = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
	if (buf == NULL)
		return;

	offset = count * (PACKET_SAMPLES * 2) - count * PACKET_BYTES;
	for (j = 0; j < count; j++) {
		memcpy(packet, buf + offset + j * PACKET_BYTES, PACKET_BYTES);
		decodePacket(packet, buf + j * PACKET_SAMPLES * 2);
	}

	(*env)->ReleaseByteArrayElements(env, data, (jbyte *) buf, 0);
}

/* SferaFileWriter.encodeADPCMPacket(byte[34] out, short[64] in, int[2] state): encode 64 samples
 * into one packet. state[0] is the predictor and state[1] the step index, carried from packet
 * to packet. */
JNIEXPORT void JNICALL Java_com_lanlarel_sfera_SferaFileWriter_encodeADPCMPacket(JNIEnv *env,
	jclass cls, jbyteArray output, jshortArray input, jintArray compressorState)
{
	jbyte *out;
	jshort *in;
	jint *state;
	int predictor, index, j;

	out = (*env)->GetByteArrayElements(env, output, NULL);
	in = (*env)->GetShortArrayElements(env, input, NULL);
	state = (*env)->GetIntArrayElements(env, compressorState, NULL);
	if (out == NULL || in == NULL || state == NULL)
		goto done;

	index = state[1];
	if (index < 0)
		index = 0;
	else if (index > 88)
		index = 88;

	/* The packet header keeps only the top 9 bits of the predictor: start from the same value
	 * as the decoder will */
	predictor = (short) (state[0] & 0xff80);
	out[0] = (jbyte) ((predictor >> 8) & 255);
	out[1] = (jbyte) ((predictor & 0x80) | index);
	memset(out + 2, 0, PACKET_BYTES - 2);

	for (j = 0; j < PACKET_SAMPLES; j++) {
		int step = stepTable[index];
		int diff = in[j] - predictor;
		int code = 0;

		if (diff < 0) {
			code = 8;
			diff = -diff;
		}

		/* Quantize the difference by the step */
		if (diff >= step) {
			code |= 4;
			diff -= step;
		}
		if (diff >= step >> 1) {
			code |= 2;
			diff -= step >> 1;
		}
		if (diff >= step >> 2)
			code |= 1;

		applyCode(code, &predictor, &index);
		out[2 + j / 2] |= (jbyte) ((j & 1) ? code << 4 : code);
	}

	state[0] = predictor;
	state[1] = index;

done:
	if (state != NULL)
		(*env)->ReleaseIntArrayElements(env, compressorState, state, 0);
	if (in != NULL)
		(*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
	if (out != NULL)
		(*env)->ReleaseByteArrayElements(env, output, out, 0);
}

/* Clamp a colour value to 0..255. */
static int clamp255(int v)
{
	return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* SferaFileWriter.decodeCameraPreviewImageData(int[] out, outW, outH, byte[] nv21, srcW, srcH,
 * orientation): convert an NV21 preview frame of srcW x srcH (srcW even, as camera preview
 * sizes are) into outW x outH ARGB pixels.
 * With orientation 1 the frame is turned by 90 degrees clockwise (it is then srcH x srcW);
 * with 0 it stays as delivered. The largest centred part of the (turned) frame with the
 * output's proportions is taken, scaled to the output size when it differs. */
JNIEXPORT void JNICALL Java_com_lanlarel_sfera_SferaFileWriter_decodeCameraPreviewImageData(
	JNIEnv *env, jclass cls, jintArray output, jint outW, jint outH, jbyteArray input,
	jint srcW, jint srcH, jint orientation)
{
	jint *out;
	unsigned char *yuv;
	int turned = orientation == 1;
	int rw, rh, cropW, cropH, ox, oy, x, y;

	if (outW <= 0 || outH <= 0 || srcW <= 0 || srcH <= 0)
		return;
	if ((*env)->GetArrayLength(env, output) < outW * outH
		|| (*env)->GetArrayLength(env, input) < srcW * srcH + srcW * ((srcH + 1) / 2))
		return;

	/* Size of the frame as it is to be seen */
	rw = turned ? srcH : srcW;
	rh = turned ? srcW : srcH;

	/* Centred crop with the output's proportions */
	if ((long long) outW * rh >= (long long) outH * rw) {
		cropW = rw;
		cropH = (int) ((long long) rw * outH / outW);
	} else {
		cropH = rh;
		cropW = (int) ((long long) rh * outW / outH);
	}
	ox = (rw - cropW) / 2;
	oy = (rh - cropH) / 2;

	out = (*env)->GetIntArrayElements(env, output, NULL);
	yuv = (unsigned char *) (*env)->GetByteArrayElements(env, input, NULL);
	if (out == NULL || yuv == NULL)
		goto done;

	for (y = 0; y < outH; y++) {
		int ry = oy + (int) ((long long) y * cropH / outH);

		for (x = 0; x < outW; x++) {
			int rx = ox + (int) ((long long) x * cropW / outW);
			int sx, sy, Y, V, U, r, g, b;
			const unsigned char *vu;

			/* Point of the preview frame shown at (rx, ry) */
			if (turned) {
				sx = ry;
				sy = srcH - 1 - rx;
			} else {
				sx = rx;
				sy = ry;
			}

			Y = yuv[sy * srcW + sx] - 16;
			vu = yuv + srcW * srcH + (sy / 2) * srcW + (sx & ~1);
			V = vu[0] - 128;
			U = vu[1] - 128;
			if (Y < 0)
				Y = 0;

			/* BT.601 limited range, 10-bit fixed point */
			r = (1192 * Y + 1634 * V) >> 10;
			g = (1192 * Y - 833 * V - 400 * U) >> 10;
			b = (1192 * Y + 2066 * U) >> 10;

			out[y * outW + x] = 0xff000000 | (clamp255(r) << 16) | (clamp255(g) << 8) | clamp255(b);
		}
	}

done:
	if (yuv != NULL)
		(*env)->ReleaseByteArrayElements(env, input, (jbyte *) yuv, JNI_ABORT);
	if (out != NULL)
		(*env)->ReleaseIntArrayElements(env, output, out, 0);
}
