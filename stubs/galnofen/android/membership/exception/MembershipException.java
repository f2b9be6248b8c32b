// Stand-in for the Galnofen SDK's membership exception.
package galnofen.android.membership.exception;

import galnofen.android.GalnofenException;

public class MembershipException extends GalnofenException {
	public MembershipException(String message) {
		super(message);
	}
}
