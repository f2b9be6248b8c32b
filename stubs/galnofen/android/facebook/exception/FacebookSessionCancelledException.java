// Stand-in for the Galnofen SDK's FacebookSessionCancelledException.
package galnofen.android.facebook.exception;

public class FacebookSessionCancelledException extends FacebookSessionException {
	public FacebookSessionCancelledException(String message) {
		super(message);
	}
}
