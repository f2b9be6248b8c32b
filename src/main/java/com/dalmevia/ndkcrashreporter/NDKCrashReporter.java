package com.dalmevia.ndkcrashreporter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the metadata that goes with a crash report of the native game.
 */
public class NDKCrashReporter {

	private static final Map<String, String> metadata = new HashMap<String, String>();

	public static synchronized void setMetadata(String key, String value) {
		metadata.put(key, value);
	}
}
