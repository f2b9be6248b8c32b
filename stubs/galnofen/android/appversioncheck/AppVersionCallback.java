// Stand-in for the Galnofen SDK's new app version callback.
package galnofen.android.appversioncheck;

public interface AppVersionCallback {
	void onNewAppVersionAvailable(NewAppVersion version);
}
