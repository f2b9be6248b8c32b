// Stand-in for the Galnofen SDK's API exception.
package galnofen.android.core.api.exception;

import galnofen.android.GalnofenException;

public class ApiException extends GalnofenException {
	public ApiException(String message) {
		super(message);
	}
}
