// Stand-in for the Galnofen SDK's API call: its request, the server's response and the errors.
package galnofen.android.core.api;

import java.util.List;

import galnofen.android.GalnofenException;

import org.json.JSONObject;

public class Api {
	private final ApiMessage request;
	private final ApiMessage response;
	private final List<GalnofenException> errors;

	public Api(JSONObject request, JSONObject response, List<GalnofenException> errors) {
		this.request = new ApiMessage(request);
		this.response = new ApiMessage(response);
		this.errors = errors;
	}

	public ApiMessage getApiRequest() {
		return request;
	}

	public ApiMessage getApiResponse() {
		return response;
	}

	public List<GalnofenException> getErrors() {
		return errors;
	}
}
