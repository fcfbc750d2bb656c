/* lib (System.loadLibrary("")): clipping check for com.zalletia.utils.Snr.
 * JudgeClip(file, threshold, huntime): a sample is clipped when it lies within 1%
 * of full scale; the take is clipped when some stretch of huntime seconds has more
 * than the fraction threshold of its samples clipped (0.05, 0.3 from RecordManager:
 * over 5% of a 0.3 s stretch). Returns 0 no clipping, 1 clipping, -1 unreadable. */
#include <jni.h>
#include "wav.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jint JNICALL Java_com_zalletia_utils_Snr_JudgeClip(JNIEnv *env, jclass cls, jstring jpath,
		jdouble threshold, jdouble huntime)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
	long n, i, w, cnt = 0;
	int sr, ret = 0;
	short *s = load(path, &n, &sr);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!s || n == 0) {
		free(s);
		return -1;
	}
	w = (long)(huntime * sr);
	if (w < 1 || w > n) w = n;
	for (i = 0; i < n && !ret; i++) {
		cnt += abs(s[i]) >= 32440;
		if (i >= w) cnt -= abs(s[i - w]) >= 32440;
		if (i >= w - 1 && cnt > threshold * w) ret = 1;
	}
	free(s);
	return ret;
}
