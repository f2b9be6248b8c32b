package galnofen.android.cppwrapper;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiListener;

/**
 * Passes each executed API call on to its listener: apiSuccess, or apiFailed with the call's errors.
 */
public class TalkApiHandler implements ApiHandler {

	private ApiListener listener;

	public void setApiListener(ApiListener listener) {
		this.listener = listener;
	}

	@Override
	public void onApiExecuted(Api api) {
		if (api.getErrors().isEmpty()) {
			listener.apiSuccess(api);
		} else {
			listener.apiFailed(api, api.getErrors());
		}
	}
}
