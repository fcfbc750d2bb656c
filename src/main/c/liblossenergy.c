/* liblossenergy: take checks for com.zalletia.audio.Lossenergy.
 * getLossenergy: number of dropouts, runs of 5 ms or more of (near) digital zero with
 *   sound (mean level >= 300) in the 10 ms on both sides: the signal broke off and
 *   came back. 0 = pass, -1 = unreadable.
 * getDisturb: looks for mobile-phone (GSM TDMA) buzz, a pulse train at 216.7 Hz:
 *   0.5 s of 32 ms blocks correlating above 0.6 at 1, 2 and 10 periods (only that
 *   exact rate keeps step over 10 periods) and below 0.5 at half a period.
 *   0 = pass, 1 = buzz found, -1 = unreadable.
 * getReverb: reverb time in seconds after the loudest sample (the clap), mean
 *   sample value removed: Schroeder backward integral of the noise-corrected
 *   energy up to where the tail meets the noise floor, line fitted from -5 dB down
 *   to -25 dB (less if the clap stands under 35 dB above the noise), scaled to
 *   60 dB. -1 if unreadable or no clap 20 dB above the noise. */
#include <jni.h>
#include "wav.h"
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static short *take(JNIEnv *env, jstring jpath, long *n, int *sr)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
	short *s = load(path, n, sr);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (s && *n < *sr / 10) {
		free(s);
		s = 0;
	}
	return s;
}

static double level(const short *s, long m)
{
	double t = 0;
	long i;
	for (i = 0; i < m; i++) t += abs(s[i]);
	return t / m;
}

JNIEXPORT jint JNICALL Java_com_zalletia_audio_Lossenergy_getLossenergy(JNIEnv *env, jclass cls, jstring jpath)
{
	long n, i, run = 0, f;
	int sr, cnt = 0;
	short *s = take(env, jpath, &n, &sr);
	if (!s) return -1;
	f = sr / 100;
	for (i = 0; i <= n; i++) {
		if (i < n && abs(s[i]) <= 2) {
			run++;
			continue;
		}
		if (run >= sr / 200 && i - run >= f && i + f <= n
				&& level(s + i - run - f, f) >= 300 && level(s + i, f) >= 300) cnt++;
		run = 0;
	}
	free(s);
	return cnt;
}

static double corr(const short *s, double m, long b, double lag)
{
	long j, l = (long)(lag + 0.5);
	double xy = 0, xx = 0, yy = 0, x, y;
	for (j = 0; j < b; j++) {
		x = s[j] - m;
		y = s[j + l] - m;
		xy += x * y; xx += x * x; yy += y * y;
	}
	return xx > 0 && yy > 0 ? xy / sqrt(xx * yy) : 0;
}

JNIEXPORT jint JNICALL Java_com_zalletia_audio_Lossenergy_getDisturb(JNIEnv *env, jclass cls, jstring jpath)
{
	long n, i, j, b, run = 0;
	int sr, ret = 0;
	double per, m;
	short *s = take(env, jpath, &n, &sr);
	if (!s) return -1;
	b = sr * 32 / 1000;
	per = sr / 216.67;
	for (i = 0; i + b + 10 * per + 2 <= n && !ret; i += b) {
		m = 0;
		for (j = 0; j < b; j++) m += s[i + j];
		m /= b;
		if (level(s + i, b) >= 30 && corr(s + i, m, b, per) > 0.6
				&& corr(s + i, m, b, 2 * per) > 0.6 && corr(s + i, m, b, 10 * per) > 0.6
				&& corr(s + i, m, b, per / 2) < 0.5)
			run++;
		else
			run = 0;
		if (run * b >= sr / 2) ret = 1;
	}
	free(s);
	return ret;
}

static int cmp(const void *a, const void *b)
{
	double x = *(const double *)a, y = *(const double *)b;
	return x < y ? -1 : x > y;
}

JNIEXPORT jfloat JNICALL Java_com_zalletia_audio_Lossenergy_getReverb(JNIEnv *env, jclass cls, jstring jpath)
{
	long n, i, k, p = 0, f, nf, end;
	int sr;
	double *e, *q, *S, m = 0, nse, dr, lim, L, t, sx = 0, sy = 0, sxx = 0, sxy = 0, c = 0, rt = -1;
	short *s = take(env, jpath, &n, &sr);
	if (!s) return -1;
	f = sr / 100;
	nf = n / f;
	e = calloc(2 * nf + n, sizeof(double));
	if (!e) {
		free(s);
		return -1;
	}
	q = e + nf;
	S = q + nf;
	for (i = 0; i < n; i++) m += s[i] / (double)n;
	for (i = 0; i < n; i++) {
		S[i] = s[i] - m;
		if (fabs(S[i]) > fabs(S[p])) p = i;
		if (i < nf * f) e[i / f] += S[i] * S[i] / f;
	}
	memcpy(q, e, nf * sizeof(double));
	qsort(q, nf, sizeof(double), cmp);
	nse = q[nf / 5];
	dr = p / f < nf ? 10 * log10((e[p / f] + 1e-9) / (nse + 1e-9)) : 0;
	if (dr >= 20) {
		for (k = p / f + 1; k < nf && e[k] > 2 * nse; k++) ;
		end = k < nf ? k * f : n;
		for (t = 0, i = end - 1; i >= p; i--) S[i] = t += S[i] * S[i] - nse;
		lim = dr - 10 < 25 ? 10 - dr : -25;
		for (i = p; i < end && S[i] > 0; i++) {
			L = 10 * log10(S[i] / S[p]);
			if (L < lim) break;
			if (L > -5) continue;
			t = (double)(i - p) / sr;
			sx += t; sy += L; sxx += t * t; sxy += t * L; c++;
		}
		if (c > 2 && c * sxx - sx * sx > 0) {
			t = (c * sxy - sx * sy) / (c * sxx - sx * sx);
			if (t < 0) rt = -60 / t;
		}
	}
	free(e);
	free(s);
	return (jfloat)rt;
}
