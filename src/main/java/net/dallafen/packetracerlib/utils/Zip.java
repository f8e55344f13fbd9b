/*
 * Compresses and decompresses whole byte arrays in memory with GZIP, and Decompress reverses
 * Compress.
 */
package net.dallafen.packetracerlib.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP for the bodies exchanged with the tracking and backup services.
 */
public class Zip {

	public static byte[] Compress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(bos);
		try {
			gzip.write(data);
		} finally {
			// Closing the GZIP stream writes its trailer into bos, so the array is read only after
			// the close.
			gzip.close();
		}
		return bos.toByteArray();
	}

	/**
	 * Throws IOException when data is not GZIP data.
	 */
	public static byte[] Decompress(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, and each pass copies only the len bytes it
			// filled.
			while ((len = gzip.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			gzip.close();
		}
		return bos.toByteArray();
	}
}
