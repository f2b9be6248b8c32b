/*
 * Exercises the static GalnofenWrapper bridge under Robolectric, with ShadowGalnofenCallbacks in
 * place of the native side. Each callback meant for the game is recorded in calls and read back by
 * name. Each test launches a fresh game activity, then clears the record and resets
 * acceptTakeover. The tests cover saved app state with backup and conflicts, member accounts,
 * generic API calls and device ids, and takeovers pushed through GameServer. They also cover the
 * Facebook session, the virtual store, and version and text messages.
 */
package galnofen.android.cppwrapper;

import static galnofen.android.cppwrapper.GalnofenWrapper.*;
import static galnofen.android.cppwrapper.ShadowGalnofenCallbacks.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.dalmevia.ndkcrashreporter.NDKCrashReporter;
import com.velvovan.DCPortableGameClient.DCPortableGameClient;
import galnofen.android.GameServer;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStore;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.android.virtualstore.exception.VirtualStorePurchaseCancelledException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGalnofenCallbacks.class)
public class GalnofenWrapperTest {
	/**
	 * Kept for tests that need the package name or the activities it starts.
	 */
	private Activity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(DCPortableGameClient.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// Cleared after launch so only calls made by the test body are seen. acceptTakeover is
		// static and one test turns it off, so it is reset here.
		calls.clear();
		ShadowGalnofenCallbacks.acceptTakeover = true;
	}

	/**
	 * Runs tasks posted to the main thread; Facebook, dialog and store restore results are checked
	 * only after this.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns argument i of the latest recorded call with that name. It throws
	 * NullPointerException if none was recorded, since last then returns null.
	 */
	private static Object arg(String call, int i) {
		return ShadowGalnofenCallbacks.last(call).get(i);
	}

	/**
	 * Parses that argument as a JSON object.
	 */
	private static JSONObject json(String call, int i) throws Exception {
		return new JSONObject((String) arg(call, i));
	}

	@Test
	public void appStateKeepsStatesBacksUpAndResolvesConflicts() throws Exception {
		// Values are kept per state name, and a missing key or a missing state reads as "" rather
		// than null.
		assertTrue(appStateSet("save", "gold", "5") && appStateSet("save", "hp", "9"));
		assertEquals("5", appStateGet("save", "gold"));
		assertEquals("", appStateGet("save", "mp"));
		assertEquals("", appStateGet("none", "gold"));
		assertTrue(appStateContainsKey("save", "hp"));
		assertFalse(appStateContainsKey("none", "hp"));
		assertTrue(appStateUnset("save", "hp"));
		// Only gold remains after the unset, and an unknown state has no keys.
		assertEquals(List.of("gold"), Arrays.asList(appStateKeys("save")));
		assertEquals(0, appStateKeys("none").length);
		// Saving succeeds only for a state that holds data.
		assertTrue(appStateSave("save"));
		assertFalse(appStateSave("none"));

		// Restore returns true even before any backup exists. The failure arrives instead as
		// nativeOnAppStateRestoreFail, with the state name first.
		assertTrue(appStateRestore("save"));
		assertEquals("save", arg("nativeOnAppStateRestoreFail", 0));
		// Backing up a known state completes with just its name, while backing up an unknown state
		// fails through nativeOnAppStateBackupFail.
		assertTrue(appStateBackup("save"));
		assertEquals(List.of("save"), ShadowGalnofenCallbacks.last("nativeOnAppStateBackupComplete"));
		appStateBackup("none");
		assertEquals("none", arg("nativeOnAppStateBackupFail", 0));
		calls.clear();
		// When local data matches the backup, restore makes exactly one callback, the completion.
		appStateRestore("save");
		assertEquals(List.of(List.of("nativeOnAppStateRestoreComplete", "save")), calls);

		// Local gold 7 now differs from the backed-up 5, so restore reports a conflict whose
		// second argument is the device model.
		appStateSet("save", "gold", "7");
		appStateRestore("save");
		assertEquals(Build.MODEL, arg("nativeOnAppStateConflict", 1));
		// "restore" takes the backup's value 5 and clears GalnofenCallbacks.lastConflict.
		appStateResolveConflict("restore");
		assertEquals("5", appStateGet("save", "gold"));
		assertNull(GalnofenCallbacks.lastConflict);

		appStateSet("save", "gold", "8");
		appStateRestore("save");
		calls.clear();
		// "replace" keeps local gold 8 and backs it up, so a later restore completes and still
		// reads 8.
		appStateResolveConflict("replace");
		assertEquals(List.of(List.of("nativeOnAppStateBackupComplete", "save")), calls);
		appStateRestore("save");
		assertEquals("8", appStateGet("save", "gold"));
		assertEquals("nativeOnAppStateRestoreComplete", calls.get(calls.size() - 1).get(0));

		appStateSet("save", "gold", "9");
		appStateRestore("save");
		// After "none", a second resolve finds no pending conflict, so it makes no callbacks and
		// local gold stays 9.
		appStateResolveConflict("none");
		calls.clear();
		appStateResolveConflict("restore");
		assertEquals("9", appStateGet("save", "gold"));
		assertTrue(calls.isEmpty());
	}

