// Stand-in for the Galnofen SDK's VirtualStorePurchaseCancelledException.
package galnofen.android.virtualstore.exception;

public class VirtualStorePurchaseCancelledException extends VirtualStoreException {
	public VirtualStorePurchaseCancelledException(String message) {
		super(message);
	}
}
