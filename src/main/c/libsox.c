/* libsox: take quality check for com.zalletia.audio.Sox.
 * check(file) returns -200 when the mean sample value is over 1% of full scale
 * off zero (DC offset), -500 when even the quietest tenth of the 10 ms frames
 * has an RMS of 200 or more (continuous noise, no quiet at all), -100 when the
 * sound frames carry less than 1/10000 (-40 dB) of their power between 4.5 kHz
 * and 7.5 kHz while over 1/1000 lies at 2.5-3.8 kHz (cut off near 4 kHz: the high
 * frequencies are lost, as in narrow-band audio), 0 when it passes,
 * and 1 (also a pass) when there is nothing to judge: unreadable, under 0.1 s or
 * no frame loud enough for the spectrum. */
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

#define N 256

JNIEXPORT jint JNICALL Java_com_zalletia_audio_Sox_check(JNIEnv *env, jclass cls, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
	long n, i, k, j, nf, fl, used = 0;
	int sr, ret = 1;
	double *r, mean = 0, floor, loud, re, im, p, tot = 0, hf = 0, mid = 0, w[N], x[N], c[N], sn[N];
	short *s = load(path, &n, &sr);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	fl = sr / 100;
	nf = s ? n / fl : 0;
	if (n < sr / 10 || nf == 0 || !(r = calloc(nf, sizeof(double)))) {
		free(s);
		return 1;
	}
	for (i = 0; i < n; i++) mean += s[i];
	mean /= n;
	for (i = 0; i < nf; i++) {
		for (k = 0; k < fl; k++) r[i] += (s[i * fl + k] - mean) * (s[i * fl + k] - mean);
		r[i] = sqrt(r[i] / fl);
	}
	qsort(r, nf, sizeof(double), cmp);
	floor = r[nf / 10];
	loud = 4 * floor > 300 ? 4 * floor : 300;
	free(r);
	if (fabs(mean) > 327.68) ret = -200;
	else if (floor >= 200) ret = -500;
	else {
		for (k = 0; k < N; k++) {
			c[k] = cos(2 * M_PI * k / N);
			sn[k] = sin(2 * M_PI * k / N);
			w[k] = 0.5 - 0.5 * c[k];
		}
		for (i = 0; i + N <= n; i += N) {
			for (p = 0, k = 0; k < N; k++) {
				x[k] = (s[i + k] - mean) * w[k];
				p += (s[i + k] - mean) * (s[i + k] - mean);
			}
			if (sqrt(p / N) < loud) continue;
			used++;
			for (k = 1; k < N / 2; k++) {
				for (re = im = 0, j = 0; j < N; j++) {
					re += x[j] * c[k * j % N];
					im -= x[j] * sn[k * j % N];
				}
				p = re * re + im * im;
				tot += p;
				if (k * sr >= 4500L * N && k * sr <= 7500L * N) hf += p;
				if (k * sr >= 2500L * N && k * sr <= 3800L * N) mid += p;
			}
		}
		ret = used == 0 ? 1 : hf < tot * 1e-4 && mid > tot * 1e-3 ? -100 : 0;
	}
	free(s);
	return ret;
}
