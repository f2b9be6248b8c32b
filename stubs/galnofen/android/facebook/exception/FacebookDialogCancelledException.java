// Stand-in for the Galnofen SDK's FacebookDialogCancelledException.
package galnofen.android.facebook.exception;

public class FacebookDialogCancelledException extends FacebookDialogException {
	public FacebookDialogCancelledException(String message) {
		super(message);
	}
}
