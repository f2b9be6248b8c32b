// Stand-in for the Galnofen SDK's takeovers: the game server offers them for game events, and a reported event loads its takeover.
package galnofen.android.takeover;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.takeover.exception.TakeoverException;

import org.json.JSONException;
import org.json.JSONObject;

public class Takeovers {
	private static final Map<String, JSONObject> s_offers = new HashMap<String, JSONObject>();

	public static synchronized boolean hasTakeover(String event) {
		return s_offers.containsKey(event);
	}

	// An offer from the server: {"event": ..., "text": ..., "cargo": {...}}.
	public static synchronized void offer(JSONObject offer) {
		s_offers.put(offer.optString("event"), offer);
	}

	// The event's cargo is the offer's, with the reported event's parameters added.
	public static void onAppEvent(String name, Map<String, String> parameters, Activity activity) {
		JSONObject offer;
		synchronized (Takeovers.class) {
			offer = s_offers.get(name);
		}
		if (offer == null)
			return;
		JSONObject cargo;
		try {
			cargo = new JSONObject(offer.optString("cargo", "{}"));
			for (Map.Entry<String, String> p : parameters.entrySet())
				cargo.put(p.getKey(), p.getValue());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		TakeoverEvent event = new TakeoverEvent(name, cargo);
		String text = offer.optString("text");
		for (TakeoverCallback c : Galnofen.callbacks(TakeoverCallback.class)) {
			c.onTakeoverRequestStart(event);
			if (text.length() == 0)
				c.onTakeoverFail(event, new TakeoverException("Takeover for " + name + " has no content"));
			else
				c.onTakeoverLoad(event, new TakeoverResponse(activity, event, text));
			c.onTakeoverRequestEnd(event);
		}
	}
}
