// Stand-in for the Galnofen SDK's AppStateBackupException.
package galnofen.android.appstate.exception;

public class AppStateBackupException extends AppStateException {
	public AppStateBackupException(String message) {
		super(message);
	}
}
