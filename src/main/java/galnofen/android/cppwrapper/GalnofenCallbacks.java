/*
 * Receives callbacks from the Galnofen SDK and from the IPurchase payment flow, turns their Java
 * objects into JSON strings, and hands them to native code through the private native methods. The
 * constructor stores the new object as the process-wide instance, and initCallbacks then registers
 * that instance with Galnofen, so an instance must exist before initCallbacks runs. Membership
 * callbacks cache each member through GalnofenWrapper.setMemberHash before forwarding it. The
 * takeover callbacks share the takeoverVisible flag so that only one built-in takeover view is
 * shown until a dismiss, a failure or onResume clears it. Some payment results also send analytics
 * events through MobclickAgent.
 */
package galnofen.android.cppwrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velvovan.DCPortableGameClient.SinaWeiboWrapper;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateRestoreException;
import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiListener;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.android.facebook.exception.FacebookApiException;
import galnofen.android.facebook.exception.FacebookDialogCancelledException;
import galnofen.android.facebook.exception.FacebookDialogException;
import galnofen.android.facebook.exception.FacebookSessionCancelledException;
import galnofen.android.facebook.exception.FacebookSessionException;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.MembershipCallback;
import galnofen.android.membership.Profile;
import galnofen.android.membership.exception.MembershipException;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.exception.GooglePushRegistrationException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.android.takeover.exception.TakeoverException;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.PurchaseStatusCallback;
import galnofen.android.virtualstore.SubscriptionStatusCallback;
import galnofen.android.virtualstore.VirtualStoreCallback;
import galnofen.android.virtualstore.exception.VirtualStoreException;
import galnofen.android.virtualstore.exception.VirtualStorePurchaseCancelledException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single object implements every listener interface. Each event reaches native code through its
 * matching native method, so the library that provides those methods must be loaded before any
 * callback fires; otherwise the JVM throws UnsatisfiedLinkError.
 */
