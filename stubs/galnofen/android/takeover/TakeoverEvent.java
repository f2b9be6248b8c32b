// Stand-in for the Galnofen SDK's takeover event: the game event a takeover is shown at, and its cargo.
package galnofen.android.takeover;

import org.json.JSONObject;

public class TakeoverEvent {
	private final String event;
	private final JSONObject cargo;

	TakeoverEvent(String event, JSONObject cargo) {
		this.event = event;
		this.cargo = cargo;
	}

	public String getEvent() {
		return event;
	}

	public JSONObject getCargo() {
		return cargo;
	}
}