	@Test
	public void membersAreCreatedFoundLinkedAndMadeCurrent() throws Exception {
		// The created profile is argument 0 and holds a memberId, while the cargo comes back
		// unchanged as argument 2.
		createMember("{\"a\":1}");
		String id = json("nativeOnMemberCreate", 0).getString("memberId");
		assertEquals(1, json("nativeOnMemberCreate", 2).getInt("a"));
		findMemberByMemberId(id, "");
		assertEquals(id, json("nativeOnMemberFind", 0).getString("memberId"));
		// An unknown id fails with an error naming it, and cargo that does not parse is returned
		// as "{}".
		findMemberByMemberId("nobody", "{bad");
		assertTrue(json("nativeOnMemberFindFail", 0).getString("error").contains("nobody"));
		assertEquals("{}", arg("nativeOnMemberFindFail", 1));

		// Only a known member id can become current.
		assertFalse(setCurrentMember("nobody"));
		assertTrue(setCurrentMember(id));
		assertEquals(id, getCurrentMemberId());
		// Provider code "f" is reported as provider "facebook" in the identity array, argument 1.
		linkCurrentMember("fb1", "f", "{\"c\":2}");
		assertEquals("[{\"provider\":\"facebook\",\"providerId\":\"fb1\"}]", arg("nativeOnMemberLink", 1));
		assertEquals("{\"c\":2}", arg("nativeOnMemberLink", 2));
		findMemberByProviderId("fb1", "facebook", "");
		assertEquals(id, json("nativeOnMemberFind", 0).getString("memberId"));
		// findOrCreateMember finds the member already linked to fb1 and creates a new member for
		// the unseen identity t9.
		findOrCreateMember("fb1", "f", "");
		assertEquals(id, json("nativeOnMemberFind", 0).getString("memberId"));
		findOrCreateMember("t9", "t", "");
		String other = json("nativeOnMemberCreate", 0).getString("memberId");
		assertNotEquals(id, other);
		// Provider "tinyid" finds the same member as "t", while "tiny" does not, and its error
		// names the identity as tiny:t9.
		findOrCreateMember("t9", "tinyid", "");
		assertEquals(other, json("nativeOnMemberFind", 0).getString("memberId"));
		findMemberByProviderId("t9", "tiny", "");
		assertTrue(json("nativeOnMemberFindFail", 0).getString("error").contains("tiny:t9"));

		calls.clear();
		// t9 already belongs to the other member, so linking it to the current member fails.
		linkCurrentMember("t9", "t", "");
		assertNotNull(ShadowGalnofenCallbacks.last("nativeOnMemberLinkFail"));
		// Unlinking leaves an empty identity array. A second unlink fails, and fb1 can no longer
		// be found.
		unlinkCurrentMember("fb1", "f", "");
		assertEquals("[]", arg("nativeOnMemberUnlink", 1));
		unlinkCurrentMember("fb1", "f", "");
		assertNotNull(ShadowGalnofenCallbacks.last("nativeOnMemberUnlinkFail"));
		findMemberByProviderId("fb1", "f", "");
		assertNotNull(ShadowGalnofenCallbacks.last("nativeOnMemberFindFail"));
		// With no current member the id is "" and linking fails, which is the second link failure
		// since the clear.
		unsetCurrentMember();
		assertEquals("", getCurrentMemberId());
		linkCurrentMember("g1", "g", "");
		assertEquals(2, calls.stream().filter(c -> c.get(0).equals("nativeOnMemberLinkFail")).count());
	}

