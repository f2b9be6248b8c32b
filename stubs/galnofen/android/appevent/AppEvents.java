// Stand-in for the Galnofen SDK's app events: a reported event goes to the game server, which answers with its takeover if it offers one.
package galnofen.android.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.takeover.Takeovers;

public class AppEvents {
	public static void report(String name, Activity activity) {
		report(name, new HashMap<String, String>(), activity);
	}

	public static void report(String name, Map<String, String> parameters, Activity activity) {
		Takeovers.onAppEvent(name, parameters, activity);
	}
}
