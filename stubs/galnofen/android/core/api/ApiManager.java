// Stand-in for the Galnofen SDK's API manager: the game server answers each call, and the handlers get it.
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.GalnofenException;
import galnofen.android.core.api.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {
	private final ApiHandlerRegistry registry;

	public ApiManager(ApiHandlerRegistry registry) {
		this.registry = registry;
	}

	public void execute(String api, JSONObject parameters) throws ApiException {
		if (registry.handlers.isEmpty())
			throw new ApiException("No API handler registered for " + api);
		List<GalnofenException> errors = new ArrayList<GalnofenException>();
		JSONObject response = new JSONObject();
		try {
			if (api.length() == 0)
				errors.add(new GalnofenException("No API named \"\""));
			else
				response.put("api", api).put("result", parameters);
		} catch (JSONException e) {
			throw new ApiException(e.toString());
		}
		Api call = new Api(parameters, response, errors);
		for (ApiHandler handler : registry.handlers)
			handler.onApiExecuted(call);
	}
}
