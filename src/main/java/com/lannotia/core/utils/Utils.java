package com.lannotia.core.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Utils {

	/**
	 * Must stay in descending order: getValidTotalDiskSize walks it from largest to smallest and
	 * stops at the first size that is smaller.
	 */
	private static final long[] totalDiskSizeValuesInGB = { 256L, 128L, 64L, 32L, 16L, 8L, 4L, 2L };

	/**
	 * Compresses a supplied byte array
	 * 
	 * @param buffer
	 * @return
	 */
	public static byte[] compress(byte[] buffer) {
		// Returns null on any failure, since the exception is swallowed.
		ByteArrayOutputStream out = null;
		byte[] bufferOut = null;
		try {
			out = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(out);
			gzipOut.write(buffer);
			// Closing the gzip stream writes the trailer. It has to happen before toByteArray, or
			// the output is cut short.
			gzipOut.close();
			bufferOut = out.toByteArray();
			out.close();
		} catch (Exception ex) {
		}
		return bufferOut;
	}

	/**
	 * UnCompresses a supplied byte array
	 * 
	 * @param buffer
	 * @return
	 */
	public static byte[] uncompress(byte[] buffer) {
		// Returns null for null input or for data that is not valid gzip.
		byte[] bufferOut = null;
		if (buffer != null) {
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				GZIPInputStream gin = new GZIPInputStream(in);
				// stream the data back, its size is not known in advance
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] chunk = new byte[1024];
				int count;
				while ((count = gin.read(chunk)) != -1) {
					out.write(chunk, 0, count);
				}
				bufferOut = out.toByteArray();
				gin.close();
				in.close();
			} catch (Exception ex) {
			}
		}
		return bufferOut;
	}

	/**
	 * Unlike uncompress, failures are thrown as IOException, and every stream is closed in the
	 * finally block.
	 */
	public static String uncompressedAsString(byte[] compressed, String encoding) throws IOException {
		ByteArrayInputStream bais = null;
		InputStream gzipIn = null;
		Reader decoder = null;
		BufferedReader bufferedReader = null;
		try {
			bais = new ByteArrayInputStream(compressed);
			gzipIn = new GZIPInputStream(bais);
			decoder = new InputStreamReader(gzipIn, encoding);
			bufferedReader = new BufferedReader(decoder);
			char[] buff = new char[1024];
			StringBuilder b = new StringBuilder();
			int count = 0;
			while ((count = bufferedReader.read(buff)) != -1) {
				b.append(buff, 0, count);
			}
			return b.toString();
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (decoder != null) {
				decoder.close();
			}
			if (gzipIn != null) {
				gzipIn.close();
			}
			if (bais != null) {
				bais.close();
			}
		}
	}

	/**
	 * Compares dot-separated numeric levels. A missing level counts as 0, so "1.2" equals "1.2.0".
	 * Returns -2 as soon as a compared level is not an integer.
	 */
	public static int compareVersions(String version1, String version2) {
		String[] levels1 = version1.split("\\.");
		String[] levels2 = version2.split("\\.");
		int length = Math.max(levels1.length, levels2.length);
		for (int i = 0; i < length; i++) {
			try {
				Integer v1 = (i < levels1.length) ? Integer.parseInt(levels1[i]) : 0;
				Integer v2 = (i < levels2.length) ? Integer.parseInt(levels2[i]) : 0;
				int compare = v1.compareTo(v2);
				if (compare != 0) {
					return compare;
				}
			} catch (NumberFormatException ne) {
				return -2;
			}
		}
		return 0;
	}

	/**
	 * This method can be used to check if any of special charecters exists in
	 * any input string. Method returns false if finds any special charecter in
	 * given sting else will return true;
	 * 
	 * @param inputString
	 */
	public static boolean isValidSqlInput(String inputString) {
		// Rejects single quotes, double quotes, '=' and "--". Any other text passes.
		if ((inputString.contains("'") || (inputString.contains("\"")) || (inputString.contains("=")) || (inputString
				.contains("--")))) {

			return false;
		}
		return true;
	}

	/**
	 * This method can be used to get valid total disk size based on 256, 128,
	 * 64, 32, 16, 8, 4 or 2 GB hard disk size
	 * 
	 * @param sizeInBytes
	 * @return
	 */
	public static long getValidTotalDiskSize(long sizeInBytes) {
		// Integer division drops partial gigabytes: 29.5 GB becomes 29. The result is then raised
		// to the first listed size at or above it, so 29 gives 32 GB.
		long sizeInGB = sizeInBytes / (1024 * 1024 * 1024);
		long totalDiskSizeinGB = sizeInGB;
		for (long l : totalDiskSizeValuesInGB) {
			if (l >= sizeInGB) {
				totalDiskSizeinGB = l;
			} else {
				return totalDiskSizeinGB * (long) (1024 * 1024 * 1024);
			}
		}
		// Reached only at 2 GB or below, and the result is 2 GB. At 256 GB or more the loop returns the
		// truncated size itself.
		totalDiskSizeinGB = Math.max(totalDiskSizeinGB, sizeInGB);
		return totalDiskSizeinGB * (long) (1024 * 1024 * 1024);
	}
}
