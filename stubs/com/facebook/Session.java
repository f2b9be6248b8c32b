// Sign-in stand-in for Facebook's session: the one the Galnofen stand-in opens at login.
package com.facebook;

public class Session {
	private static Session s_active;
	private final String applicationId;
	private final String accessToken;

	public Session(String applicationId, String accessToken) {
		this.applicationId = applicationId;
		this.accessToken = accessToken;
	}

	public static synchronized Session getActiveSession() {
		return s_active;
	}

	public static synchronized void setActiveSession(Session session) {
		s_active = session;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
