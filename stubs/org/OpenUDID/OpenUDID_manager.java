// Replacement for the OpenUDID library: one id per install, kept in SharedPreferences.
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	private static final String PREFS = "openudid_prefs", KEY = "openudid";
	private static String s_openUDID;

	/**
	 * Unlike OpenUDID's asynchronous sync, the id is set before this returns.
	 */
	public static synchronized void sync(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		s_openUDID = prefs.getString(KEY, null);
		if (s_openUDID == null) {
			s_openUDID = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, s_openUDID).apply();
		}
	}

	public static synchronized boolean isInitialized() {
		return s_openUDID != null;
	}

	public static synchronized String getOpenUDID() {
		return s_openUDID;
	}
}
