// Stand-in for the Galnofen SDK's product package, as the catalog (catalog.json) holds it.
package galnofen.android.virtualstore;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductPackage {
	public static class AppStoreInfo {
		private final String localPrice;

		AppStoreInfo(String localPrice) {
			this.localPrice = localPrice;
		}

		public String getLocalPriceWithCurrency() {
			return localPrice;
		}
	}

	private final JSONObject json;
	private final List<ProductPackageBundle> bundles;

	ProductPackage(JSONObject json, List<ProductPackageBundle> bundles) {
		this.json = json;
		this.bundles = bundles;
	}

	public String getPackageId() {
		return json.optString("packageId");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getDescription() {
		return json.optString("desc");
	}

	public double getPrice() {
		return json.optDouble("price");
	}

	public String getImage() {
		return json.optString("image");
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return bundles;
	}

	public AppStoreInfo getAppStoreInfo() {
		return new AppStoreInfo(json.optString("localPrice", null));
	}

	public JSONObject getCargo() {
		return json.optJSONObject("cargo");
	}

	public JSONArray getFlags() {
		return json.optJSONArray("flags");
	}

	public boolean isVisible() {
		return json.optBoolean("visible", true);
	}

	public String getSection() {
		return json.optString("section");
	}

	public int getOrder() {
		return json.optInt("order");
	}
}
