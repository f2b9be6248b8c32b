// Stand-in for the Galnofen SDK's AppStateException.
package galnofen.android.appstate.exception;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {
	public AppStateException(String message) {
		super(message);
	}
}
