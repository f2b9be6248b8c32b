// Stand-in for the Galnofen SDK's base exception.
package galnofen.android;

public class GalnofenException extends Exception {
	public GalnofenException(String message) {
		super(message);
	}
}
