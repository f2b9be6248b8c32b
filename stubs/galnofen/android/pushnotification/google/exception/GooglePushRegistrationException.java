// Stand-in for the Galnofen SDK's Google push registration exception.
package galnofen.android.pushnotification.google.exception;

import galnofen.android.GalnofenException;

public class GooglePushRegistrationException extends GalnofenException {
	public GooglePushRegistrationException(String message) {
		super(message);
	}
}
