// Stand-in for the Galnofen SDK's message from the game server.
package galnofen.android.message;

import org.json.JSONObject;

public class Message {
	private final JSONObject json;

	public Message(JSONObject json) {
		this.json = json;
	}

	public String getText(String fallback) {
		return json.optString("text", fallback);
	}
}
