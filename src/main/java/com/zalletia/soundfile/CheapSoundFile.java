/*
 * Checks that a file is a 16-bit PCM WAV file and streams its sample data through in frames so a
 * listener can follow progress. create opens the file and calls readFile, which walks the RIFF
 * chunks, validates the fmt chunk and hands the data chunk to readData. readTag and readLe decode
 * the 4-byte chunk ids and the little-endian integers. The samples are read and discarded; only
 * the channel count is kept.
 */
package com.zalletia.soundfile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a 16-bit PCM WAV file through, frame by frame (1024 samples), reporting progress.
 */
public class CheapSoundFile {
	public interface ProgressListener {
		/** fractionComplete runs from 0 to 1; returning false stops the reading. */
		boolean reportProgress(double fractionComplete);
	}

	private static final int SAMPLES_PER_FRAME = 1024;

	private int mChannels;

	/** Returns null when the file is missing or is not a 16-bit PCM WAV file. */
	public static CheapSoundFile create(String fileName, ProgressListener progressListener)
			throws IOException {
		File f = new File(fileName);
		// The extension check ignores case, so "a.WAV" passes. A file that does not exist or has
		// another extension returns null without being opened.
		if (!f.exists() || !fileName.toLowerCase().endsWith(".wav")) {
			return null;
		}
		CheapSoundFile soundFile = new CheapSoundFile();
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
		try {
			if (!soundFile.readFile(in, progressListener)) {
				return null;
			}
		} catch (EOFException e) {
			return null;
		} finally {
			in.close();
		}
		return soundFile;
	}

	private boolean readFile(DataInputStream in, ProgressListener listener) throws IOException {
		if (!"RIFF".equals(readTag(in))) {
			return false;
		}
		// The RIFF size field is read and ignored; the walk relies on the individual chunk sizes
		// instead.
		readLe(in, 4);
		if (!"WAVE".equals(readTag(in))) {
			return false;
		}
		int bitsPerSample = 0;
		// The loop ends only at the data chunk or at a rejected header. A file with no data chunk
		// runs into EOFException, which create turns into null.
		while (true) {
			String tag = readTag(in);
			long size = readLe(in, 4);
			if ("fmt ".equals(tag)) {
				// The fmt chunk holds a 2-byte format and 2-byte channels, then sample rate, byte
				// rate and block align (4+4+2 = 10 bytes, skipped), then 2-byte bits per sample,
				// 16 bytes in all. Any extra fmt bytes are skipped after that.
				int format = (int) readLe(in, 2);
				mChannels = (int) readLe(in, 2);
				readLe(in, 10);
				bitsPerSample = (int) readLe(in, 2);
				in.skipBytes((int) size - 16);
				// In WAV, format 1 is uncompressed PCM; anything else, a sample size other than 16
				// bits, or no channels is rejected.
				if (format != 1 || bitsPerSample != 16 || mChannels < 1) {
					return false;
				}
			} else if ("data".equals(tag)) {
				// A data chunk seen before any fmt chunk cannot be interpreted, so it is rejected.
				if (bitsPerSample == 0) {
					return false;
				}
				readData(in, size, listener);
				return true;
			} else {
				// Chunks are padded to an even size.
				in.skipBytes((int) (size + (size & 1)));
			}
		}
	}

	private void readData(DataInputStream in, long size, ProgressListener listener) throws IOException {
		// Each frame is 1024 samples of 2 bytes per channel, so stereo gives 4096 bytes.
		int frameBytes = SAMPLES_PER_FRAME * 2 * mChannels;
		byte[] buffer = new byte[frameBytes];
		long done = 0;
		while (done < size) {
			// The last frame may be short: 10,000 bytes of stereo data are read as two 4096-byte
			// frames and one of 1808.
			int len = (int) Math.min(frameBytes, size - done);
			in.readFully(buffer, 0, len);
			done += len;
			// Progress is bytes done over data size, so 8192 of 10,000 reports 0.8192. A false
			// reply stops reading, but create still returns the file.
			if (listener != null && !listener.reportProgress((double) done / size)) {
				break;
			}
		}
	}

	private static String readTag(DataInputStream in) throws IOException {
		byte[] tag = new byte[4];
		in.readFully(tag);
		return new String(tag, "US-ASCII");
	}

	private static long readLe(DataInputStream in, int bytes) throws IOException {
		long value = 0;
		for (int i = 0; i < bytes; i++) {
			// Bytes are combined least significant first, so the pair 0x10 0x00 reads as 16.
			value |= (long) in.readUnsignedByte() << (8 * i);
		}
		return value;
	}
}
