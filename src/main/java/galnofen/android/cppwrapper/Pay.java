package galnofen.android.cppwrapper;

import android.app.Activity;

import cmccmm.billing.CarrierBilling;

import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.VirtualStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders a pay code from the carrier billing and reports the result through an IPurchase on the
 * UI thread: role packages (four-character ids) through unlock, the first charge (package16)
 * through firstCharge, the game-over upgrade (package17) through fightLose, the rest through callBack.
 */
public class Pay {

	public enum PayType {
		PAY_BY_CMCCMM
	}

	private static CarrierBilling s_billing;

	public static void initCMCCMM(Activity activity, String appId) {
		s_billing = new CarrierBilling(activity);
	}

	public static void pay(final Activity activity, final String productPackageId, String payCode,
			final IPurchase purchase, PayType type) {
		s_billing.order(payCode, new CarrierBilling.OrderListener() {
			@Override
			public void onOrderResult(boolean paid, String orderId) {
				String result = paid ? "success" : "fail";
				try {
					String dna = new JSONObject().put("dnaID", productPackageId).toString();
					if (productPackageId.length() == 4) {
						if (paid)
							purchase.unlock(activity, dna);
					} else if ("package16".equals(productPackageId)) {
						purchase.firstCharge(activity, result, resultJson(productPackageId, orderId), dna);
					} else if ("package17".equals(productPackageId)) {
						purchase.fightLose(activity, result, dna, orderId);
					} else {
						purchase.callBack(activity, result, resultJson(productPackageId, orderId));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static String resultJson(String packageId, String orderId) throws JSONException {
		JSONArray products = new JSONArray();
		for (ProductPackageBundle ppb : VirtualStore.getProductPackage(packageId).getProductPackageBundles()) {
			products.put(new JSONObject().put("productId", ppb.getProduct().getProductId())
					.put("qty", ppb.getQuantity()));
		}
		return new JSONObject().put("desc", orderId).put("packageId", packageId)
				.put("products", products).toString();
	}
}
