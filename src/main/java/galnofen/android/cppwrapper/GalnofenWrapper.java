/*
 * Exposes static entry points that take and return only strings, booleans and byte arrays, and
 * forwards them to the app-state, membership, virtual-store, Facebook, takeover, event-reporting
 * and payment services. String arguments are parsed into JSON objects, Bundles or provider enums
 * before being passed on, and app-state failures are logged and turned into false, empty-string or
 * empty-array results. setActivityRef must run before any method that posts to the handler or
 * reads the activity, because those use the stored weak reference and Handler. Conflict and
 * new-version objects left in static GalnofenCallbacks fields are used up by
 * appStateResolveConflict and gotoAppStoreForNewAppVersion, and member_store is filled by
 * setMemberHash and read by setCurrentMember.
 */
package galnofen.android.cppwrapper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dalmevia.ndkcrashreporter.NDKCrashReporter;
import com.facebook.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.DuplicateFormatFlagsException;
import java.util.HashMap;
import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.appevent.AppEvents;
import galnofen.android.appstate.AppState;
import galnofen.android.appstate.exception.AppStateException;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.facebook.Facebook;
import galnofen.android.membership.Identity;
import galnofen.android.membership.Member;
import galnofen.android.membership.Membership;
import galnofen.android.pushnotification.PushNotification;
import galnofen.android.takeover.Takeovers;
import galnofen.android.virtualstore.VirtualStore;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2d.utils.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenWrapper {
	
	/**
	 * Held weakly so the Activity is not kept alive by this class; get() can return null once it
	 * has been collected, and that null is passed straight on to the Facebook, Pay and callback
	 * calls.
	 */
	private static WeakReference<Activity> s_activityref	= null;
	/**
	 * Created in setActivityRef with no explicit Looper, so it is bound to the looper of the
	 * thread that made that call; every Runnable posted below runs there rather than on the
	 * caller's thread.
	 */
	private static Handler s_handler;
	/**
	 * One shared instance, used as the payment listener in purchaseProductPackage and as the
	 * target of umengRecord.
	 */
	private static GalnofenCallbacks callbacks = new GalnofenCallbacks(); 
	/**
	 * Maps member id to Member; setMemberHash writes it and setCurrentMember reads it, and a
	 * second put for the same id replaces the earlier Member.
	 */
	private static HashMap<String, Member> member_store = new HashMap<String, Member>();
	
	/**
	 * Returns true only when AppState.backup returns without an AppStateException; that exception
	 * is printed and logged instead of rethrown, while other exceptions still propagate.
	 */
	public static boolean appStateBackup(String appStateName)
	{
		boolean success = false;
		
		try {
			AppState.backup(appStateName);
			success = true;
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return success;
	}
	
	/**
	 * Gives false both when the key is absent and when the lookup throws, so a caller cannot tell
	 * the two cases apart.
	 */
	public static boolean appStateContainsKey(String appStateName, String key)
	{
		boolean containsKey = false;

		try {
			containsKey = AppState.containsName(appStateName, key);
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return containsKey;
	}
	
	/**
	 * Returns "" when AppStateException is thrown, otherwise whatever AppState.get returned; a
	 * successful read logs the key and value.
	 */
	public static String appStateGet(String appStateName, String key)
	{
		String value = "";
		
		try {
			value = AppState.get(appStateName, key);
			
			Log.i("GalnofenWrapper", key + "::" + value);
			
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return value;
	}
	
	/**
	 * Drains the name iterator into an array in iteration order, so names a then b yield
	 * {"a","b"}; an AppStateException gives an empty array.
	 */
	public static String[] appStateKeys(String appStateName)
	{
		String [] keys = new String[]{};
		
		try {
			Iterator<String> keyItr = AppState.getNames(appStateName);
			
			ArrayList<String> dynarray = new ArrayList<String>();
			
			while(keyItr.hasNext())
			{
				String key = keyItr.next();
				dynarray.add(key);
			}
			
			keys = dynarray.toArray(new String[dynarray.size()]);
			
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return keys;
	}
	
	/**
	 * The decision is compared in lower case, so "RESTORE" and "restore" match alike; "none" drops
	 * the pending conflict, "restore" or "replace" apply it and then drop it, and any other string
	 * leaves it pending for a later call.
	 */
	public static void appStateResolveConflict(String decision)
	{
		if (decision.toLowerCase().equals("none"))
		{
			GalnofenCallbacks.lastConflict = null;
		}
		else if(decision.toLowerCase().equals("restore"))
		{
			if(GalnofenCallbacks.lastConflict != null)
			{
				Log.i("GalnofenWrapper", "appStateResolveConlifct: RESTORE");
				
				GalnofenCallbacks.lastConflict.restore();
				
				// Clearing after use means a repeated "restore" does nothing until a new conflict
				// is stored.
				GalnofenCallbacks.lastConflict = null;
			}
		}
		else if(decision.toLowerCase().equals("replace"))
		{
			if(GalnofenCallbacks.lastConflict != null)
			{
				Log.i("GalnofenWrapper", "appStateResolveConlifct: REPLACE");
				
				GalnofenCallbacks.lastConflict.replace();
				
				// Same clearing as the restore branch, so one conflict is acted on at most once.
				GalnofenCallbacks.lastConflict = null;
			}
		}
	}
	
	/**
	 * Same pattern as appStateBackup: true on success, false with a logged AppStateException.
	 */
	public static boolean appStateRestore(String appStateName)
	{
		boolean success = false;
		
		try {
			AppState.restore(appStateName);
			success = true;
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return success;
	}
	
	public static boolean appStateSave(String appStateName)
	{
		boolean success = false;
		
		try {
			AppState.save(appStateName);
			success = true;
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return success;
	}
	
	public static boolean appStateSet(String appStateName, String key, String value)
	{
		boolean success = false;
		
		try {
			AppState.set(appStateName, key, value);
			success = true;
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return success;
	}
	
	public static boolean appStateUnset(String appStateName, String key)
	{
		boolean success = false;
		
		try {
			AppState.unset(appStateName, key);
			success = true;
		} catch (AppStateException e) {
			e.printStackTrace();
			Log.e("GalnofenWrapper", e.toString());
		}
		
		return success;
	}
	
	public static void checkSubscriptions()
	{
		VirtualStore.checkSubscriptions();
	}
	
	/**
	 * Blank or malformed extras both end up as null extras, and the member is still created.
	 */
	public static void createMember(String extras)
	{
		Log.i("GalnofenWrapper", "createMember");
		
		JSONObject jsonExtras = null;
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Membership.create(jsonExtras);
	}
	
	public static void executeFacebookAPI(final String path, final String parameters, final String extras, final String permissions, final String method)
	{
		// Convenience overload that sends no binary payload.
		executeFacebookAPI(path, parameters, extras, permissions, method, null, null);
	}
	
	public static void executeFacebookAPI(final String path, final String parameters, final String extras, final String permissions, final String method, final String binaryDataKeyName, final byte[] binaryPayload)
	{
		// All parsing happens later on the handler's thread, so this method returns before the
		// request is built and reports no result.
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<String> permList = new ArrayList<String>();
				
				if(permissions != null && permissions.length() > 0)
				{
					// Entries are kept exactly as split, spaces included: "email, user_likes"
					// yields "email" and " user_likes".
					String[] tempArray = permissions.split(",");
					
					for(int i = 0 ; i < tempArray.length ; i++)
					{
						Log.i("GalnofenWrapper", tempArray[i]);
						permList.add(tempArray[i]);
					}
				}
				
				Bundle parameterBundle = null;
				
				if(parameters.length() > 0)
				{
					parameterBundle = fbJsonToBundle(parameters);
				}
				
				JSONObject extraJSON = null;
				
				if(extras != null && extras.length() >0)
				{
					try {
						// Malformed extras are sent on as null instead of aborting the call.
						extraJSON = new JSONObject(extras);
					} catch (JSONException e) {
						extraJSON = null;
						e.printStackTrace();
					}
				}
				
				// The binary payload is added after the JSON parameters, so it overwrites a
				// parameter of the same key, and a Bundle is created when no parameters were
				// given.
				if(binaryDataKeyName != null && binaryDataKeyName.length() > 0 && binaryPayload != null)
				{
					if(parameterBundle == null)
					{
						parameterBundle = new Bundle();
					}
					
					parameterBundle.putByteArray(binaryDataKeyName, binaryPayload);
				}
				
				Facebook.HttpMethod m;
				
				// The method name is matched case-insensitively; any value other than GET, POST or
				// DELETE returns here and the request is dropped without any log.
				if(method.equalsIgnoreCase("GET"))
				{
					m = Facebook.HttpMethod.GET;
				} else if(method.equalsIgnoreCase("POST"))
				{
					m = Facebook.HttpMethod.POST;
				} else if(method.equalsIgnoreCase("DELETE"))
				{
					m = Facebook.HttpMethod.DELETE;
				} else
				{
					return;
				}
				
				Facebook.executeApi(s_activityref.get(), path, parameterBundle, permList, m, extraJSON);
			}
		});
	}
	
	/**
	 * Empty parameters become an empty JSON object; malformed JSON or an ApiException is only
	 * printed, so the request is not executed and nothing reports back.
	 */
	public static void executeGalnofenApi(String api, String parameters)
	{
		// The handler is registered only on the first call. Its listener is whichever
		// GalnofenCallbacks instance is current at that moment, and it is not replaced later.
		if(!registeredApiHandler)
		{
			TalkApiHandler apiHandler = new TalkApiHandler();
			
			apiHandler.setApiListener(GalnofenCallbacks.getCurrentInstance());
			
			Galnofen.getInstance().getGalnofenServices().getApiHandlerRegistry().registerApiHandler(apiHandler);
			
			registeredApiHandler = true;
		}

		try {
			JSONObject parameterJSON;
			
			if(parameters.length() > 0)
			{
				parameterJSON = new JSONObject(parameters);
			} else
			{
				parameterJSON = new JSONObject();
			}
			
			Galnofen.getInstance().getGalnofenServices().getApiManager().execute(api, parameterJSON);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ApiException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only top-level values whose class is exactly String are copied; numbers, booleans, nested
	 * objects and arrays are skipped, so {"a":"x","n":5} yields a Bundle holding only a="x". Any
	 * exception, including a Base64 decode failure, throws away everything gathered so far and
	 * returns an empty Bundle.
	 */
	protected static Bundle fbJsonToBundle(String jsonString)
	{
		Bundle params;
		
		try {
			JSONObject jsonExtras = new JSONObject(jsonString);
			params = new Bundle();
			
			Iterator<String> keyIter = jsonExtras.keys();
			
			while(keyIter.hasNext())
			{
				String key = keyIter.next();
				
				Object obj = jsonExtras.get(key);
				
				if(obj.getClass().equals(String.class))
				{
					String valstr = (String)obj;
					String identifier = "[##:BINARY:##]";
					
					// A value containing the marker has every occurrence of it removed and the
					// rest Base64-decoded into a byte array, so "[##:BINARY:##]" followed by
					// Base64 text becomes raw bytes under the same key.
					if(valstr.contains(identifier))
					{
						params.putByteArray(key, Base64.decode(valstr.replace(identifier, "")));	
					} else
					{
						params.putString(key, valstr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			params = new Bundle();
		}
		
		return params;
	}
	
	public static void findMemberByMemberId(String memberId, String extras)
	{
		Log.i("GalnofenWrapper", "findMemberByMemberId");
		
		JSONObject jsonExtras = null;
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Membership.find(memberId, jsonExtras);
	}
	
	/**
	 * Known provider names map to the enum, and any other string is passed on unchanged as a
	 * custom provider id.
	 */
	public static void findMemberByProviderId(String identityId, String providerId, String extras)
	{
		Log.i("GalnofenWrapper", "findMemberByProviderId");
		
		JSONObject jsonExtras = null;
		
		Identity.Provider provider = identityProviderFromString(providerId);
		
		Identity id;
		
		if(provider != null)
		{
			id = new Identity(identityId, provider);
		} else
		{
			id = new Identity(identityId, providerId);
		}
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Blank or malformed extras are sent as null, as in createMember.
		Membership.find(id, jsonExtras);
	}
	
	/**
	 * Builds the Identity the same way as findMemberByProviderId before handing it to
	 * findOrCreate.
	 */
	public static void findOrCreateMember(String identityId, String providerId, String extras)
	{
		Log.i("GalnofenWrapper", "findOrCreateMember");
		
		JSONObject jsonExtras = null;
		
		Identity.Provider provider = identityProviderFromString(providerId);
		
		Identity id;
		
		if(provider != null)
		{
			id = new Identity(identityId, provider);
		} else
		{
			id = new Identity(identityId, providerId);
		}
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Membership.findOrCreate(id, jsonExtras);
	}
	
	/**
	 * Returns "" when no cargo object exists, otherwise its JSON text.
	 */
	public static String getCargo()
	{
		JSONObject cargo = Galnofen.getCargo();
		
		if(cargo == null)
		{
			return "";
		} else
		{
			return cargo.toString();
		}
	}
	
    /**
     * Returns "" when no member is current.
     */
    public static String getCurrentMemberId()
    {
    	Member member = Membership.getCurrentMember();
    	
    	if(member != null)
    	{
    		return member.getId();
    	}
    	
    	return "";
    }
    
    /**
     * Returns "" when no envars object exists, otherwise its JSON text.
     */
    public static String getEnvars()
    {
    	JSONObject envars = Galnofen.getEnvars();
    	
    	if(envars == null)
    	{
    		return "";
    	} else
    	{
    		return envars.toString();
    	}
    }
	
	/**
	 * Returns "" when there is no active Facebook session.
	 */
	public static String getFacebookAccessToken()
	{
		Session session = Session.getActiveSession();
		
		if(session == null)
		{
			return "";
		} else
		{
			return session.getAccessToken();
		}
	}
	
	/**
	 * Returns "" when there is no active Facebook session.
	 */
	public static String getFacebookAppId()
	{
		Session session = Session.getActiveSession();
		
		if(session == null)
		{
			return "";
		} else
		{
			return session.getApplicationId();
		}
	}

	public static String getGalnofenID() {
		return Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId();
	}
	
	/**
	 * Returns "" until OpenUDID_manager reports that it is initialized.
	 */
	public static String getOpenUDID() {
		if(OpenUDID_manager.isInitialized())
		{
			return OpenUDID_manager.getOpenUDID();
		} else
		{
			return "";
		}
	}
	
	/**
	 * Acts only when a new-version notice has been stored in GalnofenCallbacks; the stored notice
	 * is not cleared here, so it can be used again.
	 */
	public static void gotoAppStoreForNewAppVersion()
	{
		if(GalnofenCallbacks.lastNewVersion != null)
		{
			GalnofenCallbacks.lastNewVersion.gotoAppStore(s_activityref.get());
		}
	}
	
	public static boolean hasTakeover(String id)
	{
		Log.i("GalnofenWrapper", "hasTakeover " + id);
		return Takeovers.hasTakeover(id);
	}
	
	/**
	 * Accepts either the full lowercase name or its single-letter short form; matching is
	 * case-sensitive, so "Facebook" gives null and callers fall back to the raw-string Identity.
	 */
	private static Identity.Provider identityProviderFromString(String providerIdString)
	{
		Identity.Provider p = null;
		
		if(providerIdString.equals("googleplus") || providerIdString.equals("g"))
		{
			p = Identity.Provider.GooglePlus;
		} else if(providerIdString.equals("facebook") || providerIdString.equals("f"))
		{
			p = Identity.Provider.Facebook;
		} else if(providerIdString.equals("sinaweibo") || providerIdString.equals("s"))
		{
			p = Identity.Provider.SinaWeibo;
		} else if(providerIdString.equals("tinyid") || providerIdString.equals("t"))
		{
			p = Identity.Provider.TinyId;
		}
		
		return p;
	}
	
	public static boolean isFacebookLoggedIn()
	{
		return Facebook.isLoggedIn();
	}
	
    public static boolean isReady()
    {
    	return Galnofen.isReady();
    }
	
	/**
	 * Links to whatever member Membership reports as current at the moment of the call.
	 */
	public static void linkCurrentMember(String identityId, String providerId, String extras)
	{
		Log.i("GalnofenWrapper", "linkCurrentMember");
		
		JSONObject jsonExtras = null;
		
		Identity.Provider provider = identityProviderFromString(providerId);
		
		Identity id;
		
		if(provider != null)
		{
			id = new Identity(identityId, provider);
		} else
		{
			id = new Identity(identityId, providerId);
		}
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Membership.link(Membership.getCurrentMember(), id, jsonExtras);
	}
	
	/**
	 * Set by the first executeGalnofenApi call and never reset, so the API handler is registered
	 * at most once per loaded class.
	 */
	static boolean registeredApiHandler = false;
	
	/**
	 * Unlike loginFacebookForRead there is no empty check, so "" splits into a list holding one
	 * empty permission.
	 */
	public static void loginFacebookForPublish(final String permissions)
	{
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				String[] permArray = permissions.split(",");
				ArrayList<String> permList = new ArrayList<String>();
				
				for(int i = 0 ; i < permArray.length ; i++)
				{
					permList.add(permArray[i]);
				}
				
				Facebook.loginForPublish(s_activityref.get(), permList);
			}
		});
	}
	
	public static void loginFacebookForRead(final String permissions)
	{
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// An empty permission string uses the overload that takes no permission list.
				if(permissions.length() == 0)
				{
					Facebook.loginForRead(s_activityref.get());
				} else
				{
					String[] permArray = permissions.split(",");
					ArrayList<String> permList = new ArrayList<String>();
					
					for(int i = 0 ; i < permArray.length ; i++)
					{
						permList.add(permArray[i]);
					}
					
					Facebook.loginForRead(s_activityref.get(), permList);
				}
			}
		});
	}
	
	public static void logoutFacebook()
	{
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				Facebook.logout();
			}
		});
	}

	/**
	 * Only checks that setActivityRef has been called; the referenced activity may already be gone
	 * when the Runnable runs.
	 */
	public static void purchaseProductPackage(final String productPackageId)
	{
		if(s_activityref == null)
		{
			Log.e("GalnofenWrapper", "Activity Reference not set.");
		} 
		else
		{
			Log.i("GalnofenWrapper", "Purchase Package " + productPackageId);

			s_handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The pay id is the numeric suffix of the package id, or the whole id when it has four characters
					int payId = 0;
					// For example "abcdefg3" has 8 characters and gives 3, "abcdefg15" has 9 and
					// gives 15, and "1081" has 4 and gives 1081; any other length leaves 0, which
					// reaches the default case. Non-digit characters make parseInt throw
					// NumberFormatException on the handler's thread.
					if(productPackageId.length() == 8)
					{
						payId = Integer.parseInt(productPackageId.substring(7, 8));
					}
					else if(productPackageId.length() == 9)
					{
						payId = Integer.parseInt(productPackageId.substring(7, 9));
					}
					else if (productPackageId.length() == 4) 
					{
						payId = Integer.parseInt(productPackageId);
					}
					
					Log.e("AOD","======>PayId: "+payId);
					// Each pay id with a case starts a payment that carries the package id and
					// that case's fixed code and reports to callbacks; ids without a case, such as
					// 0, 5 or 11, reach the default branch and no payment starts.
					switch (payId) {
					case 1:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109710", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 2:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109711", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 3:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109712", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 4:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109713", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
						
					case 7:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109706", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 8:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109707", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 9:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109708", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 10:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109709", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;

					case 13:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109714", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 14:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109714", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 15:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109715", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 16:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109701", callbacks, Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 17:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109702", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 18:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109702", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 19:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109702", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 1080:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109703", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 1081:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109704", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					case 1082:
						Pay.pay(s_activityref.get(), productPackageId, "30000879109705", callbacks,
								Pay.PayType.PAY_BY_CMCCMM);
						break;
					default:
						break;
					}

				}
			});
		}
	}
	
	/**
	 * Also logs the push registration id after starting the product package query.
	 */
	public static void queryProductPackages()
	{
		VirtualStore.queryProductPackages();

		Log.i("regID", "reg ID!!!!" + PushNotification.getRegistrationId());
	}
	
	public static void queryProducts()
	{
		VirtualStore.queryProducts();
	}

	/**
	 * Returns silently, apart from a log line, when setActivityRef has never been called.
	 */
	public static void reportAppEvent(String eventName, String extras)
	{
		if(s_activityref == null)
		{
			Log.e("GalnofenWrapper", "Activity Reference not set.");
		} 
		else
		{
			try {
				// Null or "" extras use the overload without parameters; otherwise each top-level
				// key is read with getString into a flat string map.
				if(extras != null && !extras.equals(""))
				{
					JSONObject jsonExtras = new JSONObject(extras);
					HashMap<String, String> params = new HashMap<String, String>();

					Iterator<String> keyIter 		= jsonExtras.keys();

					while(keyIter.hasNext())
					{
						String key = keyIter.next();
						params.put(key, jsonExtras.getString(key));
					}

					AppEvents.report(eventName, params, s_activityref.get());
				} else
				{
					AppEvents.report(eventName, s_activityref.get());
				}
			} catch (JSONException e) {
				// Malformed extras drop the event entirely instead of reporting it without
				// parameters.
				Log.e("GalnofenWrapper", "Malformed JSON in reportAppEvent()");
			} catch (DuplicateFormatFlagsException e)
			{
				Log.e("GalnofenWrapper", "Caught DuplicateFormatFlagsException");
				e.printStackTrace();
			}
		}
	}
	
	public static void restorePurchases()
	{
		// Runs on the handler's thread, so the restore starts after this method returns.
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				VirtualStore.restore();
			}
		});
	}
	
	/**
	 * Each call replaces both the activity and the Handler, binding the new Handler to the current
	 * thread's looper; later posts go there.
	 */
	public static void setActivityRef(Activity ref)
	{
		s_activityref = new WeakReference<Activity>(ref);
		s_handler = new Handler();
	}
	
	/**
	 * Returns false without calling Membership when the id was never stored by setMemberHash;
	 * otherwise returns what Membership.setCurrentMember reports.
	 */
	public static boolean setCurrentMember(String memberId)
	{
		boolean status = false;
		
		if(member_store.containsKey(memberId))
		{
			status = Membership.setCurrentMember(member_store.get(memberId));
		}
		
		return status;
	}
	
	/**
	 * Only way to fill member_store; setCurrentMember can only select members put here first.
	 */
	protected static void setMemberHash(String memberId, Member member)
	{
		member_store.put(memberId, member);
	}

    public static void setNDKCrashReporterMetadata(String key, String value)
	{
		NDKCrashReporter.setMetadata(key, value);
	}

	/**
	 * Null or empty parameters give a null Bundle, and malformed extras give a null payload; the
	 * dialog is still shown in both cases.
	 */
	public static void showFacebookDialog(final String action, final String parameters, final String extras)
	{
		s_handler.post(new Runnable() {
			
			@Override
			public void run() {
				Bundle parameterBundle = null;
				
				if(parameters != null && parameters.length() > 0)
				{
					parameterBundle = fbJsonToBundle(parameters);
				}
				
				JSONObject payload = null;
				
				if(extras != null && extras.length() > 0)
				{
					try {
						payload = new JSONObject(extras);
					} catch (JSONException e) {
						payload = null;
						e.printStackTrace();
					}
				}
				
				Facebook.showDialog(s_activityref.get(), action, parameterBundle, payload);
			}
		});
	}
	
	/**
	 * Runs on the calling thread, not through the handler, and passes the current activity
	 * reference straight to the callbacks instance.
	 */
	public static void umengRecord(String recordId, String recordLabel)
	{
		callbacks.umengRecordCallBack(s_activityref.get(), recordId, recordLabel);
	}
	
	/**
	 * Builds the Identity like linkCurrentMember and unlinks it from the current member.
	 */
	public static void unlinkCurrentMember(String identityId, String providerId, String extras)
	{
		Log.i("GalnofenWrapper", "unlinkCurrentMember");
		
		JSONObject jsonExtras = null;
		
		Identity.Provider provider = identityProviderFromString(providerId);
		
		Identity id;
		
		if(provider != null)
		{
			id = new Identity(identityId, provider);
		} else
		{
			id = new Identity(identityId, providerId);
		}
		
		if(extras != null && extras.length() > 0)
		{
			try {
				jsonExtras = new JSONObject(extras);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Membership.unlink(Membership.getCurrentMember(), id, jsonExtras);
	}
	
	/**
	 * Passes straight through; member_store keeps its entries, so setCurrentMember can select them
	 * again.
	 */
	public static void unsetCurrentMember()
	{
		Membership.unsetCurrentMember();
	}
}
