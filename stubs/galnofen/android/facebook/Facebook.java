// Sign-in stand-in for the Galnofen SDK's Facebook module: it opens a session on login and answers API calls and dialogs from their requests.
package galnofen.android.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.android.facebook.exception.FacebookApiException;
import galnofen.android.facebook.exception.FacebookDialogCancelledException;
import galnofen.android.facebook.exception.FacebookDialogException;
import galnofen.android.facebook.exception.FacebookSessionException;

import org.json.JSONObject;

public class Facebook {
	public enum HttpMethod { GET, POST, DELETE }

	private static final List<String> s_granted = new ArrayList<String>();

	public static boolean isLoggedIn() {
		return Session.getActiveSession() != null;
	}

	public static void loginForRead(Activity activity) {
		login(activity, new ArrayList<String>(), false);
	}

	public static void loginForRead(Activity activity, List<String> permissions) {
		login(activity, permissions, false);
	}

	public static void loginForPublish(Activity activity, List<String> permissions) {
		login(activity, permissions, true);
	}

	// A read login may ask for no publish permission, a publish login for nothing else.
	private static void login(Activity activity, List<String> permissions, boolean publish) {
		FacebookSessionException error = null;
		for (String p : permissions)
			if ((p.startsWith("publish") || p.startsWith("manage")) != publish)
				error = new FacebookSessionException("Permission \"" + p + "\" can't be asked for in a " + (publish ? "publish" : "read") + " login");
		if (error == null) {
			synchronized (s_granted) {
				if (!isLoggedIn())
					Session.setActiveSession(new Session(activity.getPackageName(), UUID.randomUUID().toString()));
				s_granted.addAll(permissions);
			}
		}
		for (FacebookSessionCallback c : Galnofen.callbacks(FacebookSessionCallback.class))
			c.onFacebookLogin(error);
	}

	public static void logout() {
		FacebookSessionException error = isLoggedIn() ? null : new FacebookSessionException("Not logged in");
		synchronized (s_granted) {
			Session.setActiveSession(null);
			s_granted.clear();
		}
		for (FacebookSessionCallback c : Galnofen.callbacks(FacebookSessionCallback.class))
			c.onFacebookLogout(error);
	}

	// The graph is not there: a call that is allowed is answered with what it asked for.
	public static void executeApi(Activity activity, String path, Bundle parameters, List<String> permissions, HttpMethod method, JSONObject cargo) {
		FacebookApiException error = null;
		Map<String, Object> response = null;
		synchronized (s_granted) {
			if (!isLoggedIn())
				error = new FacebookApiException("Not logged in");
			else if (!s_granted.containsAll(permissions))
				error = new FacebookApiException("Permissions not granted: " + permissions);
		}
		if (error == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			if (parameters != null)
				for (String key : parameters.keySet())
					params.put(key, parameters.get(key));
			response = new HashMap<String, Object>();
			response.put("path", path);
			response.put("method", method.name());
			response.put("params", params);
		}
		for (FacebookApiCallback c : Galnofen.callbacks(FacebookApiCallback.class))
			c.onFacebookApiRespond(response, cargo, error);
	}

	// Shows the dialog; its answer holds the request's parameters, or it is cancelled.
	public static void showDialog(Activity activity, final String action, Bundle parameters, final JSONObject cargo) {
		final Bundle values = parameters == null ? new Bundle() : new Bundle(parameters);
		values.putString("action", action);
		new AlertDialog.Builder(activity).setTitle(action)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answerDialog(values, cargo, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						answerDialog(null, cargo, new FacebookDialogCancelledException("Dialog " + action + " cancelled"));
					}
				}).show();
	}

	private static void answerDialog(Bundle values, JSONObject cargo, FacebookDialogException error) {
		for (FacebookDialogCallback c : Galnofen.callbacks(FacebookDialogCallback.class))
			c.onFacebookDialogRespond(values, cargo, error);
	}
}
