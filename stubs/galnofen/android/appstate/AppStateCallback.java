// Stand-in for the Galnofen SDK's app state callback.
package galnofen.android.appstate;

import galnofen.android.appstate.exception.AppStateBackupException;
import galnofen.android.appstate.exception.AppStateRestoreException;

public interface AppStateCallback {
	void onAppStateBackup(String name, AppStateBackupException exception);

	void onAppStateRestore(String name, AppStateRestoreException exception);

	void onAppStateConflict(String name, AppStateConflict conflict);
}
