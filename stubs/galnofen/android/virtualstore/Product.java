// Stand-in for the Galnofen SDK's product, as the catalog (catalog.json) holds it.
package galnofen.android.virtualstore;

import org.json.JSONObject;

public class Product {
	private final JSONObject json;

	Product(JSONObject json) {
		this.json = json;
	}

	public String getProductId() {
		return json.optString("productId");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getDescription() {
		return json.optString("desc");
	}

	public JSONObject getCargo() {
		return json.optJSONObject("cargo");
	}

	public String getType() {
		return json.optString("type");
	}

	public String getImage() {
		return json.optString("image");
	}
}
