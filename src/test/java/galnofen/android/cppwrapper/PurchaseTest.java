/*
 * Tests GalnofenWrapper.purchaseProductPackage with carrier billing set to pay or not through
 * setPaysForTest. Native callbacks are recorded by ShadowGalnofenCallbacks, and Umeng events are
 * captured by ShadowMobclick. buy issues every purchase and then idles the main looper once, so
 * results are checked only after all the orders.
 */
package galnofen.android.cppwrapper;

import static galnofen.android.cppwrapper.ShadowGalnofenCallbacks.calls;
import static galnofen.android.cppwrapper.ShadowGalnofenCallbacks.last;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cmccmm.billing.CarrierBilling;
import com.umeng.analytics.MobclickAgent;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.VirtualStore;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGalnofenCallbacks.class, PurchaseTest.ShadowMobclick.class})
public class PurchaseTest {
	// Replaces MobclickAgent.onEvent and keeps each event as id/label in a static list that is
	// cleared before each test.
	@Implements(MobclickAgent.class)
	public static class ShadowMobclick {
		static final List<String> events = new ArrayList<>();

		@Implementation
		protected static void onEvent(Context ctx, String id, String label) { events.add(id + "/" + label); }
	}

	@Before
	public void launch() {
		// Each test starts unpaid, and only tests that call setPaysForTest(true) see paid orders.
		CarrierBilling.setPaysForTest(false);
		Robolectric.buildActivity(DCPortableGameClient.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		calls.clear();
		ShadowMobclick.events.clear();
	}

	private static void buy(String... ids) {
		for (String id : ids)
			GalnofenWrapper.purchaseProductPackage(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidOrdersGrantNothing() {
		// Four unpaid orders give a single callback with a fail result, and no analytics event or
		// toast.
		buy("package1", "package16", "package17", "1080");
		assertEquals(List.of(List.of("nativeonGalnofenPayUpgradeSuccess", "{\"result\":\"fail\"}")), calls);
		assertTrue(ShadowMobclick.events.isEmpty());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void paidOrdersGrantTheirPackages() throws Exception {
		CarrierBilling.setPaysForTest(true);
		buy("package14", "package16", "package17", "package1");
		// The completion JSON for package1 carries a desc. Each of its bundles' product messages
		// repeats that desc along with the bundle's quantity.
		JSONObject json = new JSONObject((String) last("nativeOnProductPurchaseComplete").get(0));
		assertEquals("package1", json.getString("packageId"));
		List<ProductPackageBundle> bundles = VirtualStore.getProductPackage("package1").getProductPackageBundles();
		assertFalse(bundles.isEmpty());
		for (ProductPackageBundle b : bundles)
			assertTrue(calls.contains(List.of("nativeProductMessageReceived", b.getProduct().getProductId(),
					b.getQuantity(), json.getString("desc"))));
		// Three events arrive in this order across the four paid orders.
		assertEquals(List.of("shop/Jiezhi2_6_payed", "firstpay_15/pay_15_succ", "shop/Gold_2_payed"),
				ShadowMobclick.events);
		// The upgrade callback's JSON contains this quoted prefix.
		assertTrue(((String) last("nativeonGalnofenPayUpgradeSuccess").get(0)).contains("\"30000879109702-"));
		// A toast confirms the purchase.
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

		ShadowMobclick.events.clear();
		// 1081 produces a nativeonGalnofenRolerUnlockSuccess callback whose dnaID is the id
		// itself, plus its own event.
		buy("1081");
		assertEquals("1081", new JSONObject((String) last("nativeonGalnofenRolerUnlockSuccess").get(0)).get("dnaID"));
		assertEquals(List.of("shouhushen/Xizhi_15_payed"), ShadowMobclick.events);
	}

	@Test
	public void otherIdsOrderNothingAndUmengRecordSends() {
		CarrierBilling.setPaysForTest(true);
		// Ids outside the known set order nothing, while umengRecord passes its two arguments
		// straight to onEvent.
		buy("package100", "pkg");
		GalnofenWrapper.umengRecord("level", "boss_1");
		assertEquals(List.of("level/boss_1"), ShadowMobclick.events);
		assertTrue(calls.isEmpty());

		// With the activity reference cleared by reflection, purchasing makes no callback and logs
		// under the GalnofenWrapper tag instead.
		ReflectionHelpers.setStaticField(GalnofenWrapper.class, "s_activityref", null);
		buy("package1");
		assertTrue(calls.isEmpty());
		assertTrue(ShadowLog.getLogsForTag("GalnofenWrapper").stream()
				.anyMatch(l -> l.msg.equals("Activity Reference not set.")));
	}
}
