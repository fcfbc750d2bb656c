/* libdcoffset: DC offset check for com.zalletia.audio.Dcoffset.
 * dcOffset(file) takes the mean sample value of the take: 'T' when it is within
 * 1% of full scale (about 328) of zero, 'F' when the take carries a DC offset,
 * 'E' when the file cannot be read or holds no samples. */
#include <jni.h>
#include "wav.h"
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jchar JNICALL Java_com_zalletia_audio_Dcoffset_dcOffset(JNIEnv *env, jclass cls, jstring jpath)
{
	const char *path = (*env)->GetStringUTFChars(env, jpath, 0);
	long n, i;
	int sr;
	double sum = 0;
	short *s = load(path, &n, &sr);
	(*env)->ReleaseStringUTFChars(env, jpath, path);
	if (!s || n == 0) {
		free(s);
		return 'E';
	}
	for (i = 0; i < n; i++) sum += s[i];
	free(s);
	return sum / n > 327.68 || sum / n < -327.68 ? 'F' : 'T';
}
