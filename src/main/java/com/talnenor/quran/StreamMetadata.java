/*
 * Immutable snapshot of one 7.html reading. It is either parsed from a page by parse7Html or taken
 * as the shared empty instance, and callers read it only through its getters.
 */
package com.talnenor.quran;

/**
 * A live stream's status from its server's 7.html: listeners now, whether it is online (0 is
 * offline), peak and maximum listeners, unique listeners, bitrate and the current song.
 */
final class StreamMetadata {
	/**
	 * All counts are zero and the title is empty, so the status reads as offline.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/** The one shared "no data" instance, which screens tell apart by identity. */
	static StreamMetadata empty() { return EMPTY; }

	/**
	 * Parses a 7.html page, "<html><body>current,status,peak,max,unique,bitrate,title</body></html>";
	 * the title may hold commas.
	 * @throws IllegalArgumentException when the page has not these fields
	 */
	static StreamMetadata parse7Html(String page) {
		// Tags are stripped and the limit of 7 keeps any later commas in the title. For example,
		// "<html><body>5,1,10,32,7,128,A, B</body></html>" gives 5, 1, 10, 32, 7, 128 and "A, B".
		String[] f = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		// A page with fewer than seven comma-separated fields, including an empty page, is
		// rejected here before any number is parsed.
		if (f.length < 7)
			throw new IllegalArgumentException("Not a 7.html page: " + page);
		// A non-numeric field throws NumberFormatException, which is itself an
		// IllegalArgumentException, so a caller that catches that one type covers both failures.
		return new StreamMetadata(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()),
				Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()), Integer.parseInt(f[5].trim()), f[6].trim());
	}

	int getCurrentListeners() { return currentListeners; }
	int getStatus() { return status; }
	int getPeakListeners() { return peakListeners; }
	int getMaxListeners() { return maxListeners; }
	int getUniqueListeners() { return uniqueListeners; }
	int getBitrate() { return bitrate; }
	String getSongTitle() { return songTitle; }
}
