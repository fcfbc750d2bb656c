/* Shared by the app's native libraries: reads the audio of a take. */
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
