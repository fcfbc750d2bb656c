/* libvad: voice activity detection for com.zalletia.audio.Vad.
 * getVadMulti(wav, txt): 10 ms frames, level = mean absolute distance from the
 * mean sample (a DC offset is no sound). A segment starts at a frame above
 * max(3 x the quiet level (10th percentile), 150) and goes on while frames stay
 * above half of that, bridging pauses under 0.25 s; each segment is widened by
 * 20 ms. Writes "start\tend" in seconds, one line per segment (an empty file for
 * silence); returns the count, -1 if unreadable. */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Samples of the first channel of a 16-bit PCM WAV ("data" chunk, found by walking
 * the chunks) or of a headerless 16-bit file; sets *n and *sr, caller frees. */
static short *load(const char *path, long *n, int *sr)
{
	FILE *f = fopen(path, "rb");
	unsigned char *b = 0;
	long len, p = 12, d = 0, sz = -1, c, i;
	int ch = 1;
	short *s = 0;
	*n = 0;
	*sr = 16000;
	if (!f) return 0;
	fseek(f, 0, SEEK_END);
	len = ftell(f);
	rewind(f);
	if (len < 0 || !(b = malloc(len + 1)) || fread(b, 1, len, f) != (size_t)len) len = -1;
	fclose(f);
	if (len >= 12 && !memcmp(b, "RIFF", 4) && !memcmp(b + 8, "WAVE", 4)) {
		for (; p + 8 <= len; p += 8 + c + (c & 1)) {
			c = b[p + 4] | b[p + 5] << 8 | b[p + 6] << 16 | (long)b[p + 7] << 24;
			if (!memcmp(b + p, "fmt ", 4) && p + 16 <= len) {
				ch = b[p + 10] | b[p + 11] << 8;
				*sr = b[p + 12] | b[p + 13] << 8 | b[p + 14] << 16;
			}
			if (!memcmp(b + p, "data", 4)) { d = p + 8; sz = c; break; }
		}
		if (!d) len = -1;
	}
	if (len >= 0) {
		if (sz <= 0 || sz > len - d) sz = len - d;
		if (ch < 1) ch = 1;
		if (*sr < 1000) *sr = 16000;
		*n = sz / 2 / ch;
		s = malloc(*n * sizeof(short) + 2);
		for (i = 0; s && i < *n; i++)
			s[i] = (short)(b[d + 2 * i * ch] | b[d + 2 * i * ch + 1] << 8);
	}
	free(b);
	return s;
}

static int cmp(const void *a, const void *b)
{
	double x = *(const double *)a, y = *(const double *)b;
	return x < y ? -1 : x > y;
}

JNIEXPORT jint JNICALL Java_com_zalletia_audio_Vad_getVadMulti(JNIEnv *env, jclass cls, jstring jwav, jstring jtxt)
{
	const char *wav = (*env)->GetStringUTFChars(env, jwav, 0);
	const char *txt = (*env)->GetStringUTFChars(env, jtxt, 0);
	long n, i, k, nf, fl, st = -1, last = 0;
	int sr, cnt = 0;
	double *e = 0, *q, hi, lo, m = 0;
	short *s = load(wav, &n, &sr);
	FILE *out = fopen(txt, "w");
	(*env)->ReleaseStringUTFChars(env, jwav, wav);
	(*env)->ReleaseStringUTFChars(env, jtxt, txt);
	fl = sr / 100;
	nf = s ? n / fl : 0;
	if (!s || !out || nf == 0 || !(e = calloc(2 * nf, sizeof(double)))) cnt = -1;
	else {
		q = e + nf;
		for (i = 0; i < n; i++) m += s[i];
		m /= n;
		for (i = 0; i < nf; i++) {
			for (k = 0; k < fl; k++) e[i] += fabs(s[i * fl + k] - m);
			q[i] = e[i] /= fl;
		}
		qsort(q, nf, sizeof(double), cmp);
		hi = 3 * q[nf / 10] > 150 ? 3 * q[nf / 10] : 150;
		lo = hi / 2;
		for (i = 0; i <= nf; i++) {
			if (i < nf && st < 0 && e[i] > hi) st = i;
			if (i < nf && st >= 0 && e[i] > lo) last = i;
			if (st >= 0 && (i == nf || i - last > 25)) {
				fprintf(out, "%.3f\t%.3f\n", (st > 2 ? st - 2 : 0) / 100.0,
						(last + 3 < nf ? last + 3 : (double)n / fl) / 100.0);
				cnt++;
				st = -1;
			}
		}
	}
	if (out) fclose(out);
	free(e);
	free(s);
	return cnt;
}
