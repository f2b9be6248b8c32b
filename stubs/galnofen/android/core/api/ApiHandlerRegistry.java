// Stand-in for the Galnofen SDK's registry of API handlers.
package galnofen.android.core.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiHandlerRegistry {
	final List<ApiHandler> handlers = new CopyOnWriteArrayList<ApiHandler>();

	public void registerApiHandler(ApiHandler handler) {
		handlers.add(handler);
	}
}
