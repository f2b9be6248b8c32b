/*
 * Stands in for GalnofenCallbacks under Robolectric so its native methods listed here run without
 * a native library. Each appends its name and arguments to calls, and nativeOnTakeoverLoad answers
 * with acceptTakeover. Both fields are static and shared by every test that uses this shadow, so
 * tests clear calls and reset acceptTakeover after launching the activity. Tests read the record
 * either whole, comparing List.of entries, or through last for the newest call of one name.
 */
package galnofen.android.cppwrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records each call that GalnofenCallbacks makes to the native game, as "name" followed by its arguments. */
@Implements(GalnofenCallbacks.class)
public class ShadowGalnofenCallbacks {
    /**
     * Each entry comes from Arrays.asList, so it is fixed in size. Index 0 is the method name and
     * the rest are the arguments in declared order. Primitive arguments are boxed, so tests
     * compare quantities as Integer, flags as Boolean and lastModified as Long.
     */
    public static final List<List<Object>> calls = new ArrayList<List<Object>>();
    /**
     * Returned by nativeOnTakeoverLoad. Setting it false makes the load refuse the takeover, which
     * in the tests means no dialog is shown.
     */
    public static boolean acceptTakeover = true;

    /**
     * Varargs gather the name and arguments into one array that the stored list wraps.
     */
    private static void record(Object... call) { calls.add(Arrays.asList(call)); }

    /** The arguments of the last call by that name, or null. */
    public static List<Object> last(String name) {
        // Scans from the newest entry, so repeated calls return the latest. subList drops the
        // name, so a call with no arguments yields an empty list, not null; null means the name
        // was never recorded.
        for (int i = calls.size() - 1; i >= 0; i--)
            if (calls.get(i).get(0).equals(name)) return calls.get(i).subList(1, calls.get(i).size());
        return null;
    }

