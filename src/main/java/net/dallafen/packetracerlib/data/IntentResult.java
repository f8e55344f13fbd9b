package net.dallafen.packetracerlib.data;

/**
 * The outcome of a barcode scan: the scanned text and the name of its barcode format, both null
 * when the scan was cancelled.
 */
public class IntentResult {
	private final String contents;
	private final String formatName;

	public IntentResult(String contents, String formatName) {
		this.contents = contents;
		this.formatName = formatName;
	}
}
