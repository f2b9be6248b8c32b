// Stand-in for the Galnofen SDK's AppStateRestoreException.
package galnofen.android.appstate.exception;

public class AppStateRestoreException extends AppStateException {
	public AppStateRestoreException(String message) {
		super(message);
	}
}