    /**
     * This is the only method here that returns a value.
     */
    @Implementation protected boolean nativeOnTakeoverLoad(String cargo) { record("nativeOnTakeoverLoad", cargo); return acceptTakeover; }
    @Implementation protected void nativeOnTakeoverFail(String cargo, String error) { record("nativeOnTakeoverFail", cargo, error); }
    @Implementation protected void nativeOnTakeoverDismiss(String cargo) { record("nativeOnTakeoverDismiss", cargo); }
    @Implementation protected void nativeOnTakeoverRequestStart(String cargo) { record("nativeOnTakeoverRequestStart", cargo); }
    @Implementation protected void nativeOnTakeoverRequestEnd(String cargo) { record("nativeOnTakeoverRequestEnd", cargo); }
    @Implementation protected void nativeOnSubscriptionCheckComplete(String jsonarray) { record("nativeOnSubscriptionCheckComplete", jsonarray); }
    @Implementation protected void nativeOnSubscriptionCheckFail(String error) { record("nativeOnSubscriptionCheckFail", error); }
    /**
     * Records the cache directory path handed to the native side.
     */
    @Implementation protected void nativeSetPaths(String cacheDir) { record("nativeSetPaths", cacheDir); }
    @Implementation protected void nativeOnProductsQueryComplete(String jsonArray) { record("nativeOnProductsQueryComplete", jsonArray); }
    @Implementation protected void nativeOnProductsQueryFail(String error) { record("nativeOnProductsQueryFail", error); }
    @Implementation protected void nativeOnProductPurchaseCancel(String json) { record("nativeOnProductPurchaseCancel", json); }
    @Implementation protected void nativeOnProductPurchaseComplete(String json) { record("nativeOnProductPurchaseComplete", json); }
    @Implementation protected void nativeOnProductPurchaseFail(String json) { record("nativeOnProductPurchaseFail", json); }
    @Implementation protected void nativeProductMessageEnd(String text) { record("nativeProductMessageEnd", text); }
    /**
     * qty is stored as an Integer, so an entry equals List.of(name, "gold", 150, text).
     */
    @Implementation protected void nativeProductMessageReceived(String productId, int qty, String text) { record("nativeProductMessageReceived", productId, qty, text); }
    @Implementation protected void nativeOnProductPackagesQueryComplete(String json) { record("nativeOnProductPackagesQueryComplete", json); }
    @Implementation protected void nativeOnProductPackagesQueryFail(String error) { record("nativeOnProductPackagesQueryFail", error); }
    @Implementation protected void nativeOnProductRestoreComplete(String json) { record("nativeOnProductRestoreComplete", json); }
    @Implementation protected void nativeOnProductRestoreFail(String error) { record("nativeOnProductRestoreFail", error); }
    @Implementation protected void nativeonGalnofenPayUpgradeSuccess(String json) { record("nativeonGalnofenPayUpgradeSuccess", json); }
    @Implementation protected void nativeonGalnofenRolerUnlockSuccess(String json) { record("nativeonGalnofenRolerUnlockSuccess", json); }
    @Implementation protected void nativeTextMessageReceived(String text) { record("nativeTextMessageReceived", text); }
    /**
     * isCritical is stored as a Boolean, so a test compares it with true.
     */
    @Implementation protected void nativeNewAppVersionAvailable(boolean isCritical) { record("nativeNewAppVersionAvailable", isCritical); }
    @Implementation protected void nativeOnAppStateRestoreFail(String saveState, String error) { record("nativeOnAppStateRestoreFail", saveState, error); }
    /**
     * lastModified is stored as a Long, so comparing it with an int literal would not match.
     */
    @Implementation protected void nativeOnAppStateConflict(String state, String deviceName, long lastModified) { record("nativeOnAppStateConflict", state, deviceName, lastModified); }
    @Implementation protected void nativeOnAppStateBackupFail(String saveState, String error) { record("nativeOnAppStateBackupFail", saveState, error); }
    @Implementation protected void nativeOnAppStateBackupComplete(String saveState) { record("nativeOnAppStateBackupComplete", saveState); }
    @Implementation protected void nativeOnMemberExpire(String jsonProfile) { record("nativeOnMemberExpire", jsonProfile); }
    /**
     * Member callbacks that succeed pass the profile, the identity array and the cargo, in that
     * order.
     */
    @Implementation protected void nativeOnMemberUnlink(String jsonProfile, String jsonIdentityArray, String jsonCargo) { record("nativeOnMemberUnlink", jsonProfile, jsonIdentityArray, jsonCargo); }
    @Implementation protected void nativeOnMemberUnlinkFail(String jsonError, String jsonCargo) { record("nativeOnMemberUnlinkFail", jsonError, jsonCargo); }
    @Implementation protected void nativeOnMemberLink(String jsonProfile, String jsonIdentityArray, String jsonCargo) { record("nativeOnMemberLink", jsonProfile, jsonIdentityArray, jsonCargo); }
    @Implementation protected void nativeOnMemberLinkFail(String jsonError, String jsonCargo) { record("nativeOnMemberLinkFail", jsonError, jsonCargo); }
    @Implementation protected void nativeOnMemberFind(String jsonProfile, String jsonIdentityArray, String jsonCargo) { record("nativeOnMemberFind", jsonProfile, jsonIdentityArray, jsonCargo); }
    @Implementation protected void nativeOnMemberFindFail(String jsonError, String jsonCargo) { record("nativeOnMemberFindFail", jsonError, jsonCargo); }
    @Implementation protected void nativeOnFacebookApiResponse(String jsonResponse) { record("nativeOnFacebookApiResponse", jsonResponse); }
    @Implementation protected void nativeOnFacebookApiFail(String error) { record("nativeOnFacebookApiFail", error); }
    /**
     * Calls without arguments record the name alone.
     */
    @Implementation protected void nativeOnFacebookDialogCancel() { record("nativeOnFacebookDialogCancel"); }
    @Implementation protected void nativeOnFacebookDialogResponse(String jsonResponse) { record("nativeOnFacebookDialogResponse", jsonResponse); }
    @Implementation protected void nativeOnFacebookDialogFail(String error) { record("nativeOnFacebookDialogFail", error); }
    @Implementation protected void nativeOnFacebookCancel() { record("nativeOnFacebookCancel"); }
    @Implementation protected void nativeOnFacebookLogout() { record("nativeOnFacebookLogout"); }
    @Implementation protected void nativeOnFacebookFail(String error) { record("nativeOnFacebookFail", error); }
    @Implementation protected void nativeOnFacebookLogin() { record("nativeOnFacebookLogin"); }
    @Implementation protected void nativeOnAppStateRestoreComplete(String saveState) { record("nativeOnAppStateRestoreComplete", saveState); }
    /**
     * Quit requests are recorded like any other call.
     */
    @Implementation protected void nativeOnGalnofenQuitApp() { record("nativeOnGalnofenQuitApp"); }
    @Implementation protected void nativeOnGalnofenApiSuccess(String jsonString) { record("nativeOnGalnofenApiSuccess", jsonString); }
    @Implementation protected void nativeOnGalnofenApiFailed(String jsonString) { record("nativeOnGalnofenApiFailed", jsonString); }
    @Implementation protected void nativeOnMemberCreate(String jsonProfile, String jsonIdentityArray, String jsonCargo) { record("nativeOnMemberCreate", jsonProfile, jsonIdentityArray, jsonCargo); }
    /**
     * The failure carries a JSON error first and the cargo second, as the other member failure
     * callbacks here do.
     */
    @Implementation protected void nativeOnMemberCreateFail(String jsonError, String jsonCargo) { record("nativeOnMemberCreateFail", jsonError, jsonCargo); }
}
