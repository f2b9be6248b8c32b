// Stand-in for the Galnofen SDK's app state conflict: the server's copy of a state that differs from this device's.
package galnofen.android.appstate;

import java.util.Date;
import java.util.Map;

public class AppStateConflict {
	final String name;
	final Map<String, String> values;
	private final String deviceName;
	private final Date lastModified;

	AppStateConflict(String name, Map<String, String> values, String deviceName, Date lastModified) {
		this.name = name;
		this.values = values;
		this.deviceName = deviceName;
		this.lastModified = lastModified;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public Date getLastModified() {
		return lastModified;
	}

	// Takes the server's copy on this device.
	public void restore() {
		AppState.resolve(this, true);
	}

	// Replaces the server's copy with this device's.
	public void replace() {
		AppState.resolve(this, false);
	}
}
