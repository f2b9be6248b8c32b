// Stand-in for the Galnofen SDK's FacebookSessionException.
package galnofen.android.facebook.exception;

import galnofen.android.GalnofenException;

public class FacebookSessionException extends GalnofenException {
	public FacebookSessionException(String message) {
		super(message);
	}
}
