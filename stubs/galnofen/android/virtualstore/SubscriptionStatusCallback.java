// Stand-in for the Galnofen SDK's subscription status callback.
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.virtualstore.exception.VirtualStoreException;

public interface SubscriptionStatusCallback {
	void onSubscriptionsCheck(List<ProductPackage> packages, VirtualStoreException exception);
}
