// Stand-in for the Galnofen SDK's entry point: it keeps the callbacks given to it, and each module answers through them.
package galnofen.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;

import org.json.JSONObject;

public class Galnofen {
	private static Galnofen s_instance;
	private static final List<Object> s_callbacks = new ArrayList<Object>();
	private final GalnofenServices services = new GalnofenServices();
	private final GalnofenContext context = new GalnofenContext();

	public static synchronized Galnofen getInstance() {
		if (s_instance == null)
			s_instance = new Galnofen();
		return s_instance;
	}

	public GalnofenServices getGalnofenServices() {
		return services;
	}

	public GalnofenContext getGalnofenContext() {
		return context;
	}

	public static JSONObject getCargo() {
		return GameServer.config("cargo");
	}

	public static JSONObject getEnvars() {
		return GameServer.config("envars");
	}

	// Ready once it has a callback to answer through.
	public static synchronized boolean isReady() {
		return !s_callbacks.isEmpty();
	}

	// One callback of each class is kept: a newer one replaces the one before it.
	public static synchronized void setCallback(Object callback) {
		for (int i = s_callbacks.size() - 1; i >= 0; i--)
			if (s_callbacks.get(i).getClass() == callback.getClass())
				s_callbacks.remove(i);
		s_callbacks.add(callback);
	}

	public static synchronized <T> List<T> callbacks(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Object c : s_callbacks)
			if (type.isInstance(c))
				found.add(type.cast(c));
		return found;
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	public static void onDestroy(Activity activity) {
	}
}
