// Stand-in for the Galnofen SDK's product message callback.
package galnofen.android.virtualstore;

public interface ProductMessageCallback {
	void onProductMessageReceive(ProductMessage message);
}