public class GalnofenCallbacks implements AppStateCallback, AppVersionCallback, 
							ApiListener, IPurchase, CrashReportCallback,
							FacebookApiCallback, FacebookDialogCallback, FacebookSessionCallback, 
							MembershipCallback,
							TextMessageCallback, UntypedMessageCallback, NetworkStatusChangeCallback, PushMessageCallback, 
							GooglePushNotificationCallback,
							TakeoverCallback,
							ProductMessageCallback, PurchaseStatusCallback, SubscriptionStatusCallback, VirtualStoreCallback{
	
	
	/**
	 * Set by the constructor and read by getCurrentInstance and initCallbacks. It is null until
	 * the first construction, and each later construction replaces it.
	 */
	private static GalnofenCallbacks s_instance = null;
	/**
	 * Held weakly so this static field does not keep the host activity from being garbage
	 * collected. Only setActivityHost assigns it.
	 */
	private static WeakReference<IGalnofenWrapperHost> s_hostactivityref = null;
	/**
	 * Overwritten by every onAppStateConflict before native code is told about the conflict, so it
	 * always holds the most recent conflict object.
	 */
	public static AppStateConflict lastConflict = null;
	/**
	 * Overwritten by each onNewAppVersionAvailable; native code receives only the critical flag,
	 * and the full object stays here.
	 */
	public static NewAppVersion		lastNewVersion = null;
	
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the calling thread, so this class
	 * must be constructed on a thread that has one, such as the main thread.
	 */
	private	Handler		mHandler;
	public GalnofenCallbacks(){
		s_instance=this;
		mHandler = new Handler();
	}
	
	/**
	 * True from the moment onTakeoverLoad shows the built-in view until dismiss, fail or onResume
	 * resets it. It blocks a second view from being shown on top of the first.
	 */
	private boolean takeoverVisible = false;
	
	/**
	 * Clearing the flag here lets the next takeover load show a view again after the activity
	 * comes back, even if no dismiss callback arrived.
	 */
	public void onResume(Activity activity) {
		takeoverVisible =false;
	}
	
	public static GalnofenCallbacks getCurrentInstance(){
		return s_instance;
	}
	
	/**
	 * Registers this class and then the SinaWeiboWrapper session callback with Galnofen, in that
	 * order. If no GalnofenCallbacks has been constructed yet, s_instance is still null and null
	 * is what gets registered. A JSONException from reading the cargo is only printed.
	 */
	public static void initCallbacks(){
		Galnofen.setCallback(s_instance);
		// The return value is discarded, so this call is made only for its side effect before the
		// session callback is fetched.
		SinaWeiboWrapper.getSinaWeiboWrapper();
		Galnofen.setCallback(SinaWeiboWrapper.getSinaWeiboSessionCallback());


		try {
			JSONObject json = Galnofen.getCargo();
			if(json.has("plusOneUrl")){
				@SuppressWarnings("unused")
				String url = json.getString("plusOneUrl");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Flattens a package into the JSON shape that native code expects for purchases, queries,
	 * restores and subscriptions. For example, one bundle of product "p" with quantity 3 yields
	 * "products":[{"productId":"p","qty":3}] alongside desc, name, price, packageId, image,
	 * visible, section and order.
	 */
	private JSONObject packProductPackageJSON(ProductPackage pp)
	{
		JSONObject json = null;
		try {
			json = new JSONObject();
			JSONArray productPackages = new JSONArray();
			for (ProductPackageBundle ppb : pp.getProductPackageBundles())
			{
				JSONObject ppbJSON = new JSONObject();
				ppbJSON.put("productId", ppb.getProduct().getProductId());
				ppbJSON.put("qty", ppb.getQuantity());
				productPackages.put(ppbJSON);
			}
			
			json.put("desc", pp.getDescription());
			json.put("name", pp.getName());
			json.put("price", pp.getPrice());
			json.put("packageId", pp.getPackageId());
			json.put("products", productPackages);
			json.put("image", pp.getImage());
			
			// "localPrice" appears only when both the app store info and its local price are
			// non-null. Otherwise the key is left out and the package id is logged.
			if(pp.getAppStoreInfo()!=null && pp.getAppStoreInfo().getLocalPriceWithCurrency()!=null)
				json.put("localPrice", pp.getAppStoreInfo().getLocalPriceWithCurrency());
			else
				Log.i(TAG, pp.getPackageId()+" Local Price is null");
			
			if(pp.getCargo()!=null)
				json.put("cargo", pp.getCargo());
			
			if(pp.getFlags()!=null)
				json.put("flags", pp.getFlags());
			
			json.put("visible", pp.isVisible());
			json.put("section", pp.getSection());
			json.put("order", pp.getOrder());
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException discards the partly filled object and returns an empty one.
			// Callers therefore never receive null, but they may receive {} with no packageId.
			json = new JSONObject();
		}
		
		return json;
	}

	/**
	 * Wraps the host in a new weak reference each time, which replaces any earlier host.
	 */
	public static void setActivityHost(IGalnofenWrapperHost activity){
		
		s_hostactivityref = new WeakReference<IGalnofenWrapperHost>(activity);
	}
	
	private static final String TAG = "GalnofenCallbacks";
	/**
	 * The boolean result is the native side's decision on whether onTakeoverLoad should show the
	 * built-in view.
	 */
	private native boolean nativeOnTakeoverLoad(String cargo);
	private native void nativeOnTakeoverFail(String cargo, String error);
	private native void nativeOnTakeoverDismiss(String cargo);
	private native void nativeOnTakeoverRequestStart(String cargo);
	private native void nativeOnTakeoverRequestEnd(String cargo);
	
	private native void nativeOnSubscriptionCheckComplete(String jsonarray);
	private native void nativeOnSubscriptionCheckFail(String error);
	private native void nativeSetPaths(String cacheDir);
	private native void nativeOnProductsQueryComplete(String jsonArray);
	private native void nativeOnProductsQueryFail(String error);
	private native void nativeOnProductPurchaseCancel(String json);
	private native void nativeOnProductPurchaseComplete(String json);
	private native void nativeOnProductPurchaseFail(String json);
	private native void nativeProductMessageEnd(String text);
	/**
	 * Called once per product bundle, either from onProductMessageReceive or from getPayInfo. In
	 * onProductMessageReceive, nativeProductMessageEnd follows after the last bundle.
	 */
	private native void nativeProductMessageReceived(String productId, int qty, String text);
	private native void nativeOnProductPackagesQueryComplete(String json);
	private native void nativeOnProductPackagesQueryFail(String error);
	private native void nativeOnProductRestoreComplete(String json);
	private native void nativeOnProductRestoreFail(String error);
	private native void nativeonGalnofenPayUpgradeSuccess(String json);
	private native void nativeonGalnofenRolerUnlockSuccess(String json);
	private native void nativeTextMessageReceived(String text);
	private native void nativeNewAppVersionAvailable(boolean isCritical);
	private native void nativeOnAppStateRestoreFail(String saveState, String error);
	private native void nativeOnAppStateConflict(String state, String deviceName, long lastModified);
	private native void nativeOnAppStateBackupFail(String saveState, String error);
	private native void nativeOnAppStateBackupComplete(String saveState);
	private native void nativeOnMemberExpire(String jsonProfile);
	private native void nativeOnMemberUnlink(String jsonProfile, String jsonIdentityArray, String jsonCargo);
	private native void nativeOnMemberUnlinkFail(String jsonError, String jsonCargo);
	private native void nativeOnMemberLink(String jsonProfile, String jsonIdentityArray, String jsonCargo);
	private native void nativeOnMemberLinkFail(String jsonError, String jsonCargo);
	private native void nativeOnMemberFind(String jsonProfile, String jsonIdentityArray, String jsonCargo);
	private native void nativeOnMemberFindFail(String jsonError, String jsonCargo);
	private native void nativeOnFacebookApiResponse(String jsonResponse);
	private native void nativeOnFacebookApiFail(String error);
	private native void nativeOnFacebookDialogCancel();
	private native void nativeOnFacebookDialogResponse(String jsonResponse);
	private native void nativeOnFacebookDialogFail(String error);
	private native void nativeOnFacebookCancel();
	private native void nativeOnFacebookLogout();
	private native void nativeOnFacebookFail(String error);
	private native void nativeOnFacebookLogin();
	private native void nativeOnAppStateRestoreComplete(String saveState);
	private native void nativeOnGalnofenQuitApp();
    private native void nativeOnGalnofenApiSuccess(String jsonString);
    private native void nativeOnGalnofenApiFailed(String jsonString);
    private native void nativeOnMemberCreate(String jsonProfile, String jsonIdentityArray, String jsonCargo);
    private native void nativeOnMemberCreateFail(String jsonError, String jsonCargo);
    
	/**
	 * Produces {"provider":...,"providerId":...}. If put throws, the object is returned with
	 * whatever keys were added before the failure.
	 */
	private JSONObject packIdentityInfo(Identity i)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("provider", i.getProvider());
			json.put("providerId", i.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Keeps the order of the list, one object per identity. A null list throws
	 * NullPointerException from the for-each loop.
	 */
	private JSONArray packIdentityInfoArray(ArrayList<Identity> identities)
	{
		JSONArray json = new JSONArray();
		
		for (Identity i : identities) {
			json.put(packIdentityInfo(i));
		}
		
		return json;
	}
	
	/**
	 * "desc" is the member's toString() text, not a separate description field.
	 */
	private JSONObject packMemberInfo(Member m)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("memberId", m.getId());
			json.put("desc", m.toString());
			json.put("expiry", m.getExpiry());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * A null exception means success. On failure, native code receives the save state together
	 * with the exception's toString() text.
	 */
	@Override
	public void onAppStateBackup(String saveState, AppStateBackupException e) {
		if(e==null){
			nativeOnAppStateBackupComplete(saveState);
		}else{
			nativeOnAppStateBackupFail(saveState, e.toString());
		}
	}
	@Override
	public void onAppStateRestore(String saveState, AppStateRestoreException e) {
		if(e==null){
			nativeOnAppStateRestoreComplete(saveState);
		}else{
			nativeOnAppStateRestoreFail(saveState, e.toString());
		}
	}
	/**
	 * The conflict is stored before native code is notified, so the static field is already set by
	 * the time native code reacts. The last-modified time is passed as the long value returned by
	 * getTime().
	 */
	@Override
	public void onAppStateConflict(String saveState, AppStateConflict conflict) {
		lastConflict = conflict;
		nativeOnAppStateConflict(saveState, conflict.getDeviceName(),  conflict.getLastModified().getTime());
	}
	/**
	 * On success, the member is cached by id, and the member info, the identity array and the
	 * cargo are sent as three JSON strings; a null extra becomes "{}". On failure, native code
	 * receives {"error":message} plus the cargo. onMemberFind, onMemberLink and onMemberUnlink
	 * follow the same pattern with their own native methods.
	 */
	@Override
	public void onMemberCreate(Member member, ArrayList<Identity> identityList,
			JSONObject extra, MembershipException exception) {
		
		if(exception==null){
			Log.i(TAG, "onMemberCreate");
			// The member is cached before native code is called, so the cache already holds it
			// when the native handler runs.
			GalnofenWrapper.setMemberHash(member.getId(),member);
			
			JSONObject cargo = extra;
			if(cargo==null){
				cargo = new JSONObject();
			}
			
			JSONObject info = packMemberInfo(member);
			JSONArray identities = packIdentityInfoArray(identityList);
			nativeOnMemberCreate(info.toString(), identities.toString(), cargo.toString());
		}else{
			Log.i(TAG, "onMemberCreateFail");
			JSONObject error = new JSONObject();
			JSONObject cargo = extra;
			if(cargo==null){
				cargo = new JSONObject();
			}
			
			try {
				// If getMessage() returns null, JSONObject.put removes the key, so native code
				// receives "{}" as the error.
				error.put("error",exception.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeOnMemberCreateFail(error.toString(), cargo.toString());
		}
	}
	/**
	 * Expiry carries no identities or cargo; only the packed member is sent, after the cache is
	 * refreshed.
	 */
	@Override
	public void onMemberExpire(Member member) {
		Log.i(TAG, "onMemberExpire");
		GalnofenWrapper.setMemberHash(member.getId(),member);
		nativeOnMemberExpire(packMemberInfo(member).toString());
	}
	/**
	 * Same flow as onMemberCreate, but the result goes to the find natives.
	 */
	@Override
	public void onMemberFind(Member member, ArrayList<Identity> identityList,
			JSONObject extra, MembershipException exception) {
		if(exception==null){
			Log.i(TAG, "onMemberFind");
			GalnofenWrapper.setMemberHash(member.getId(),member);
			JSONObject cargo = extra;
			if(cargo==null)
				cargo = new JSONObject();
			
			JSONObject info = packMemberInfo(member);
			JSONArray identities = packIdentityInfoArray(identityList);
			nativeOnMemberFind(info.toString(), identities.toString(), cargo.toString());
		}else{
			Log.i(TAG, "onMemberFindFail");
			JSONObject error = new JSONObject();
			JSONObject cargo = extra;
			if(cargo==null){
				cargo = new JSONObject();
			}
			
			try {
				error.put("error",exception.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeOnMemberFindFail(error.toString(), cargo.toString());
		}
	}
	/**
	 * Same flow as onMemberCreate, but the result goes to the link natives. The member is
	 * re-cached with its state after linking.
	 */
	@Override
	public void onMemberLink(Member member, ArrayList<Identity> identityList,
			JSONObject extra, MembershipException exception) {
		if(exception==null){
			Log.i(TAG, "onMemberLink");
			GalnofenWrapper.setMemberHash(member.getId(),member);
			JSONObject cargo = extra;
			if(cargo==null)
				cargo = new JSONObject();
			
			JSONObject info = packMemberInfo(member);
			JSONArray identities = packIdentityInfoArray(identityList);
			nativeOnMemberLink(info.toString(), identities.toString(), cargo.toString());
		}else{
			Log.i(TAG, "onMemberLinkFail");
			JSONObject error = new JSONObject();
			JSONObject cargo = extra;
			if(cargo==null){
				cargo = new JSONObject();
			}
			
			try {
				error.put("error",exception.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeOnMemberLinkFail(error.toString(), cargo.toString());
		}
	}
	/**
	 * Same flow as onMemberCreate, but the result goes to the unlink natives.
	 */
	@Override
	public void onMemberUnlink(Member member, ArrayList<Identity> identityList,
			JSONObject extra, MembershipException exception) {
		if(exception==null){
			Log.i(TAG, "onMemberUnlink");
			GalnofenWrapper.setMemberHash(member.getId(),member);
			JSONObject cargo = extra;
			if(cargo==null)
				cargo = new JSONObject();
			
			JSONObject info = packMemberInfo(member);
			JSONArray identities = packIdentityInfoArray(identityList);
			nativeOnMemberUnlink(info.toString(), identities.toString(), cargo.toString());
		}else{
			Log.i(TAG, "onMemberUnlinkFail");
			JSONObject error = new JSONObject();
			JSONObject cargo = extra;
			if(cargo==null){
				cargo = new JSONObject();
			}
			
			try {
				error.put("error",exception.getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			nativeOnMemberUnlinkFail(error.toString(), cargo.toString());
		}
	}
	/**
	 * Profile results are only logged; nothing is forwarded to native code.
	 */
	@Override
	public void onProfileFind(Profile profile, JSONObject cargo,
			MembershipException exception) {
		Log.i(TAG, "onProfileFind [Not Yet Implemented]");
	}
	@Override
	public void onProfileUpdate(Profile profile, JSONObject cargo,
			MembershipException exception) {
		Log.i(TAG, "onProfileUpdate [Not Yet Implemented]");
	}
	/**
	 * The response map becomes the top-level JSON object, and the cargo is added under "cargo"; a
	 * null cargo leaves that key out. If building the JSON throws, neither the response nor the
	 * fail method is called, so native code hears nothing.
	 */
	@Override
	public void onFacebookApiRespond(Map<String, Object> response,
			JSONObject cargo, FacebookApiException exception) {
		
		if(exception==null){
			try {
				JSONObject json = new JSONObject(response);
				json.put("cargo", cargo);
				String jsonstring = json.toString();
				Log.i(TAG, "onFacebookApiResponse");
				Log.i(TAG, jsonstring);
				nativeOnFacebookApiResponse(jsonstring);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else{
			
			nativeOnFacebookApiFail(exception.toString());
		}
	}

	/**
	 * Cancellation is told apart from other errors by the exception's subclass. As in the API
	 * callback, a JSON failure on the success path forwards nothing.
	 */
	@Override
	public void onFacebookDialogRespond(Bundle values, JSONObject cargo,
			FacebookDialogException exception) {
		if(exception==null){
			try {
				JSONObject json = bundleToJSON(values);
				json.put("cargo", cargo);
				String jsonstring = json.toString();
				Log.i(TAG, "onFacebookDialogResponse");
				Log.i(TAG, jsonstring);
				nativeOnFacebookDialogResponse(jsonstring);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			if(exception instanceof FacebookDialogCancelledException){
				nativeOnFacebookDialogCancel();
			}else{
				nativeOnFacebookDialogFail(exception.toString());
			}
		}
	}
	/**
	 * Login results go to one of three natives: success, cancel (chosen by subclass) or fail with
	 * the exception text.
	 */
	@Override
	public void onFacebookLogin(FacebookSessionException exception) {
		if(exception==null){
			nativeOnFacebookLogin();
		}else{
			if(exception instanceof FacebookSessionCancelledException){
				nativeOnFacebookCancel();
			}else{
				nativeOnFacebookFail(exception.toString());
			}
		}
	}
	/**
	 * Logout errors share nativeOnFacebookFail with login errors, and there is no separate cancel
	 * case.
	 */
	@Override
	public void onFacebookLogout(FacebookSessionException exception) {
		if(exception==null){
			nativeOnFacebookLogout();
		}else{
			nativeOnFacebookFail(exception.toString());
		}
	}
	@Override
	public void onNewAppVersionAvailable(NewAppVersion version) {
		lastNewVersion = version;
		nativeNewAppVersionAvailable(version.isCriticalUpdate());
	}
	@Override
	public void onPreviousSessionCrash() {
		Log.i(TAG, "Previous Crash Detected.");
	}
	/**
	 * Converts only String, Integer, Float, Double, Boolean and nested Bundle values. Other types,
	 * as well as null values (which fail every instanceof check), are skipped without a log. For
	 * example, a:"x", n:2 and inner holding b:true become {"a":"x","n":2,"inner":{"b":true}}. A
	 * NaN or infinite Float or Double makes put throw; the exception is caught and that key is
	 * left out.
	 */
	protected JSONObject bundleToJSON(Bundle b){
		
		
		Iterator<String> iter = b.keySet().iterator();
		JSONObject json = new JSONObject();
		while(iter.hasNext()){
			String key = iter.next();
			Object value = b.get(key);
			
			if(value instanceof Bundle){
				Bundle bd = (Bundle)value;
				if(bd!=null)
					try {
						// A nested Bundle is converted recursively, serialized to a string and
						// parsed back into a JSONObject before it is stored under its key.
						json.put(key , new JSONObject(bundleToString(bd)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else if(value instanceof String){
				String s = (String)value;
				if( s!=null)
					try {
						json.put(key,s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			else if(value instanceof Integer){
				Integer i = (Integer)value;
				if( i!=null)
					try {
						json.put(key, i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else if(value instanceof Float){
				Float f = (Float)value;
				if( f!=null)
					try {
						json.put(key, f);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
			}else if(value instanceof Double){
				Double d = (Double)value;
				if( d!=null)
					try {
						json.put(key, d);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}else if(value instanceof Boolean){
				Boolean bn = (Boolean)value;
				if( bn!=null)
					try {
						json.put(key, bn);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
		}
		return json;
	}
	
	/**
	 * Used by bundleToJSON for nested bundles.
	 */
	protected String bundleToString(Bundle b){
		JSONObject json = bundleToJSON(b);
		return json.toString();
	}
	@Override
	public void onTextMessageReceive(TextMessage message) {
		Log.i(TAG, "onTextMessageReceived");
		nativeTextMessageReceived(message.getText(""));
	}

	/**
	 * Untyped messages are ignored.
	 */
	@Override
	public void onUntypedMessageReceive(Message message) {
	}

	/**
	 * Network status changes are ignored.
	 */
	@Override
	public void onNetworkStatusChange(NetworkStatus status) {
		
	}

	/**
	 * Registration and unregistration are only logged; the registration id never reaches native
	 * code.
	 */
	@Override
	public void onGooglePushRegister(String registrationId, GooglePushRegistrationException exception) {
		if(exception==null){
			Log.i(TAG, "GooglePushRegister Id:"+registrationId);
		}else{
			Log.i(TAG, "GooglePushRegister Failed.");
		}
		
	}

	@Override
	public void onGooglePushUnregister(String registrationId, GooglePushRegistrationException exception) {
		if(exception==null){
			Log.i(TAG, "GooglePushUnRegister Id:"+registrationId);
		}else{
			Log.i(TAG, "GooglePushUnRegister Failed.");
		}
		
	}

	@Override
	public void onPushMessageReceive(PushMessage message) {
		Log.i(TAG, "PushMessageReceive:"+ message.toString());
	}
	/**
	 * Clears the visibility flag before notifying native code, so a later load may show a view
	 * again. The payload is {"event":...,"cargo":{...}}. "event" is left out when it is null, and
	 * a null cargo becomes {}.
	 */
	@Override
	public void onTakeoverDismiss(TakeoverEvent event) {
		Log.i(TAG, "onTakeoverDismiss");
		
		takeoverVisible = false;
		
		JSONObject cargo = event.getCargo();
		JSONObject json = new JSONObject();
		
		if(cargo==null)
			cargo = new JSONObject();
		
		// Any exception here is swallowed, so native code is still called with whatever keys were
		// added before the failure.
		try {
			
			if(event.getEvent()!=null)
				json.put("event", event.getEvent());
			json.put("cargo", cargo);
		} catch (Exception e) {
			
		}
		
		String cargostring = json.toString();
		Log.i(TAG, "Cargo:"+cargostring);
		this.nativeOnTakeoverDismiss(cargostring);
	}
	/**
	 * Clears the flag just as dismiss does. The error argument passed to native code is null when
	 * no exception came with the event.
	 */
	@Override
	public void onTakeoverFail(TakeoverEvent event, TakeoverException exception) {
		Log.i(TAG, "onTakeoverFail");
		
		takeoverVisible = false;
		
		JSONObject cargo = event.getCargo();
		JSONObject json = new JSONObject();
		if(cargo==null)
			cargo = new JSONObject();
		
		try {
			
			if(event.getEvent()!=null)
				json.put("event", event.getEvent());
			
			json.put("cargo", cargo);
		} catch (Exception e) {
			
		}
		
		String cargostring = json.toString();
		Log.i(TAG, "Cargo:"+cargostring);
		String except = null;
		if(exception!=null){
			except = exception.toString();
			Log.i(TAG, "Exception:"+except);		}
		this.nativeOnTakeoverFail(cargostring, except);
	}

	/**
	 * Builds the same event-and-cargo payload, then asks native code whether to show the view. The
	 * view is shown only when native code returns true and no takeover is already visible. For
	 * example, two loads before any dismiss give both load calls to native code, but only the
	 * first shows a view.
	 */
	@Override
	public void onTakeoverLoad(TakeoverEvent event, TakeoverResponse response) {
		Log.i(TAG, "onTakeoverLoad");
		
		JSONObject cargo = event.getCargo();
		JSONObject json = new JSONObject();
		if(cargo==null)
			cargo = new JSONObject();
		
		try {
			
			if(event.getEvent()!=null)
				json.put("event", event.getEvent());
			
			json.put("cargo", cargo);
		} catch (Exception e) {
			
		}
		
		String cargostring = json.toString();
		Log.i(TAG, "Cargo:"+cargostring);
		if(this.nativeOnTakeoverLoad(cargostring)){
			if(!takeoverVisible){
				if(s_hostactivityref!=null){
					
				}
				response.showBuiltInView();	
				// Set only after showBuiltInView returns, so an exception thrown from it leaves
				// the flag false.
				takeoverVisible = true;
			}
		}
	}

	/**
	 * Sends the same payload shape as dismiss but leaves takeoverVisible unchanged.
	 */
	@Override
	public void onTakeoverRequestEnd(TakeoverEvent event) {
		Log.i(TAG, "onTakeoverRequestEnd");
		
		JSONObject cargo = event.getCargo();
		JSONObject json = new JSONObject();
		if(cargo==null)
			cargo = new JSONObject();
		
		try {
			
			if(event.getEvent()!=null)
				json.put("event", event.getEvent());
			
			json.put("cargo", cargo);
		} catch (Exception e) {
			
		}
		
		String cargostring = json.toString();
		Log.i(TAG, "Cargo:"+cargostring);
		nativeOnTakeoverRequestEnd(cargostring);
	}

	/**
	 * Sends the same payload shape as request end and also leaves takeoverVisible unchanged.
	 */
	@Override
	public void onTakeoverRequestStart(TakeoverEvent event) {
		Log.i(TAG, "onTakeoverRequestStart");
		
		JSONObject cargo = event.getCargo();
		JSONObject json = new JSONObject();
		if(cargo==null)
			cargo = new JSONObject();
		
		try {
			
			if(event.getEvent()!=null)
				json.put("event", event.getEvent());
			
			json.put("cargo", cargo);
		} catch (Exception e) {
			
		}
		
		String cargostring = json.toString();
		Log.i(TAG, "Cargo:"+cargostring);
		nativeOnTakeoverRequestStart(cargostring);
	}
	/**
	 * Makes one native call per bundle, in iteration order, and each call carries the same message
	 * text. nativeProductMessageEnd is called afterwards to mark the end of the batch. For
	 * example, bundles (gold,5) and (gem,1) produce two received calls and then one end call.
	 */
	@Override
	public void onProductMessageReceive(ProductMessage message) {
		Log.i(TAG,"onProductMessageReceive");
		
	    Iterator<ProductPackageBundle> it = message.getProductPackageBundles().iterator();
	    
	    String text = message.getText("");
	    
	    while (it.hasNext())
	    {
	        ProductPackageBundle b = it.next();
	        String productId = b.getProduct().getProductId();
	        int quantity = b.getQuantity();
	        Log.i(TAG, "Quantity:"+Integer.toString(quantity));
			Log.i(TAG, "Product:"+productId);
			this.nativeProductMessageReceived(productId, quantity, text);
	    }
	    
	    this.nativeProductMessageEnd(text);
	}

	/**
	 * Three outcomes: success, cancellation (chosen by exception subclass) and any other error.
	 * Success and cancel send the packed package; failure adds "error" with the exception text. If
	 * adding "error" throws, nothing is forwarded.
	 */
	@Override
	public void onProductPackagePurchase(ProductPackage pp, VirtualStoreException e) {
		if(e==null){
			Log.i(TAG, "onProductPurchaseComplete");
			nativeOnProductPurchaseComplete(packProductPackageJSON(pp).toString());
		}else if(e instanceof VirtualStorePurchaseCancelledException){
			Log.i(TAG, "onProductPurchaseCancel");
			nativeOnProductPurchaseCancel(packProductPackageJSON(pp).toString());
		}else{
			Log.i(TAG, "onProductPurchaseFail");
			try {
				JSONObject json = packProductPackageJSON(pp);
				json.put("error", e.toString());
				nativeOnProductPurchaseFail(json.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * An empty list sends the literal "[]", which is the same text an empty JSONArray would
	 * produce, so native code always receives an array.
	 */
	@Override
	public void onProductPackagesQuery(List<ProductPackage> packages, VirtualStoreException e) {
		if(e==null){
			if(packages.size()>0){
				JSONArray json = new JSONArray();
				for (ProductPackage pp : packages) {
					json.put(packProductPackageJSON(pp));
				}
				nativeOnProductPackagesQueryComplete(json.toString());
			}else{
				nativeOnProductPackagesQueryComplete("[]");
			}
		}else{
			nativeOnProductPackagesQueryFail(e.toString());
		}
	}

	/**
	 * Same shape as the package query, routed to the restore natives.
	 */
	@Override
	public void onProductPackagesRestore(List<ProductPackage> packages, VirtualStoreException e) {
		if(e==null){
			if(packages.size()>0){
				JSONArray json = new JSONArray();
				for (ProductPackage pp : packages) {
					json.put(packProductPackageJSON(pp));
				}
				nativeOnProductRestoreComplete(json.toString());
			}else{
				nativeOnProductRestoreComplete("[]");
			}
		}else{
			nativeOnProductRestoreFail(e.toString());
		}
	}

	/**
	 * Each product is packed in its own try, so a product whose fields fail is left out while the
	 * rest are still sent. Unlike packages, products carry only id, name, desc, cargo, type and
	 * image.
	 */
	@Override
	public void onProductsQuery(List<Product> products, VirtualStoreException e) {
		if(e==null){
			if(products.size()>0){
				Iterator<Product> it = products.iterator();
				JSONArray json = new JSONArray();
				while(it.hasNext()){
					try {
						Product product = it.next();
						JSONObject productJSON = new JSONObject();
						productJSON.put("productId", product.getProductId());
						productJSON.put("name", product.getName());
						productJSON.put("desc", product.getDescription());
						productJSON.put("cargo", product.getCargo());
						productJSON.put("type", product.getType());
						productJSON.put("image", product.getImage());
						json.put(productJSON);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				nativeOnProductsQueryComplete(json.toString());
			}else{
				nativeOnProductsQueryComplete("[]");
			}
		}else{
			nativeOnProductsQueryFail(e.toString());
		}
	}

	/**
	 * Same shape as the package query, routed to the subscription natives.
	 */
	@Override
	public void onSubscriptionsCheck(List<ProductPackage> packages, VirtualStoreException e) {
		if(e==null){
			if(packages.size()>0){
				JSONArray json = new JSONArray();
				for (ProductPackage pp : packages) {
					json.put(packProductPackageJSON(pp));
				}
				nativeOnSubscriptionCheckComplete(json.toString());
			}else{
				nativeOnSubscriptionCheckComplete("[]");
			}
		}else{
			nativeOnSubscriptionCheckFail(e.toString());
		}
	}
	
	/**
	 * On "success", the raw result_json is forwarded as a completed purchase, getPayInfo replays
	 * its products as product messages, and a short toast is shown. "cancel" sends a fixed
	 * {"result":"cancel"} payload. Any other result sends nothing to native code.
	 */
	@Override
	public void callBack(Context ctx, String result, String result_json) {
		if( "success".equals(result) ){
			nativeOnProductPurchaseComplete(result_json);
			// result_json must hold desc, packageId and products for getPayInfo to replay the
			// items; a JSONException there is caught inside getPayInfo.
			this.getPayInfo(result_json, ctx);
			Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
		}
		if( "fail".equals(result)){
		}
		if( "cancel".equals(result)){
			nativeOnProductPurchaseCancel("{\"result\":\"cancel\"}");
		}
	}
	
	/**
	 * Synchronized on this instance, so concurrent calls run one at a time. Success and fail both
	 * go through nativeonGalnofenPayUpgradeSuccess, and only the JSON body tells them apart.
	 */
	@Override
	public synchronized void fightLose(Context ctx, String result, String dna, String orderId) {
		if( "success".equals(result) ){
			// The order id is spliced into the JSON text. For example, orderId A1 yields
			// {"result":"A1","money":"100000","gamePoint":"400"}.
			nativeonGalnofenPayUpgradeSuccess("{\"result\":\"" + orderId + "\",\"money\":\"100000\",\"gamePoint\":\"400\"}");
			Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
		}
		if("fail".equals(result)){
			nativeonGalnofenPayUpgradeSuccess("{\"result\":\"fail\"}");
		}
	}
	
	/**
	 * On success, runs the same steps as callBack and then also passes dna to the unlock native.
	 * Other results do nothing.
	 */
	@Override
	public void firstCharge(Context ctx, String result, String result_json,
			String dna) {
		if( "success".equals(result) ){
			nativeOnProductPurchaseComplete(result_json);
			this.getPayInfo(result_json, ctx);
			nativeonGalnofenRolerUnlockSuccess(dna);
			Toast.makeText(ctx, "购买成功", Toast.LENGTH_SHORT).show();
		}
		if("fail".equals(result)){
		}
		if("cancel".equals(result)){
		}
	}
	
	/**
	 * Native code is told about the unlock before role is parsed, so malformed role JSON still
	 * unlocks natively; the JSONException only stops the analytics event. Each of the three listed
	 * dnaID values maps to one event, and other ids send none.
	 */
	@Override
	public void unlock(Context ctx, String role) {
		nativeonGalnofenRolerUnlockSuccess(role);
		
		
		try {
			JSONObject roleJson = new JSONObject(role);
			String dnaId = roleJson.getString("dnaID");
			
			// 发个友盟事件...
			if("1080".equals(dnaId)){
				MobclickAgent.onEvent(ctx, "shouhushen", "Mahua_15_payed");
			}else if("1081".equals(dnaId)){
				MobclickAgent.onEvent(ctx, "shouhushen", "Xizhi_15_payed");
			}else if("1082".equals(dnaId)){
				MobclickAgent.onEvent(ctx, "shouhushen", "107_15_payed");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * call it when quit the app
	 */
	@Override
	public void quitAppCallBack(Context ctx) {
		nativeOnGalnofenQuitApp();
	}
	
	/**
	 * Passes the cache directory path to native code.
	 */
	public void setPaths(String cacheDirPath){
		nativeSetPaths(cacheDirPath);
	}
    
	/**
	 * Sends {"request":payload,"errors":[...]}, with each error as its toString() text in list
	 * order. If building the JSON throws, native code is not notified.
	 */
	@Override
	public void apiFailed(Api api, List<GalnofenException> errors) {
		try {
			JSONObject request = api.getApiRequest().getApiPayload().getPayload();
			JSONArray errorsJSON = new JSONArray();
			
			for (GalnofenException t : errors) {
				errorsJSON.put(t.toString());
			}
			
			JSONObject json = new JSONObject();
			json.put("request", request);
			json.put("errors", errorsJSON);
			
			nativeOnGalnofenApiFailed(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Wraps the response payload as {"response":...}. The same string is logged and then
	 * forwarded.
	 */
	@Override
	public void apiSuccess(Api api) {
		try {
			JSONObject response = api.getApiResponse().getApiPayload().getPayload();			
			JSONObject json = new JSONObject();
			json.put("response", response);
			Log.i(TAG, "apiSuccess: " + json.toString());
			nativeOnGalnofenApiSuccess(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a purchase result and uses its "desc" value as the text of every product message. For
	 * example, {"desc":"o1","packageId":"package2","products":[{"productId":"g","qty":5}]}
	 * triggers nativeProductMessageReceived("g",5,"o1") and one shop event, and returns
	 * "package2". If parsing fails before packageId is read, it returns "".
	 */
	public String getPayInfo(String result_json, Context ctx) {
		String packageId = "";
		Log.e("AOD", "getPayInfo-->1 ");
		try {
			JSONObject json = new JSONObject(result_json);
			String orderID = json.getString("desc");
			packageId = json.getString("packageId");
			JSONArray products = json.getJSONArray("products");
			for(int i=0;i<products.length();i++){
				JSONObject product = products.getJSONObject(i);
				String productId = product.getString("productId");
				// getString turns a numeric qty into text, so both 5 and "5" parse here. A
				// non-integer value throws NumberFormatException, which the JSONException handler
				// does not catch, so it reaches the caller.
				int qty = Integer.parseInt(product.getString("qty"));
				nativeProductMessageReceived(productId,qty,orderID);
			}
			
			// Each listed packageId maps to exactly one analytics category and label. Ids not in
			// this chain send no event, but their products have already been forwarded above.
			if("package1".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Gold_2_payed");
			}else if("package2".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Gold_6_payed");
			}else if("package3".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Gold_10_payed");
			}else if("package4".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Gold_30_payed");
			}else if("package7".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "shuijing_2_payed");
			}else if("package8".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "shuijing_6_payed");
			}else if("package9".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "shuijing_10_payed");
			}else if("package10".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "shuijing_30_payed");
			}
			else if("package13".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Jiezhi1_6_payed");
			}
			else if("package14".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Jiezhi2_6_payed");
			}
			else if("package15".equals(packageId)){
				MobclickAgent.onEvent(ctx, "shop", "Jiezhi3_6_payed");
			}
			else if("package16".equals(packageId)){
				MobclickAgent.onEvent(ctx, "firstpay_15", "pay_15_succ");
			}
			else if("package17".equals(packageId)){
				MobclickAgent.onEvent(ctx, "gameover", "Upgrade_10_payed");
			}
			else if("package18".equals(packageId)){
				MobclickAgent.onEvent(ctx, "gameover", "Hero_10_payed");
			}
			else if("package19".equals(packageId)){
				MobclickAgent.onEvent(ctx, "gameover", "Dragon_10_payed");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("AOD", "getPayInfo-->jsonExp ");
		}
		return packageId;
	}

	/**
	 * Passes the id and label straight to MobclickAgent, then logs both at error level.
	 */
	@Override
	public void umengRecordCallBack(Context ctx, String recordId, String stringDesc) {
		MobclickAgent.onEvent(ctx, recordId, stringDesc);
		Log.e("AOD", "=================>recordId: " + recordId + "----StringDesc: " + stringDesc);
	}

	
}
