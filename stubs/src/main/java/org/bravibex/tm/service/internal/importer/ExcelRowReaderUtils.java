package org.bravibex.tm.service.internal.importer;

import org.jsoup.Jsoup;

/** Stand-in of the host's import helpers. */
public final class ExcelRowReaderUtils {

	private ExcelRowReaderUtils() {
	}

	/** Keeps the tags and escapes the text between them, so that a stray "&lt;" is not read as a tag. */
	public static String escapeHTMLInsideTags(String html) {
		return Jsoup.parseBodyFragment(html).body().html();
	}
}