	@Test
	public void apiCallsIdsAndCrashMetadata() throws Exception {
		// The response echoes the request parameters under response.result, and empty parameters
		// give an empty result.
		executeGalnofenApi("talk", "{\"to\":\"b\"}");
		assertEquals("b", json("nativeOnGalnofenApiSuccess", 0).getJSONObject("response").getJSONObject("result").get("to"));
		executeGalnofenApi("talk", "");
		assertEquals(0, json("nativeOnGalnofenApiSuccess", 0).getJSONObject("response").getJSONObject("result").length());
		// An empty API name fails, and the failure carries the request and one error.
		executeGalnofenApi("", "{\"x\":1}");
		JSONObject failed = json("nativeOnGalnofenApiFailed", 0);
		assertEquals(1, failed.getJSONObject("request").getInt("x"));
		assertEquals(1, failed.getJSONArray("errors").length());
		calls.clear();
		// Parameters that do not parse produce no callback at all.
		executeGalnofenApi("talk", "{bad");
		assertTrue(calls.isEmpty());

		// The cargo holds plusOneUrl, the envars are non-empty, and the Galnofen id is non-empty
		// and stable between calls.
		assertTrue(new JSONObject(getCargo()).has("plusOneUrl"));
		assertTrue(new JSONObject(getEnvars()).length() > 0);
		assertFalse(getGalnofenID().isEmpty());
		assertEquals(getGalnofenID(), getGalnofenID());
		String udid = getOpenUDID();
		assertFalse(udid.isEmpty());
		// The OpenUDID stays the same after a second activity launch.
		Robolectric.buildActivity(DCPortableGameClient.class).setup();
		assertEquals(udid, getOpenUDID());
		assertTrue(isReady());

		// Crash metadata lands in NDKCrashReporter's static metadata map, which is read here by
		// reflection.
		setNDKCrashReporterMetadata("level", "3");
		Map<?, ?> metadata = ReflectionHelpers.getStaticField(NDKCrashReporter.class, "metadata");
		assertEquals("3", metadata.get("level"));
	}

