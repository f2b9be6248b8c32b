// Stand-in for the Galnofen SDK's API request or response.
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiMessage {
	private final ApiPayload payload;

	ApiMessage(JSONObject json) {
		payload = new ApiPayload(json);
	}

	public ApiPayload getApiPayload() {
		return payload;
	}
}
