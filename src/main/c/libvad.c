/* libvad: voice activity detection for com.zalletia.audio.Vad.
 * getVadMulti(wav, txt): 10 ms frames, level = mean absolute distance from the
 * mean sample (a DC offset is no sound). A segment starts at a frame above
 * max(3 x the quiet level (10th percentile), 150) and goes on while frames stay
 * above half of that, bridging pauses under 0.25 s; each segment is widened by
 * 20 ms. Writes "start\tend" in seconds, one line per segment (an empty file for
 * silence); returns the count, -1 if unreadable. */
#include <jni.h>
#include "wav.h"
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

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
