// Stand-in for the Galnofen SDK's app state: named states of keys and values on this device, backed up to the game server.
package galnofen.android.appstate;

import android.os.Build;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateException;
import galnofen.android.appstate.exception.AppStateRestoreException;

public class AppState {
	private static final Map<String, Map<String, String>> s_states = new HashMap<String, Map<String, String>>();
	// The server's copies, each with the device that sent it and when.
	private static final Map<String, AppStateConflict> s_server = new HashMap<String, AppStateConflict>();

	private static Map<String, String> state(String name) throws AppStateException {
		Map<String, String> state = s_states.get(name);
		if (state == null)
			throw new AppStateException("No app state " + name);
		return state;
	}

	public static synchronized void set(String name, String key, String value) throws AppStateException {
		if (!s_states.containsKey(name))
			s_states.put(name, new HashMap<String, String>());
		s_states.get(name).put(key, value);
	}

	public static synchronized String get(String name, String key) throws AppStateException {
		if (!state(name).containsKey(key))
			throw new AppStateException("No key " + key + " in app state " + name);
		return state(name).get(key);
	}

	public static synchronized void unset(String name, String key) throws AppStateException {
		state(name).remove(key);
	}

	public static synchronized boolean containsName(String name, String key) throws AppStateException {
		return s_states.containsKey(name) && s_states.get(name).containsKey(key);
	}

	public static synchronized Iterator<String> getNames(String name) throws AppStateException {
		return new ArrayList<String>(state(name).keySet()).iterator();
	}

	// The states are kept on this device as they are set, so saving only checks the state is there.
	public static synchronized void save(String name) throws AppStateException {
		state(name);
	}

	private static void upload(String name) {
		s_server.put(name, new AppStateConflict(name, new HashMap<String, String>(s_states.get(name)), Build.MODEL, new Date()));
	}

	public static void backup(String name) throws AppStateException {
		AppStateBackupException error = null;
		synchronized (AppState.class) {
			if (s_states.containsKey(name))
				upload(name);
			else
				error = new AppStateBackupException("No app state " + name);
		}
		for (AppStateCallback c : Galnofen.callbacks(AppStateCallback.class))
			c.onAppStateBackup(name, error);
	}

	// A server copy that differs from the one on this device is a conflict for the game to resolve.
	public static void restore(String name) throws AppStateException {
		AppStateConflict copy;
		boolean same;
		synchronized (AppState.class) {
			copy = s_server.get(name);
			same = copy != null && copy.values.equals(s_states.get(name));
		}
		for (AppStateCallback c : Galnofen.callbacks(AppStateCallback.class)) {
			if (copy == null)
				c.onAppStateRestore(name, new AppStateRestoreException("No backup of app state " + name));
			else if (same)
				c.onAppStateRestore(name, null);
			else
				c.onAppStateConflict(name, copy);
		}
	}

	static void resolve(AppStateConflict conflict, boolean keepServerCopy) {
		synchronized (AppState.class) {
			if (keepServerCopy)
				s_states.put(conflict.name, new HashMap<String, String>(conflict.values));
			else
				upload(conflict.name);
		}
		for (AppStateCallback c : Galnofen.callbacks(AppStateCallback.class)) {
			if (keepServerCopy)
				c.onAppStateRestore(conflict.name, null);
			else
				c.onAppStateBackup(conflict.name, null);
		}
	}
}