	@Test
	public void appEventsLoadTakeoversShownOnceWhileVisible() throws Exception {
		// Pushed takeover messages are kept by event name; the empty one has no text and no cargo.
		GameServer.push(new JSONObject("{\"type\":\"takeover\",\"event\":\"boss\",\"text\":\"Sale\",\"cargo\":{\"offer\":1}}"));
		GameServer.push(new JSONObject("{\"type\":\"takeover\",\"event\":\"empty\"}"));
		assertTrue(hasTakeover("boss"));
		assertFalse(hasTakeover("nothing"));

		// The loaded cargo merges the stored cargo with the event parameters as strings, so lvl 3
		// arrives as "3". The request ends with nativeOnTakeoverRequestEnd, and one dialog is
		// shown.
		reportAppEvent("boss", "{\"lvl\":3}");
		JSONObject loaded = json("nativeOnTakeoverLoad", 0);
		assertEquals("boss", loaded.get("event"));
		assertEquals("{\"offer\":1,\"lvl\":\"3\"}", loaded.getJSONObject("cargo").toString());
		assertEquals("nativeOnTakeoverRequestEnd", calls.get(calls.size() - 1).get(0));
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// These repeated reports show no further dialog, and unparsable parameters make no
		// callback at all.
		reportAppEvent("boss", "");
		calls.clear();
		reportAppEvent("boss", "{bad");
		assertTrue(calls.isEmpty());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// A takeover without content fails with an error containing "no content", and null
		// parameters are accepted.
		reportAppEvent("empty", null);
		assertTrue(((String) arg("nativeOnTakeoverFail", 1)).contains("no content"));
		// This report shows a second dialog. Clicking its positive button and idling reports
		// nativeOnTakeoverDismiss for boss.
		reportAppEvent("boss", "");
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("boss", json("nativeOnTakeoverDismiss", 0).get("event"));
		// When nativeOnTakeoverLoad returns false no dialog is shown, and turning it back on shows
		// a third.
		ShadowGalnofenCallbacks.acceptTakeover = false;
		reportAppEvent("boss", "");
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		ShadowGalnofenCallbacks.acceptTakeover = true;
		reportAppEvent("boss", "");
		assertEquals(3, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void facebookSessionApiAndDialogs() throws Exception {
		// The session starts logged out, with an empty access token and an empty app id.
		assertFalse(isFacebookLoggedIn());
		assertEquals("", getFacebookAccessToken() + getFacebookAppId());
		// A read login asking for publish_actions fails. One with no permissions succeeds, after
		// which the app id equals the package name.
		loginFacebookForRead("email,publish_actions");
		idle();
		assertNotNull(ShadowGalnofenCallbacks.last("nativeOnFacebookFail"));
		assertFalse(isFacebookLoggedIn());
		loginFacebookForRead("");
		idle();
		assertNotNull(ShadowGalnofenCallbacks.last("nativeOnFacebookLogin"));
		assertTrue(isFacebookLoggedIn());
		assertFalse(getFacebookAccessToken().isEmpty());
		assertEquals(activity.getPackageName(), getFacebookAppId());
		calls.clear();
		// A publish login with no permissions fails, while one with publish_actions and a read
		// login with email both succeed. The results are reported in call order after idling.
		loginFacebookForPublish("");
		loginFacebookForPublish("publish_actions");
		loginFacebookForRead("email");
		idle();
		assertEquals(List.of("nativeOnFacebookFail", "nativeOnFacebookLogin", "nativeOnFacebookLogin"),
				calls.stream().map(c -> c.get(0)).toList());

		// In the reported params, strings stay and the number n is dropped. A value after the
		// [##:BINARY:##] marker comes back as the bytes [104,105], and the extra byte array
		// appears under img.
		executeFacebookAPI("me/photos", "{\"msg\":\"hi\",\"n\":2,\"pic\":\"[##:BINARY:##]aGk=\"}", "{\"c\":1}",
				"publish_actions", "POST", "img", new byte[] {1, 2});
		idle();
		JSONObject response = json("nativeOnFacebookApiResponse", 0);
		assertEquals("POST", response.get("method"));
		assertEquals(1, response.getJSONObject("cargo").getInt("c"));
		JSONObject params = response.getJSONObject("params");
		assertEquals("hi [104,105] [1,2] false", params.get("msg") + " " + params.get("pic") + " " + params.get("img") + " " + params.has("n"));
		// A lowercase method is reported in upper case.
		executeFacebookAPI("me", "", "", "", "get");
		idle();
		assertEquals("GET", json("nativeOnFacebookApiResponse", 0).get("method"));
		// DELETE gets a response, while a GET needing the user_photos permission fails with an
		// error naming that permission.
		executeFacebookAPI("me/photos/1", "", "", "", "DELETE");
		executeFacebookAPI("me", "", "", "user_photos", "GET");
		idle();
		assertEquals("DELETE", json("nativeOnFacebookApiResponse", 0).get("method"));
		assertTrue(((String) arg("nativeOnFacebookApiFail", 0)).contains("user_photos"));
		calls.clear();
		// An unsupported method such as PUT produces no callback.
		executeFacebookAPI("me", "", "", "", "PUT");
		idle();
		assertTrue(calls.isEmpty());

		// The positive button returns the dialog parameters plus the cargo, and the negative
		// button reports a cancel with no arguments.
		showFacebookDialog("feed", "{\"name\":\"x\"}", "{\"c\":2}");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		JSONObject dialog = json("nativeOnFacebookDialogResponse", 0);
		assertEquals("x", dialog.get("name"));
		assertEquals(2, dialog.getJSONObject("cargo").getInt("c"));
		showFacebookDialog("feed", "", "");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(List.of("nativeOnFacebookDialogCancel"), calls.get(calls.size() - 1));

		calls.clear();
		// The first logout succeeds and the second reports a failure; the token is empty
		// afterwards.
		logoutFacebook();
		logoutFacebook();
		idle();
		assertEquals(List.of("nativeOnFacebookLogout"), calls.get(0));
		assertEquals("nativeOnFacebookFail", calls.get(1).get(0));
		assertEquals("", getFacebookAccessToken());
	}

	@Test
	public void storeAnswersFromItsCatalogAndPurchaseCallbacksReachNative() throws Exception {
		// The product list starts with gold.
		queryProducts();
		assertEquals("gold", new JSONArray((String) arg("nativeOnProductsQueryComplete", 0)).getJSONObject(0).get("productId"));
		queryProductPackages();
		JSONArray packages = new JSONArray((String) arg("nativeOnProductPackagesQueryComplete", 0));
		// There are 18 packages, and the one at index 11 is package16, priced ¥15.00 with two
		// products.
		assertEquals(18, packages.length());
		JSONObject first = packages.getJSONObject(11);
		assertEquals("package16", first.get("packageId"));
		assertEquals("¥15.00", first.get("localPrice"));
		assertEquals(2, first.getJSONArray("products").length());
		// With nothing bought, restore and the subscription check report empty arrays once the
		// looper idles.
		restorePurchases();
		checkSubscriptions();
		idle();
		assertEquals("[]", arg("nativeOnProductRestoreComplete", 0));
		assertEquals("[]", arg("nativeOnSubscriptionCheckComplete", 0));

		calls.clear();
		// A product push for package16 sends one message per product with its quantity, gold 150
		// and crystal 50, then an end call with the text.
		GameServer.push(new JSONObject("{\"type\":\"product\",\"packageId\":\"package16\",\"text\":\"gift\"}"));
		assertEquals(List.of(List.of("nativeProductMessageReceived", "gold", 150, "gift"),
				List.of("nativeProductMessageReceived", "crystal", 50, "gift"), List.of("nativeProductMessageEnd", "gift")), calls);

		GalnofenCallbacks callbacks = GalnofenCallbacks.getCurrentInstance();
		ProductPackage pp = VirtualStore.getProductPackage("package1");
		// A null error reports completion and the cancelled exception reports a cancel. Another
		// VirtualStoreException reports a failure whose error holds its message.
		callbacks.onProductPackagePurchase(pp, null);
		assertEquals("package1", json("nativeOnProductPurchaseComplete", 0).get("packageId"));
		callbacks.onProductPackagePurchase(pp, new VirtualStorePurchaseCancelledException("back"));
		assertEquals("package1", json("nativeOnProductPurchaseCancel", 0).get("packageId"));
		callbacks.onProductPackagePurchase(pp, new VirtualStoreException("declined"));
		assertTrue(json("nativeOnProductPurchaseFail", 0).getString("error").contains("declined"));
	}

	@Test
	public void newVersionOpensTheStoreAndTextMessagesArrive() throws Exception {
		// Before any version message, no store page is opened.
		gotoAppStoreForNewAppVersion();
		assertNull(shadowOf(activity).getNextStartedActivity());
		GameServer.push(new JSONObject("{\"type\":\"version\",\"critical\":true}"));
		assertEquals(true, arg("nativeNewAppVersionAvailable", 0));
		gotoAppStoreForNewAppVersion();
		assertEquals("market://details?id=" + activity.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// A text push is forwarded as is.
		GameServer.push(new JSONObject("{\"type\":\"text\",\"text\":\"Hello\"}"));
		assertEquals(List.of("nativeTextMessageReceived", "Hello"), calls.get(calls.size() - 1));
	}
}
