// Stand-in for the Galnofen SDK's API handler: it is handed each executed API call.
package galnofen.android.core.api;

public interface ApiHandler {
	void onApiExecuted(Api api);
}
