// Stand-in for the Galnofen SDK's virtual store callback.
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.virtualstore.exception.VirtualStoreException;

public interface VirtualStoreCallback {
	void onProductsQuery(List<Product> products, VirtualStoreException exception);

	void onProductPackagesQuery(List<ProductPackage> packages, VirtualStoreException exception);

	void onProductPackagesRestore(List<ProductPackage> packages, VirtualStoreException exception);
}
