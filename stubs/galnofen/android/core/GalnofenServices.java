// Stand-in for the Galnofen SDK's services: the API handler registry and the API manager.
package galnofen.android.core;

import galnofen.android.core.api.ApiHandlerRegistry;
import galnofen.android.core.api.ApiManager;

public class GalnofenServices {
	private final ApiHandlerRegistry registry = new ApiHandlerRegistry();
	private final ApiManager manager = new ApiManager(registry);

	public ApiHandlerRegistry getApiHandlerRegistry() {
		return registry;
	}

	public ApiManager getApiManager() {
		return manager;
	}
}
