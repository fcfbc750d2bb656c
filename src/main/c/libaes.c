/* libaes: file encryption for com.zalletia.utils.Driver.
 * AES-128 in CTR mode with a fixed key; the output file is a random 16-byte
 * counter block followed by the input XORed with the key stream. decrypt reads
 * that block back, so decrypt(encrypt(x)) == x. Both return 0 on success,
 * 1 input not readable, 2 output not writable, 3 input too short, 4 write error. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

typedef unsigned char u8;
static const u8 KEY[16] = { 0x5a, 0x1e, 0x77, 0xc3, 0x09, 0xb4, 0x62, 0xd8,
                            0x3f, 0xa1, 0x4c, 0x95, 0xe0, 0x2b, 0x86, 0x71 };

static u8 xt(u8 x) { return (u8)((x << 1) ^ ((x >> 7) * 0x1b)); }
static u8 rl(u8 x, int s) { return (u8)((x << s) | (x >> (8 - s))); }

/* S-box from the multiplicative inverse in GF(2^8) and the affine map */
static void sbox(u8 *sb)
{
	u8 p = 1, q = 1;
	do {
		p = (u8)(p ^ (p << 1) ^ ((p & 0x80) ? 0x1b : 0));
		q ^= (u8)(q << 1); q ^= (u8)(q << 2); q ^= (u8)(q << 4);
		if (q & 0x80) q ^= 0x09;
		sb[p] = (u8)(q ^ rl(q, 1) ^ rl(q, 2) ^ rl(q, 3) ^ rl(q, 4) ^ 0x63);
	} while (p != 1);
	sb[0] = 0x63;
}

static void expand(const u8 *sb, u8 *w)
{
	u8 t[4], rc = 1, x;
	int i, j;
	memcpy(w, KEY, 16);
	for (i = 16; i < 176; i += 4) {
		memcpy(t, w + i - 4, 4);
		if (i % 16 == 0) {
			x = t[0]; t[0] = (u8)(sb[t[1]] ^ rc); t[1] = sb[t[2]]; t[2] = sb[t[3]]; t[3] = sb[x];
			rc = xt(rc);
		}
		for (j = 0; j < 4; j++) w[i + j] = (u8)(w[i - 16 + j] ^ t[j]);
	}
}

static void block(const u8 *sb, const u8 *w, const u8 *in, u8 *s)
{
	u8 t[16], a, b, c, d, e;
	int r, i;
	for (i = 0; i < 16; i++) s[i] = (u8)(in[i] ^ w[i]);
	for (r = 1; r <= 10; r++) {
		for (i = 0; i < 16; i++) t[i] = sb[s[(i + 4 * (i % 4)) % 16]]; /* SubBytes + ShiftRows */
		for (i = 0; i < 16; i += 4) {
			a = t[i]; b = t[i + 1]; c = t[i + 2]; d = t[i + 3];
			if (r < 10) { /* MixColumns */
				e = (u8)(a ^ b ^ c ^ d);
				t[i] ^= (u8)(e ^ xt((u8)(a ^ b))); t[i + 1] ^= (u8)(e ^ xt((u8)(b ^ c)));
				t[i + 2] ^= (u8)(e ^ xt((u8)(c ^ d))); t[i + 3] ^= (u8)(e ^ xt((u8)(d ^ a)));
			}
		}
		for (i = 0; i < 16; i++) s[i] = (u8)(t[i] ^ w[16 * r + i]);
	}
}

static int run(JNIEnv *env, jstring jin, jstring jout, int enc)
{
	const char *pin = (*env)->GetStringUTFChars(env, jin, 0);
	const char *pout = (*env)->GetStringUTFChars(env, jout, 0);
	u8 sb[256], w[176], ctr[16], ks[16], buf[4096];
	size_t n, i;
	int k, ret = 0, pos = 16;
	FILE *fi = fopen(pin, "rb"), *fo = 0, *fr;
	if (!fi) ret = 1;
	else if (enc) {
		fr = fopen("/dev/urandom", "rb");
		if (!fr || fread(ctr, 1, 16, fr) != 16) {
			unsigned long v = (unsigned long)time(0) * 2654435761UL ^ (unsigned long)getpid();
			for (k = 0; k < 16; k++) { ctr[k] = (u8)(v >> (8 * (k % 8))); v = v * 6364136223846793005UL + 1; }
		}
		if (fr) fclose(fr);
	} else if (fread(ctr, 1, 16, fi) != 16) ret = 3;
	if (!ret && !(fo = fopen(pout, "wb"))) ret = 2;
	if (!ret && enc && fwrite(ctr, 1, 16, fo) != 16) ret = 4;
	if (!ret) {
		sbox(sb);
		expand(sb, w);
		while ((n = fread(buf, 1, sizeof buf, fi)) > 0) {
			for (i = 0; i < n; i++) {
				if (pos == 16) {
					block(sb, w, ctr, ks);
					for (k = 15; k >= 0 && ++ctr[k] == 0; k--) ;
					pos = 0;
				}
				buf[i] ^= ks[pos++];
			}
			if (fwrite(buf, 1, n, fo) != n) { ret = 4; break; }
		}
	}
	if (fo && fclose(fo) != 0 && !ret) ret = 4;
	if (fi) fclose(fi);
	(*env)->ReleaseStringUTFChars(env, jin, pin);
	(*env)->ReleaseStringUTFChars(env, jout, pout);
	return ret;
}

JNIEXPORT jint JNICALL Java_com_zalletia_utils_Driver_encrypt(JNIEnv *env, jclass c, jstring in, jstring out)
{
	return run(env, in, out, 1);
}

JNIEXPORT jint JNICALL Java_com_zalletia_utils_Driver_decrypt(JNIEnv *env, jclass c, jstring in, jstring out)
{
	return run(env, in, out, 0);
}
