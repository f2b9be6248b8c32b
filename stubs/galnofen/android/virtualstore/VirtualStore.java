// Stand-in for the game server's store in the Galnofen SDK: it answers from the catalog it ships (catalog.json), and unpaid.
package galnofen.android.virtualstore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import galnofen.android.Galnofen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStore {
	private static Map<String, Product> s_products;
	private static Map<String, ProductPackage> s_packages;

	private static synchronized void load() {
		if (s_packages != null)
			return;
		try {
			JSONObject catalog = new JSONObject(new Scanner(VirtualStore.class.getResourceAsStream("catalog.json"), "UTF-8").useDelimiter("\\A").next());
			s_products = new LinkedHashMap<String, Product>();
			JSONArray products = catalog.getJSONArray("products");
			for (int i = 0; i < products.length(); i++)
				s_products.put(products.getJSONObject(i).getString("productId"), new Product(products.getJSONObject(i)));
			s_packages = new LinkedHashMap<String, ProductPackage>();
			JSONArray packages = catalog.getJSONArray("packages");
			for (int i = 0; i < packages.length(); i++) {
				JSONObject pp = packages.getJSONObject(i);
				List<ProductPackageBundle> bundles = new ArrayList<ProductPackageBundle>();
				JSONArray items = pp.getJSONArray("products");
				for (int j = 0; j < items.length(); j++)
					bundles.add(new ProductPackageBundle(s_products.get(items.getJSONObject(j).getString("productId")), items.getJSONObject(j).getInt("qty")));
				s_packages.put(pp.getString("packageId"), new ProductPackage(pp, bundles));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static ProductPackage getProductPackage(String packageId) {
		load();
		return s_packages.get(packageId);
	}

	public static void queryProducts() {
		load();
		for (VirtualStoreCallback c : Galnofen.callbacks(VirtualStoreCallback.class))
			c.onProductsQuery(new ArrayList<Product>(s_products.values()), null);
	}

	public static void queryProductPackages() {
		load();
		for (VirtualStoreCallback c : Galnofen.callbacks(VirtualStoreCallback.class))
			c.onProductPackagesQuery(new ArrayList<ProductPackage>(s_packages.values()), null);
	}

	// Nothing is bought through this store (it answers unpaid), so there is nothing to restore.
	public static void restore() {
		for (VirtualStoreCallback c : Galnofen.callbacks(VirtualStoreCallback.class))
			c.onProductPackagesRestore(new ArrayList<ProductPackage>(), null);
	}

	// Nor any subscription.
	public static void checkSubscriptions() {
		for (SubscriptionStatusCallback c : Galnofen.callbacks(SubscriptionStatusCallback.class))
			c.onSubscriptionsCheck(new ArrayList<ProductPackage>(), null);
	}
}
