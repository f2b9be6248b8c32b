// Stand-in for the Galnofen SDK's device id: one install id, made on first use.
package galnofen.android.core;

import java.util.UUID;

public class DeviceId {
	private final String installId = UUID.randomUUID().toString();

	public String getInstallId() {
		return installId;
	}
}
