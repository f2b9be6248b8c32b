// Stand-in for the Galnofen SDK's API payload.
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiPayload {
	private final JSONObject payload;

	ApiPayload(JSONObject payload) {
		this.payload = payload;
	}

	public JSONObject getPayload() {
		return payload;
	}
}
