// Stand-in for the Galnofen SDK's product message: products the game server hands to the player.
package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.message.Message;

import org.json.JSONObject;

public class ProductMessage extends Message {
	private final List<ProductPackageBundle> bundles;

	public ProductMessage(JSONObject json, List<ProductPackageBundle> bundles) {
		super(json);
		this.bundles = bundles;
	}

	public List<ProductPackageBundle> getProductPackageBundles() {
		return bundles;
	}
}
