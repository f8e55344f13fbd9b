package net.dallafen.packetracerlib.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free and total space of the internal and the external storage, in bytes. The external sizes
 * are -1 when no external storage is mounted.
 */
public class MemoryStatus {

	private static final long ERROR = -1;

	public static long getAvailableInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static long getTotalInternalMemorySize() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	public static long getAvailableExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return ERROR;
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public static long getTotalExternalMemorySize() {
		if (!externalMemoryAvailable()) {
			return ERROR;
		}
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
	}

	private static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * "512 B", "1.5 KB", "12.0 MB", "3.2 GB"; "-" for a negative size.
	 */
	public static String formatSize(long size) {
		if (size < 0) {
			return "-";
		}
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double s = size / 1024.0;
		int u = 0;
		while (s >= 1024 && u < units.length - 1) {
			s /= 1024;
			u++;
		}
		return String.format(java.util.Locale.US, "%.1f %s", s, units[u]);
	}
}
