// Stand-in for the Galnofen SDK's FacebookApiException.
package galnofen.android.facebook.exception;

import galnofen.android.GalnofenException;

public class FacebookApiException extends GalnofenException {
	public FacebookApiException(String message) {
		super(message);
	}
}
