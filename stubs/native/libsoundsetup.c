/* Stand-in for the sound setup library (soundsetup): cameras.SpandspHelper.getpcmbufex turns bytes into 8 kHz 16-bit tones, one 40 ms tone a half byte (500 + 200 * value Hz) between 100 ms of silence; the camera stand-in decodes them. */
#include <jni.h>
#include <string.h>

#define RATE 8000
#define TONE 320
#define QUIET 800

/* sin(2 pi phase / RATE) by its series, phase in [0, RATE). */
static double sine(int phase) {
	double x = 6.283185307179586 * (phase - RATE / 2) / RATE, term = -x, sum = -x;
	for (int k = 1; k < 12; k++) {
		term *= -x * x / ((2 * k) * (2 * k + 1));
		sum += term;
	}
	return sum;
}

static int tone(short *out, int at, int value) {
	for (int i = 0; i < TONE; i++)
		out[at + i] = (short) (12000 * sine((500 + 200 * value) * i % RATE));
	return at + TONE;
}

/* Writes the samples into output and returns their count (its byte length is twice that), 0 if output is too small. */
JNIEXPORT jint JNICALL Java_com_zalrerix_lelink2_cameras_SpandspHelper_getpcmbufex(JNIEnv *env, jclass cls, jint instance, jbyteArray input, jbyteArray output) {
	jsize n = (*env)->GetArrayLength(env, input);
	int samples = 2 * QUIET + 2 * TONE * n;
	if ((*env)->GetArrayLength(env, output) < 2 * samples)
		return 0;
	jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
	short *pcm = (short *) (*env)->GetByteArrayElements(env, output, NULL);
	memset(pcm, 0, 2 * samples);
	int at = QUIET;
	for (int i = 0; i < n; i++) {
		at = tone(pcm, at, ((unsigned char) in[i]) >> 4);
		at = tone(pcm, at, in[i] & 15);
	}
	(*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, output, (jbyte *) pcm, 0);
	return samples;
}
